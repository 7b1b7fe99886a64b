package cloud.prirolix.spark.schema

import com.tellario.spark.model.datatype.persisted._
import com.tellario.spark.model.datatype.sparkwrite.AppObjectDataSourceVO.AppObjectReadWriteMode
import org.apache.spark.sql.types._

object SparkDataTypeHelper {
	import cloud.prirolix.spark.schema.AtomicSparkDataTypes._

	def fromUnderlyingSparkType(dataType: DataType): DataTypePersisted = dataType match {
		// Struct types are always wrapped in READ mode, whatever their source.
		case stType: StructType => SparkStructType(stType,AppObjectReadWriteMode.READ)
		case mapType: MapType => SparkMapType(mapType)
		case arrayType: ArrayType => SparkArrayType(arrayType)
		case longType : LongType => SparkLongType()
		case integerType: IntegerType => SparkIntegerType()
		case stringType: StringType =>  SparkStringType()
		case dateType: DateType => SparkDateType()
		case timestampType:  TimestampType => SparkTimestampType()
		case nullType: NullType => SparkNullType()
		case shortType: ShortType => SparkShortType()
		case byteType: ByteType => SparkByteType()
		case doubleType: DoubleType => SparkDoubleType()
		case floatType: FloatType => SparkFloatType()
		case booleanType: BooleanType => SparkBooleanType()
		case decimalType: DecimalType => SparkDecimalType()
		// NotImplementedError is an Error, not an Exception, so a catch on Exception will not
		// handle unmapped types.
		case _ => throw new NotImplementedError(s"${dataType.typeName} is not mapped in type persistence structures")
	}
	def toUnderlyingSparkType[T <: DataType](underlyingSparkTypeBound: UnderlyingSparkTypeBound[T]): T = underlyingSparkTypeBound.toDataType()

	/**
	 * Allows dataType.toSparkDataType as shorthand for fromUnderlyingSparkType.
	 */
	implicit class DataTypeHelper(dataType: DataType) {
		def toSparkDataType: DataTypePersisted = fromUnderlyingSparkType(dataType)
	}

	implicit class SparkTypeHelper[T <: DataType](underlyingSparkTypeBound: UnderlyingSparkTypeBound[T]) {
		def toUnderlyingSparkType: T =  underlyingSparkTypeBound.toDataType
	}

}
