/*
 * Plain data holder for a rule tied to a struct: its name and code, the id of its root expression,
 * the owning struct id, a metric flag, its expression list and an application schema id. Related
 * objects are held as ids except the expressions, which are kept as a list; nothing here checks
 * that rootExprId matches an entry of that list.
 */
package com.tellario.spark.model.datatype.persisted;

import com.tellario.core.model.Entity;
import com.tellario.spark.model.expression.ExpressionPersisted;

import java.util.List;

public class IfThenRule extends Entity {

    private String ruleName;
    private String ruleCode;
    private Long rootExprId;
    private Long structId;
    private boolean isMetric;
    private List<ExpressionPersisted> expressionPersisted;
    private Long applicationDataTypeInstanceSchemaId;

    /**
     * Argument order is rule id, struct id, root expression id, code, then name, unlike the field
     * order; swapping the two strings compiles silently. The expression list is stored as given,
     * not copied.
     */
    public IfThenRule(Long ruleId, Long structId, Long rootId, String code, String name,   List<ExpressionPersisted> exprs, Long appSchemaId,boolean isMet) {
        super(ruleId);
        ruleName = name;
        ruleCode = code;
        rootExprId = rootId;
        this.structId = structId;
        applicationDataTypeInstanceSchemaId = appSchemaId;
        expressionPersisted = exprs;
        isMetric = isMet;
    }
    /**
     * Leaves every reference null and isMetric false.
     */
    public IfThenRule(){

    }
    /**
     * The getter and setter for the flag use different names, so callers must pair getIsMetric
     * with setMetric.
     */
    public boolean getIsMetric() {
        return isMetric;
    }

    public void setMetric(boolean metric) {
        isMetric = metric;
    }

    public Long getApplicationDataTypeInstanceSchemaId() {
        return applicationDataTypeInstanceSchemaId;
    }

    public void setApplicationDataTypeInstanceSchemaId(Long applicationDataTypeInstanceSchemaId) {
        this.applicationDataTypeInstanceSchemaId = applicationDataTypeInstanceSchemaId;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this rule.
     */
    public List<ExpressionPersisted> getExpressionPersisted() {
        return expressionPersisted;
    }

    public void setExpressionPersisted(List<ExpressionPersisted> expressionPersisted) {
        this.expressionPersisted = expressionPersisted;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getRuleCode() {
        return ruleCode;
    }

    public void setRuleCode(String ruleCode) {
        this.ruleCode = ruleCode;
    }

    public Long getRootExprId() {
        return rootExprId;
    }

    public void setRootExprId(Long rootExpId) {
        this.rootExprId = rootExpId;
    }

    public Long getStructId() {
        return structId;
    }

    public void setStructId(Long structId) {
        this.structId = structId;
    }

}
