/*
 * Abstract base for persisted data type definitions, read and written by Jackson, which picks the
 * concrete subclass from the numeric dataTypeEnumValue property. The typed constructor derives the
 * enum and the atomic flag from the runtime subclass, while the no-arg path fills them through
 * setters during deserialization. The display context is held either as a bare id or as a loaded
 * DAGContext, and once the object is present its id takes precedence. getDiffFrom pairs this
 * instance with the same-id entry of an older collection and merges the diffs from every generator
 * registered for the subclass.
 */
package com.tellario.spark.model.datatype.persisted;

import com.tellario.core.model.VersionedEntity;
import com.tellario.core.model.context.DAGContext;
import com.tellario.spark.model.datatype.ApplicationGroupInstance;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypeDiffGeneratorFactory;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedCollection;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiff;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiffGenerator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * The type id is read from the existing dataTypeEnumValue property and kept visible, so
 * setDataTypeEnumValue also receives it; each name here has to equal the integer DataTypeEnum
 * gives that subclass, or the chosen class and the stored enum disagree.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "dataTypeEnumValue", visible = true)
@JsonSubTypes(value = {
        @JsonSubTypes.Type(value = StructTypePersisted.class, name = "1"),
        @JsonSubTypes.Type(value = ArrayTypePersisted.class, name = "2"),
        @JsonSubTypes.Type(value = MapTypePersisted.class, name = "3"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.LongTypePersisted.class, name = "4"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.IntegerTypePersisted.class, name = "5"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.StringTypePersisted.class, name = "6"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.DateTypePersisted.class, name = "7"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.TimeStampTypePersisted.class, name = "8"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.ShortTypePersisted.class, name = "9"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.ByteTypePersisted.class, name = "10"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.DoubleTypePersisted.class, name = "11"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.FloatTypePersisted.class, name = "12"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.BooleanTypePersisted.class, name = "13"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.NullTypePersisted.class, name = "16"),
        @JsonSubTypes.Type(value = StructLookUpTypePersisted.class, name = "17"),
        @JsonSubTypes.Type(value = ApplicationTypePersisted.class, name = "18"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.AutoNumberTypePersisted.class, name = "19"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.IDTypePersisted.class, name = "20"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.DecimalTypePersisted.class, name = "21"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.ExternalIDTypePersisted.class, name = "22"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.IsDeletedPersisted.class, name = "23"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.ModifiedByPersisted.class, name = "24"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.CreatedByPersisted.class, name = "25"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.ModifiedOnPersisted.class, name = "26"),
        @JsonSubTypes.Type(value = AtomicDataTypePersisted.CreatedOnPersisted.class, name = "27")

})
public abstract class DataTypePersisted extends VersionedEntity {

    // Set from the runtime class in the typed constructor, or from the numeric value when
    // deserialized.
    private DataTypeEnum dataTypeEnum;
    // Copied from the enum at construction; setAtomic can later change it independently of
    // dataTypeEnum.
    private boolean isAtomic;
    private String name;
    private Long displayContextId;

    // When non-null, this object's id overrides displayContextId in getDisplayContextId and
    // restricts setDisplayContextId.
    private DAGContext displayContext;

    // Leaves every field null or false; until setDataTypeEnumValue runs, getDataTypeEnumValue
    // throws NullPointerException.
    public DataTypePersisted(){

    }

    public DataTypePersisted(Long id, String entityCode, String name, Long displayContextId) {
        super(id, entityCode);
        this.displayContextId = displayContextId;
        // The enum is looked up by the concrete subclass, so subclasses never pass their own kind.
        this.dataTypeEnum = DataTypeEnum.valueOf(this.getClass());
        this.isAtomic = this.dataTypeEnum.isAtomic();
        this.name = name;
    }

    // Hidden from JSON so only the integer form from getDataTypeEnumValue is written and read.
    @JsonIgnore
    public DataTypeEnum getDataTypeEnum() {
        return dataTypeEnum;
    }
    @JsonIgnore
    public void setDataTypeEnum(DataTypeEnum dataTypeEnum) {
        this.dataTypeEnum = dataTypeEnum;
    }

    // Serialized as the polymorphic discriminator matched against the names in the subtype list
    // above.
    public int getDataTypeEnumValue(){
        return dataTypeEnum.getValue();
    }

    public void setDataTypeEnumValue(int dataTypeEnum) {
        this.setDataTypeEnum(DataTypeEnum.valueOf(dataTypeEnum));
    }
    public boolean isAtomic() {
        return isAtomic;
    }
    public void setAtomic(boolean atomic) {
        isAtomic = atomic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // The stored id can be stale once a context is attached, because the context's id is returned
    // instead.
    public Long getDisplayContextId() {
        if(getDisplayContext() != null){
            return getDisplayContext().getId();
        }
        return displayContextId;
    }

    // Example: with a context of id 5, passing 5 returns without change, passing 6 or null throws;
    // with no context any value, null included, is stored.
    public void setDisplayContextId(Long displayContextId) {
        if(this.getDisplayContext() != null && this.getDisplayContext().getId().equals(displayContextId)){
            return;
        }
        if(this.getDisplayContext() != null && !this.getDisplayContext().getId().equals(displayContextId)){
            throw new IllegalStateException("setter cannot be used when displayContext is not null");
        }
        this.displayContextId = displayContextId;
    }

    public DAGContext getDisplayContext() {
        return displayContext;
    }

    // Does not update displayContextId; the getter reads through the context instead.
    public void setDisplayContext(DAGContext displayContext) {
        this.displayContext = displayContext;
    }

    // A null collection or an id absent from it gives the generators a null old version. The
    // returned stream is lazy, so generateDiff runs only when the caller consumes it.
    @JsonIgnore
    public <T extends DataTypePersisted> Stream<DataTypePersistedDiff> getDiffFrom(DataTypePersistedCollection<T> oldVersionCollection, ApplicationGroupInstance applicationGroupInstance){
        T oldVersionDataType;
        if(oldVersionCollection == null){
            oldVersionDataType = null;
        } else {
            Optional<T> optionalOldVersionDataType = oldVersionCollection.getById(this.getId());
            oldVersionDataType = optionalOldVersionDataType.orElse(null);
        }
        List<DataTypePersistedDiffGenerator> dataTypeDiffGenerators = DataTypeDiffGeneratorFactory.getFor(this.getClass(), applicationGroupInstance);
        // flatMap concatenates each generator's diffs in the order the factory lists the
        // generators.
        return dataTypeDiffGenerators.stream().flatMap((dataTypeDiffGenerator) -> dataTypeDiffGenerator.generateDiff(this, oldVersionDataType));
    }
}
