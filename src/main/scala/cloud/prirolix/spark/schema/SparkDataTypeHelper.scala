/*
 * Maps Spark SQL `DataType` values to persisted type wrappers and back. Implicit classes add
 * `toSparkDataType` and `toUnderlyingSparkType` as extension methods.
 */
package cloud.prirolix.spark.schema

import com.tellario.spark.model.datatype.persisted._
import com.tellario.spark.model.datatype.sparkwrite.AppObjectDataSourceVO.AppObjectReadWriteMode
import org.apache.spark.sql.types._

object SparkDataTypeHelper {
	import cloud.prirolix.spark.schema.AtomicSparkDataTypes._

	/**
	 * Structs are wrapped in `READ` mode, and maps and arrays keep their Spark type. Atomic types,
	 * `DecimalType` included, become wrappers built without arguments. Any unmatched type, such as
	 * `BinaryType`, throws `NotImplementedError` naming the type.
	 */
	def fromUnderlyingSparkType(dataType: DataType): DataTypePersisted = dataType match {
		case stType: StructType => new SparkStructType(stType,AppObjectReadWriteMode.READ)
		case mapType: MapType => new SparkMapType(mapType)
		case arrayType: ArrayType => new SparkArrayType(arrayType)
		case longType : LongType => new SparkLongType()
		case integerType: IntegerType => new SparkIntegerType()
		case stringType: StringType =>  new SparkStringType()
		case dateType: DateType => new SparkDateType()
		case timestampType:  TimestampType => new SparkTimestampType()
		case nullType: NullType => new SparkNullType()
		case shortType: ShortType => new SparkShortType()
		case byteType: ByteType => new SparkByteType()
		case doubleType: DoubleType => new SparkDoubleType()
		case floatType: FloatType => new SparkFloatType()
		case booleanType: BooleanType => new SparkBooleanType()
		case decimalType: DecimalType => new SparkDecimalType()
		case _ => throw new NotImplementedError(s"${dataType.typeName} is not mapped in type persistence structures")
	}
	/**
	 * Returns the Spark type `T` that the bound was parameterized with, via its `toDataType`.
	 */
	def toUnderlyingSparkType[T <: DataType](underlyingSparkTypeBound: UnderlyingSparkTypeBound[T]): T = underlyingSparkTypeBound.toDataType()

	implicit class DataTypeHelper(dataType: DataType) {
		def toSparkDataType: DataTypePersisted = fromUnderlyingSparkType(dataType)
	}

	implicit class SparkTypeHelper[T <: DataType](underlyingSparkTypeBound: UnderlyingSparkTypeBound[T]) {
		def toUnderlyingSparkType: T =  underlyingSparkTypeBound.toDataType
	}

}
