/*
 * Declares only a conversion to a Spark DataType: the same method SparkDataType has, but without
 * isAtomic.
 */
package cloud.prirolix.spark.schema;

import org.apache.spark.sql.types.DataType;

public interface UnderlyingSparkTypeBound<T extends DataType> {
  T toDataType();
}
