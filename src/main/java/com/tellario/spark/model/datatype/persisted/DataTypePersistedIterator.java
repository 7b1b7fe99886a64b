/*
 * Turns flat data type rows plus struct field and application mapping rows into linked persisted
 * type objects. The constructor eagerly builds every object, grouping fields and mappings by
 * owning id, and indexes the results by id. next() then links each returned object to the other
 * types it references through that index. Because every object exists before any linking,
 * references to rows later in the list still resolve. Only STRUCT, APPLICATION and LOOKUP rows are
 * accepted; any other kind throws NotImplementedException from the constructor.
 */
package com.tellario.spark.model.datatype.persisted;

import com.tellario.core.model.Entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.NotImplementedException;

public class DataTypePersistedIterator implements Iterator<DataTypePersisted> {

    private final List<DataTypeDTO> dataTypeDTOList;
    private final List<StructFieldPersisted> structFields;
    private final Iterator<DataTypePersisted> dataTypePersistedIterator;
    private final Map<Long, List<StructFieldPersisted>> fieldsByStructId;
    private final Map<Long, List<ApplicationStructMapping>> applicationStructMappingsByApplicationId;
    private final Map<Long, DataTypePersisted> dataTypePersistedById;

    public DataTypePersistedIterator(List<DataTypeDTO> dataTypeDTOList, List<StructFieldPersisted> structFields, List<ApplicationStructMapping> applicationStructMappings) {
        this.dataTypeDTOList = dataTypeDTOList;
        this.structFields = structFields;
        // groupingBy throws NullPointerException for a field whose owning struct id is null.
        this.fieldsByStructId = structFields.stream().collect(Collectors.groupingBy(StructFieldPersisted::getPartOfStructId));
        this.applicationStructMappingsByApplicationId = applicationStructMappings.stream().collect(Collectors.groupingBy(ApplicationStructMapping::getPartOfApplicationDataTypeId));
        // Construction runs for all rows here, so one unsupported row fails the whole iterator
        // before any element is returned.
        List<DataTypePersisted> dataTypeList = this.dataTypeDTOList.stream().map((dataTypeDTO) -> {
            switch (dataTypeDTO.getDataTypeEnum()) {
                case STRUCT:
                    // A struct with no field rows gets an empty list rather than null.
                    return new StructTypePersisted(dataTypeDTO, this.fieldsByStructId.getOrDefault(dataTypeDTO.getId(), new ArrayList<>()));
                case APPLICATION:
                    return new ApplicationTypePersisted(dataTypeDTO, this.applicationStructMappingsByApplicationId.getOrDefault(dataTypeDTO.getId(), new ArrayList<>()));
                case LOOKUP:
                    return new StructLookUpTypePersisted(dataTypeDTO);
                default:
                    throw new NotImplementedException("Constructor not implemented for : " + dataTypeDTO.getDataTypeEnum().name());
            }
        }).collect(Collectors.toList());
        // toMap throws IllegalStateException if two rows share an id.
        this.dataTypePersistedById = dataTypeList.stream().collect(Collectors.toMap(Entity::getId, (dataTypePersisted) -> dataTypePersisted));
        // Elements come out in the order of the input row list.
        this.dataTypePersistedIterator = dataTypeList.iterator();
    }

    @Override
    public boolean hasNext() {
        return dataTypePersistedIterator.hasNext();
    }

    @Override
    public DataTypePersisted next() {
        // Linking happens only as each element is returned, so an object reached through
        // dataTypePersistedById may not be linked yet if next() has not reached it.
        DataTypePersisted dataTypePersisted = dataTypePersistedIterator.next();
        switch(dataTypePersisted.getDataTypeEnum()){
            case STRUCT: {
                StructTypePersisted structTypePersisted = (StructTypePersisted) dataTypePersisted;
                // The whole id index is passed so the struct can resolve its fields' types.
                structTypePersisted.setFieldDataType(dataTypePersistedById);
                return structTypePersisted;
            }
            case APPLICATION: {
                ApplicationTypePersisted applicationTypePersisted = (ApplicationTypePersisted) dataTypePersisted;
                applicationTypePersisted.setApplicationStructRelationships(dataTypePersistedById);
                return applicationTypePersisted;
            }
            case LOOKUP: {
                StructLookUpTypePersisted structLookUpTypePersisted = (StructLookUpTypePersisted) dataTypePersisted;
                // Checks only that the id exists, not its kind. Example: a lookup with id 7
                // referencing 42 when the index holds 1 and 2 fails with "Referenced struct id 42
                // of the look up type 7 not found in the list of datatypes 1,2 in the app group".
                if(dataTypePersistedById.containsKey(structLookUpTypePersisted.getReferencedStructTypeId()) == false){
                    String errorMessage = "Referenced struct id %s of the look up type %s not found in the list of datatypes %s in the app group";
                    // Key order in the message follows the map's iteration order, not the input
                    // order.
                    String idsCommaSeparated = dataTypePersistedById.keySet().stream().map(Object::toString).collect(Collectors.joining(","));
                    String formattedErrorMessage = String.format(errorMessage, structLookUpTypePersisted.getReferencedStructTypeId() , dataTypePersisted.getId(), idsCommaSeparated);
                    throw new IllegalStateException(formattedErrorMessage);
                }
                structLookUpTypePersisted.setReferencedStructType(dataTypePersistedById);
                return structLookUpTypePersisted;
            }
            default:
                throw new NotImplementedException("Relationship fix logic not implemented for : " + dataTypePersisted.getDataTypeEnum().name());
        }
    }

}
