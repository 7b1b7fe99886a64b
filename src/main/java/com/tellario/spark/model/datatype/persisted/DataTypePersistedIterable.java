/*
 * Holds the raw data type rows, struct fields and application struct mappings, and hands out a new
 * DataTypePersistedIterator for every iteration, so each loop rebuilds all persisted objects and
 * their lookup maps from these lists.
 */
package com.tellario.spark.model.datatype.persisted;

import java.util.Iterator;
import java.util.List;

public class DataTypePersistedIterable implements Iterable<DataTypePersisted> {

    private final List<DataTypeDTO> dataTypeDTOList;
    private final List<StructFieldPersisted> structFields;
    private final List<ApplicationStructMapping> applicationStructMappings;


    public DataTypePersistedIterable(List<DataTypeDTO> dataTypeDTOList, List<StructFieldPersisted> structFields, List<ApplicationStructMapping> applicationStructMappings) {
        this.dataTypeDTOList = dataTypeDTOList;
        this.structFields = structFields;
        this.applicationStructMappings =  applicationStructMappings;
    }

    /**
     * The lists are shared, not copied, so later changes to them show up in the next iteration.
     */
    @Override
    public Iterator<DataTypePersisted> iterator() {
        return new DataTypePersistedIterator(this.dataTypeDTOList, this.structFields, this.applicationStructMappings);
    }
}
