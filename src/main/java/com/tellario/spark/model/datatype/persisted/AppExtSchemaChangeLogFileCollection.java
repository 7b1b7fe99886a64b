/*
 * Keeps a list of change-log entries and appends each new one at the next free execution order.
 */
package com.tellario.spark.model.datatype.persisted;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AppExtSchemaChangeLogFileCollection extends ArrayList<AppExtSchemaChangeLogFile> {
    public AppExtSchemaChangeLogFileCollection() {
    }

    public AppExtSchemaChangeLogFileCollection(List<AppExtSchemaChangeLogFile> appExtSchemaChangeLogFileList) {
        super(appExtSchemaChangeLogFileList);
    }


    /**
     * Overloads ArrayList.add rather than overriding it. It takes the largest executionOrder
     * present and adds one, so an empty list gives 1 and orders 1 and 3 give 4. Existing entries
     * are not renumbered, and duplicate content ids are not checked.
     */
    public boolean add(long webContentId, AppExtSchemaChangeLogFile.AppExtLogFileType appExtLogFileType) {
        Integer topExecutionOrder = this.stream()
                .max(Comparator.comparing(AppExtSchemaChangeLogFile::getExecutionOrder))
                .map(AppExtSchemaChangeLogFile::getExecutionOrder)
                .orElse(0);
        return super.add(new AppExtSchemaChangeLogFile(webContentId, topExecutionOrder+1, appExtLogFileType));
    }
}
