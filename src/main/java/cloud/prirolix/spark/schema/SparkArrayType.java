/*
 * Wraps a persisted array type so it can produce a Spark ArrayType. It can also be built from a
 * Spark ArrayType, which gives it a random ID and converts the element type through the helper.
 */
package cloud.prirolix.spark.schema;

import com.tellario.spark.model.datatype.persisted.ArrayTypePersisted;
import com.tellario.spark.model.datatype.persisted.DataTypePersisted;

import org.apache.spark.sql.types.ArrayType;

public class SparkArrayType extends ArrayTypePersisted
        implements SparkDataType<ArrayType> {

    SparkArrayType(Long id, DataTypePersisted elementType, boolean containsNull) {
        // The name is derived from the ID: ID -42 gives "-42-array", and a null ID gives
        // "null-array".
        super(id, elementType, containsNull, id + "-array", null);
    }

    SparkArrayType(ArrayType arrayType) {
        this(SchemaIdGenerator.getNextId(),
                SparkDataTypeHelper.fromUnderlyingSparkType(arrayType.elementType()),
                arrayType.containsNull());
    }

    @Override
    public ArrayType toDataType() {
        // The element type must implement SparkDataType, or the cast throws ClassCastException.
        // Converting it recurses into any nested types.
        return new ArrayType(((SparkDataType<?>) getElementType()).toDataType(), isContainsNull());
    }
}
