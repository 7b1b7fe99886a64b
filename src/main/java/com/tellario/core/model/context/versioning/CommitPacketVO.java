/*
 * Carries the inputs of a commit as a mutable value object: display context ids, a name and
 * message, the packet type, an app group upgrade flag, and draft and main version ids. The packet
 * type can be read and written either as the enum or as its integer code. The int setter resolves
 * codes through CommitPacketType.valueOf.
 */
package com.tellario.core.model.context.versioning;

import java.util.ArrayList;
import java.util.List;

public class CommitPacketVO {



    /**
     * The no-arg constructor keeps these defaults: an empty id list, empty name and message, the
     * STANDARD type and no upgrade.
     */
    private List<Long> displayContextIds = new ArrayList<>();
    private String commitName = "";
    private String commitMessage = "";
    private CommitPacketType commitPacketType = CommitPacketType.STANDARD;
    private boolean upgradeAppGroup = false;

    /**
     * Neither constructor sets the version ids, so both stay null until their setters run.
     */
    private Long draftVersionId;
    private Long mainVersionId;

    public CommitPacketVO() {}

    /**
     * Stores each argument as passed, so a null list or type replaces the defaults.
     */
    public CommitPacketVO(List<Long> displayContextIds, String commitName, String commitMessage, CommitPacketType commitPacketType, boolean upgradeAppGroup) {
        this.displayContextIds = displayContextIds;
        this.commitName = commitName;
        this.commitMessage = commitMessage;
        this.commitPacketType = commitPacketType;
        this.upgradeAppGroup = upgradeAppGroup;
    }

    public List<Long> getDisplayContextIds() {
        return displayContextIds;
    }

    public void setDisplayContextIds(List<Long> displayContextIds) {
        this.displayContextIds = displayContextIds;
    }

    public String getCommitMessage() {
        return commitMessage;
    }

    public void setCommitMessage(String commitMessage) {
        this.commitMessage = commitMessage;
    }

    public CommitPacketType getCommitPacketType() {
        return commitPacketType;
    }

    public void setCommitPacketType(CommitPacketType commitPacketType) {
        this.commitPacketType = commitPacketType;
    }

    /**
     * STANDARD reads as 1 and DELTA as 2.
     */
    public int getCommitPacketTypeValue() {
        return commitPacketType.getValue();
    }

    /**
     * A code of 2 stores DELTA; an unmapped code such as 3 stores null.
     */
    public void setCommitPacketTypeValue(int commitPacketType) {
        this.commitPacketType = CommitPacketType.valueOf(commitPacketType);
    }

    public String getCommitName() {
        return commitName;
    }

    public void setCommitName(String commitName) {
        this.commitName = commitName;
    }

    public boolean isUpgradeAppGroup() {
        return upgradeAppGroup;
    }

    public void setUpgradeAppGroup(boolean upgradeAppGroup) {
        this.upgradeAppGroup = upgradeAppGroup;
    }


    /**
     * Gets the draft version id.
     *
     * @return Value of draftVersionId.
     */
    public Long getDraftVersionId() {
        return draftVersionId;
    }

    /**
     * Sets new draftVersionId.
     *
     * @param  draftVersionId New value of draftVersionId.
     */
    public void setDraftVersionId(Long draftVersionId) {
        this.draftVersionId = draftVersionId;
    }

    /**
     * Gets the mainVersionId id.
     *
     * @return Value of mainVersionId.
     */
    public Long getMainVersionId() {
        return mainVersionId;
    }

    /**
     * Sets new mainVersionId.
     *
     * @param  mainVersionId New value of mainVersionId.
     */
    public void setMainVersionId(Long mainVersionId) {
        this.mainVersionId = mainVersionId;
    }

}
