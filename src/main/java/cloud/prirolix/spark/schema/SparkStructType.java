/*
 * Wraps a persisted structure so it can produce a Spark StructType in one of two shapes, chosen by
 * the read/write mode. Construction filters and converts every field: audit fields are dropped,
 * atomic types become adapters from AtomicSparkDataTypes, lookups become SparkLookUpType, and any
 * other type throws. A structure can also be built from a Spark StructType, with random IDs and
 * field types converted through the helper. Rendering in WRITE mode gives the importable fields as
 * string columns under their staging names; any other mode gives all sorted fields with their real
 * types.
 */
package cloud.prirolix.spark.schema;

import com.tellario.spark.model.datatype.persisted.DataTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructLookUpTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectDataSourceVO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.spark.sql.types.DataType;
import org.apache.spark.sql.types.Metadata;
import org.apache.spark.sql.types.StringType$;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;

public class SparkStructType extends StructTypePersisted
    implements SparkDataType<StructType> {

  /**
   * This mode decides the output shape in toDataType. A null mode does not equal WRITE, so it
   * produces the typed read shape.
   */
  private final AppObjectDataSourceVO.AppObjectReadWriteMode appObjectReadWriteMode;

  public SparkStructType(StructTypePersisted structTypePersisted, AppObjectDataSourceVO.AppObjectReadWriteMode appObjectReadWriteMode) {
    // Fields are taken in the persisted structure's sorted order before conversion.
    this(structTypePersisted.getId(), structTypePersisted.getSortedFields(),
        structTypePersisted.getName(), structTypePersisted.getDisplayContextId(), appObjectReadWriteMode);
  }

  /**
   * Must be static because it runs inside the super(...) argument list, before the instance
   * exists.
   */
  private static List<StructFieldPersisted> getFields(Collection<StructFieldPersisted> structFieldPersisteds) {
    // Audit fields are removed before conversion, so they never reach the stored field list or the
    // toDataType output. The remaining fields keep their order.
    return structFieldPersisteds.stream()
        .filter(structFieldPersisted -> !structFieldPersisted.isAuditField())
        .map(structFieldPersisted -> {
          DataTypePersisted updatedDataType;
          // The atomic test comes first, so an atomic field goes through the adapter chain even if
          // it is also flagged as a lookup.
          if (structFieldPersisted.getDataType().isAtomic()) updatedDataType =
              AtomicSparkDataTypes.toSparkDataType(structFieldPersisted, structFieldPersisted.getDataType());
          else if (structFieldPersisted.isLookUp()) {
            // The assert runs only when assertions are enabled. Otherwise a wrong type fails at
            // the cast below with ClassCastException.
            assert structFieldPersisted.getDataType() instanceof StructLookUpTypePersisted;
            updatedDataType = new SparkLookUpType((StructLookUpTypePersisted) structFieldPersisted.getDataType()
            );
          } else {
            String message = String.format("%s datatype of the field %s not supported yet",
                structFieldPersisted.getDataType().getDataTypeEnum().name(),
                structFieldPersisted.getName()
            );
            // A field type that is neither atomic nor a lookup stops the whole construction; the
            // message names the type and the field.
            throw new RuntimeException(message);
          }
          // Each kept field is replaced by the value cloneWithUpdatedDataType returns, which
          // carries the converted type.
          return structFieldPersisted.cloneWithUpdatedDataType(updatedDataType);
        }).collect(Collectors.toList());
  }

  SparkStructType(Long id, Collection<StructFieldPersisted> fields, String name,
                  Long displayContextId, AppObjectDataSourceVO.AppObjectReadWriteMode appObjectReadWriteMode) {
    // The superclass stores the converted list, so every stored field type is a SparkDataType
    // adapter or a SparkLookUpType.
    super(id, getFields(fields), name, displayContextId);
    this.appObjectReadWriteMode = appObjectReadWriteMode;
  }

  public SparkStructType(StructType structType, AppObjectDataSourceVO.AppObjectReadWriteMode appObjectReadWriteMode) {
    // Each call draws new random IDs for the structure and for every field, so building twice from
    // the same Spark schema gives different IDs.
    this(SchemaIdGenerator.getNextId(), Arrays.stream(structType.fields())
        .map(
            field -> new StructFieldPersisted(
                SchemaIdGenerator.getNextId(),
                field.name(),
                SparkDataTypeHelper.fromUnderlyingSparkType(field.dataType()),
                field.nullable()
            )
        ).collect(Collectors.toList()), "struct-dummy-name", null, appObjectReadWriteMode);
  }

  @Override
  public StructType toDataType() {
    // WRITE mode uses only the importable fields. Any other mode, including null, uses every
    // sorted field.
    List<StructFieldPersisted> fields = appObjectReadWriteMode == AppObjectDataSourceVO.AppObjectReadWriteMode.WRITE ?
        getImportableFields() :
        getSortedFields();

    return new StructType(
        fields.stream()
            .map(field -> {
              String columnName = appObjectReadWriteMode == AppObjectDataSourceVO.AppObjectReadWriteMode.WRITE ?
                  field.getColumnNameForStaging() : field.getName();

              // In WRITE mode every column becomes a string: a decimal field is rendered as
              // StringType under its staging column name, while in read mode it keeps its
              // DecimalType under its own name.
              DataType dataType = appObjectReadWriteMode == AppObjectDataSourceVO.AppObjectReadWriteMode.WRITE ?
                  StringType$.MODULE$ : ((SparkDataType<?>) field.getDataType()).toDataType();

              // In both modes nullability comes from the field, and no metadata is attached.
              return new StructField(
                  columnName,
                  dataType,
                  field.isNullable(),
                  Metadata.empty());
            })
            .toArray(StructField[]::new));
  }

  /**
   * JsonIgnore on this override keeps Jackson from writing the importable-fields list as a JSON
   * property. The value itself comes unchanged from the superclass.
   */
  @Override
  @JsonIgnore
  public List<StructFieldPersisted> getImportableFields() {
    return super.getImportableFields();
  }

  /**
   * JsonIgnore keeps the importable field names out of the JSON, while the value still comes from
   * the superclass.
   */
  @Override
  @JsonIgnore
  public List<String> getImportableFieldNames() {
    return super.getImportableFieldNames();
  }

  /**
   * JsonIgnore keeps the comma-separated name list out of the JSON, while the value still comes
   * from the superclass.
   */
  @Override
  @JsonIgnore
  public String getImportableFieldNamesAsCommaSeparatedList() {
    return super.getImportableFieldNamesAsCommaSeparatedList();
  }
}
