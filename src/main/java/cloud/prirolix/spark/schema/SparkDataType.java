/*
 * Defines the contract for persisted types that can render themselves as a Spark SQL DataType. The
 * type parameter fixes the exact Spark class returned.
 */
package cloud.prirolix.spark.schema;

import org.apache.spark.sql.types.DataType;

public interface SparkDataType<T extends DataType> {

    T toDataType();

    boolean isAtomic();
}
