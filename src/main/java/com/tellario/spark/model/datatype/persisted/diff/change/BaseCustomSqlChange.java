package com.tellario.spark.model.datatype.persisted.diff.change;

import liquibase.change.custom.CustomSqlChange;
import liquibase.database.Database;
import liquibase.exception.SetupException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;

/**
 * Base of the custom SQL changes: they need no set-up, open no files and have nothing to
 * validate, so subclasses only generate their statements and confirmation message.
 */
public abstract class BaseCustomSqlChange implements CustomSqlChange {

    @Override
    public void setUp() throws SetupException {
    }

    @Override
    public void setFileOpener(final ResourceAccessor resourceAccessor) {
    }

    @Override
    public ValidationErrors validate(final Database database) {
        return new ValidationErrors();
    }
}
