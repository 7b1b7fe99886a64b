/*
 * Provides the base for enrollment records, each tying a user and a role to an entity identified
 * by a numeric id, plus static helpers over the role set. Jackson picks the concrete subclass from
 * the numeric entityTypeValue property, and setEntityTypeValue then checks that the decoded
 * EntityTypeEnum's entity class is assignable from the class the subclass passed to its
 * constructor. Roles are held as EnrollmentRoleEnum and exposed as short ids, while the static
 * helpers build a name-to-priority map from that enum.
 */
package com.tellario.spark.model.enrollment;

import com.tellario.core.model.Entity;
import com.tellario.core.model.enrollment.EnrollmentEntity;
import com.tellario.core.model.enrollment.EnrollmentRoleEnum;
import com.tellario.core.model.enrollment.EntityTypeEnum;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * EXISTING_PROPERTY with visible=true means the type id is read from entityTypeValue and is still
 * passed to setEntityTypeValue, which validates it against the subclass. Only the four listed ids
 * resolve to a class; SystemUserEnrollment and UserProjectEnrollment have no entry here.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "entityTypeValue",
        visible = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value = UserInstanceEnrollment.class, name = "1"),
        @JsonSubTypes.Type(value = UserConsumerAppEnrollment.class, name = "2"),
        @JsonSubTypes.Type(value = TenantEnrollment.class, name = "4"),
        @JsonSubTypes.Type(value = AppInstanceEnrollment.class, name = "7")
})
public abstract class Enrollment<T extends EnrollmentEntity> extends Entity {
    protected EnrollmentRoleEnum enrollmentRoleEnum;
    protected EntityTypeEnum entityType;
    // Fixed at construction; setEntityTypeValue compares against it so a deserialized type id
    // cannot disagree with the concrete subclass.
    private final Class<T> enrollmentClass;
    protected Long userId;
    protected String name;
    // Id of the enrolled entity; subclasses expose it under their own names, such as getTenantId.
    protected long enrollmentEntityId;

    // Nothing in this class fills this from enrollmentEntityId; it stays null until
    // setEnrollmentEntity is called.
    protected T enrollmentEntity;

    public Enrollment(Long enrollmentId, Class<T> tClass) {
        super(enrollmentId);
        // Derives the entity type from the class, so getEntityTypeValue works even on instances
        // built by the no-arg constructors.
        this.entityType = EntityTypeEnum.valueOf(tClass);
        this.enrollmentClass = tClass;
    }

    public Enrollment(Long enrollmentId, long enrollmentEntityId, EnrollmentRoleEnum enrollmentRoleEnum, Class<T> tClass, Long userId) {
        this(enrollmentId, tClass);
        this.enrollmentRoleEnum = enrollmentRoleEnum;
        // The name defaults to the role's enum name, so the role passed here must be non-null.
        this.name = enrollmentRoleEnum.name();
        this.userId = userId;
        this.enrollmentEntityId = enrollmentEntityId;
    }

    @JsonIgnore
    public String getName() {
        return name;
    }

    @JsonIgnore
    public EnrollmentRoleEnum getEnrollmentRoleEnum() {
        return enrollmentRoleEnum;
    }

    @JsonIgnore
    public void setEnrollmentRoleEnum(EnrollmentRoleEnum enrollmentRoleEnum) {
        this.enrollmentRoleEnum = enrollmentRoleEnum;
    }

    @JsonIgnore
    public EntityTypeEnum getEntityType() {
        return entityType;
    }

    @JsonIgnore
    public void setEntityType(EntityTypeEnum entityType) {
        this.entityType = entityType;
    }

    public int getEntityTypeValue() {
        return entityType.getValue();
    }

    // Called by Jackson with the type id. For example, a TenantEnrollment given an id whose entity
    // class is not assignable from Tenant throws IllegalStateException, but entityType has already
    // been overwritten by then.
    public void setEntityTypeValue(int entityType) {
        setEntityType(EntityTypeEnum.valueOf(entityType));
        if (!getEntityType().getEnrollmentEntityClass().isAssignableFrom(this.enrollmentClass)) {
            throw new IllegalStateException(String.format("The entityType %d being tried to set doesn't conform to the class %s", entityType, this.enrollmentClass.getName()));
        }
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public long getEnrollmentEntityId() {
        return enrollmentEntityId;
    }

    public void setEnrollmentEntityId(long enrollmentEntityId) {
        this.enrollmentEntityId = enrollmentEntityId;
    }

    public T getEnrollmentEntity() {
        return enrollmentEntity;
    }

    public void setEnrollmentEntity(T enrollmentEntity) {
        this.enrollmentEntity = enrollmentEntity;
    }

    // Throws NullPointerException when no role is set, as after a no-arg constructor.
    public short getRoleId() {
        return (short) getEnrollmentRoleEnum().value();
    }

    public void setRoleId(short roleId) {
        this.setEnrollmentRoleEnum(EnrollmentRoleEnum.valueOf(roleId));
    }


    // Builds a fresh HashMap on each call, keyed by enum name, so iteration order is hash order,
    // not priority order.
    public static Map<String, Integer> getAllRolesWithPriority() {
        Map<String, Integer> rolesWithPriority = new HashMap<>();
        Arrays.stream(EnrollmentRoleEnum.values()).forEach(rolesType -> rolesWithPriority.put(rolesType.name(), rolesType.getRolePriority()));
        return rolesWithPriority;
    }

    public static String[] getAllRoles() {
        // The one-element array only supplies the type; toArray returns a new array sized to all
        // keys, in HashMap order.
        return new ArrayList<>(getAllRolesWithPriority().keySet()).toArray(new String[1]);
    }

    /**
     * Finds, among the input roles (matched case-insensitively), the one with the lowest priority value
     * and returns every role whose priority value is equal to or greater than it.
     * The input may hold several roles, but at least one of them must be an EnrollmentRoleEnum name,
     * otherwise this method fails saying "None of the roles are defined system roles".
     */
    public static String[] getAllRoles(String[] currentRoles) {
        // Null and empty input are returned unchanged, without any role lookup.
        if (Objects.isNull(currentRoles)) {
            return currentRoles;
        }
        if (currentRoles.length == 0) {
            return currentRoles;
        }
        List<String> currentRolesList = Arrays.asList(currentRoles);
        Map<String, Integer> rolesWithPriority = getAllRolesWithPriority();
        // Keeps the enum roles that match any input string case-insensitively, then takes the one
        // with the smallest priority value; for example, input matching roles with priorities 3
        // and 5 selects 3.
        Optional<Map.Entry<String, Integer>> highestRole = rolesWithPriority.entrySet().stream().filter(roleWithPriority -> {
            return currentRolesList.stream().anyMatch(roleWithPriority.getKey()::equalsIgnoreCase);
        }).min(Comparator.comparing(Map.Entry::getValue));

        // Reached when no input string matches any enum name, for example when every input is
        // unknown.
        if (!highestRole.isPresent()) {
            throw new RuntimeException("None of the roles are defined system roles: " + Arrays.toString(currentRoles));
        }
        // With priority 3 selected, every role whose priority is 3 or more is returned, including
        // roles absent from the input; the order follows the HashMap.
        List<String> roles = rolesWithPriority.entrySet().stream().filter(roleWithPriority -> roleWithPriority.getValue() >= highestRole.get().getValue())
                .map(filteredRoleWithPriority -> filteredRoleWithPriority.getKey()).collect(Collectors.toList());
        String[] rolesArray = new String[roles.size()];
        return roles.toArray(rolesArray);
    }
}
