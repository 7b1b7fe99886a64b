/*
 * Wraps a persisted map type so it can produce a Spark MapType, converting key and value types
 * recursively. Built from a Spark MapType, it gets a random ID, and both sides are converted
 * through the helper.
 */
package cloud.prirolix.spark.schema;

import com.tellario.spark.model.datatype.persisted.DataTypePersisted;
import com.tellario.spark.model.datatype.persisted.MapTypePersisted;

import org.apache.spark.sql.types.MapType;

public class SparkMapType extends MapTypePersisted implements SparkDataType<MapType> {

    public SparkMapType(Long id, DataTypePersisted keyType, DataTypePersisted valueType) {
        // When no flag is given, map values are allowed to be null.
        this(id, keyType, valueType, true);
    }

    public SparkMapType(Long id, DataTypePersisted keyType, DataTypePersisted valueType,
                        boolean valueContainsNull) {
        // The name comes from the ID, so ID 7 gives "7-map".
        super(id, keyType, valueType, id + "-map", valueContainsNull, null);
    }

    /**
     * valueContainsNull is read from mapType, so the original nullability is kept.
     */
    public SparkMapType(MapType mapType) {
        this(SchemaIdGenerator.getNextId(),
                SparkDataTypeHelper.fromUnderlyingSparkType(mapType.keyType()),
                SparkDataTypeHelper.fromUnderlyingSparkType(mapType.valueType()),
                mapType.valueContainsNull());
    }

    @Override
    public MapType toDataType() {
        // Key and value types must both implement SparkDataType, or the casts throw
        // ClassCastException. Value nullability is taken from the stored flag.
        return new MapType(((SparkDataType<?>) getKeyType()).toDataType(), ((SparkDataType<?>) getValueType()).toDataType(),
                isValueContainsNull());
    }
}
