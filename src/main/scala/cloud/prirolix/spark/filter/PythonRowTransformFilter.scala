/*
 * Runs a user-named Python method on every row of a parent filter's output and emits the result as
 * a new DataFrame. The case class holds the settings and delegates to a private helper object.
 * That helper works out the output schema and does the per-partition work. Each row is first
 * turned into Java collections by convertToPicklableClass, then passed to a PyroPythonRunner
 * opened once per partition, and the Python return values are appended to the row's original
 * values.
 */
package cloud.prirolix.spark.filter

import java.io.File

import cloud.prirolix.spark.launcher.config.SparkCoreConfigurationManager
import cloud.prirolix.spark.schema.SparkStructType
import cloud.prirolix.spark.{TransformFilter, UnaryTransformFilter, JavaTryWithResourcesHelper}
import com.tellario.spark.python.PyroPythonRunner
import org.apache.spark.SparkFiles
import org.apache.spark.sql.catalyst.encoders.RowEncoder
import org.apache.spark.sql.catalyst.expressions.GenericRowWithSchema
import org.apache.spark.sql.types._
import org.apache.spark.sql.{DataFrame, Row}

import scala.collection.JavaConverters._

/**
 * A unary filter whose output comes from calling methodName on pyroExposedClassName in moduleName,
 * once per input row.
 */
case class PythonRowTransformFilter(
    id: BigInt,
    name: String,
    private[spark] val parentFilter: TransformFilter,
    private[spark] val pythonPaths: Seq[String],
    private[spark] val moduleName: String,
    private[spark] val pyroExposedClassName: String,
    private[spark] val methodName: String,
    private[spark] val outputSchema: SparkStructType)
    extends UnaryTransformFilter(id, name, parentFilter) {

  def OutputInternal: DataFrame = {
    PythonRowTransformFilterHelper.OutputInternal(Parent, pythonPaths, moduleName, pyroExposedClassName, methodName, outputSchema)
  }

  override def OutputSchema: StructType = PythonRowTransformFilterHelper.OutputSchema(Parent.Output.schema, outputSchema)
}

private object PythonRowTransformFilterHelper {

  /**
   * parentSchema is by-name, so the parent's output is only computed when no explicit schema is
   * given. For example, with a null outputSchema, parent (a int) becomes (a int, pythonReturnValue
   * string).
   */
  def OutputSchema(parentSchema: => StructType, outputSchema: SparkStructType): StructType =
    if (outputSchema != null) outputSchema.toDataType
    else parentSchema.add(StructField("pythonReturnValue", StringType))

  def OutputInternal(Parent: TransformFilter,
                     pythonPaths: Seq[String],
                     moduleName: String,
                     pyroExposedClassName: String,
                     methodName: String,
                     outputSchema: SparkStructType): DataFrame = {
    // Converts row values into java collections so that they can be pickled for python.
    // Things like Seq have to be manually translated to a python list.
    def convertToPicklableClass(rowFieldValue: Any, rowFieldValueType: DataType): Any = {
      (rowFieldValue, rowFieldValueType) match {
        // Converted recursively, so Seq(Seq(1, 2)) with a nested ArrayType becomes a
        // java.util.List of java.util.List.
        case (r: Seq[Any], t: ArrayType) =>
          // Convert scala seq to a java list (converted to a python list)
          r.map(fItem => convertToPicklableClass(fItem, t.elementType)).asJava
        // Looks each value up by field name and builds a java.util.Map from field name to
        // converted value. Rows of any other class fall through to the default case unchanged.
        case (r: GenericRowWithSchema, t: StructType) =>
          t.fields
            .map(structField => {
              val key             = structField.name
              val valueType       = structField.dataType
              val value           = r.get(t.fieldIndex(key))
              val convertedObject = convertToPicklableClass(value, valueType)
              (key -> convertedObject)
            })
            .toMap
            .asJava
        case (r: scala.collection.Map[Any, Any], t: MapType) =>
          // Convert scala map to java.util.Map, converting keys and values recursively
          r.map({
              case (kItem, vItem) =>
                val convertedKey   = convertToPicklableClass(kItem, t.keyType)
                val convertedValue = convertToPicklableClass(vItem, t.valueType)
                convertedKey -> convertedValue
            })
            .asJava
        // Primitives, nulls and unmatched type pairs are returned as-is.
        case _ => rowFieldValue
      }
    }

    val parentOutput = Parent.Output
    // The encoder uses the same schema as OutputSchema, so the appended Python values must fit its
    // extra columns.
    val encoder = RowEncoder(OutputSchema(parentOutput.schema, outputSchema))

    // We need to prepend root directory for spark files.
    val pypaths = pythonPaths
      .map(pp => {
        // Resolves each name to an absolute path under the SparkFiles root. For example, "a.py"
        // and "b" join to "/root/a.py:/root/b" on Unix.
        val f = SparkFiles.get(pp)
        f
      })
      .mkString(File.pathSeparator)
    val moduleNameLocal           = moduleName
    val pyroExposedClassNameLocal = pyroExposedClassName
    val methodNameLocal           = methodName
    // Read once on the driver and captured by the partition closure.
    val sparkRepositories         = SparkCoreConfigurationManager.getSparkRepositories()
    val sparkPythonModuleRelativeUrls = SparkCoreConfigurationManager.getSparkPythonModuleRelativeUrls()
    val parentOutputSchema            = parentOutput.schema
    val df: DataFrame =
      parentOutput.mapPartitions[Row](
        (partition: Iterator[Row]) => {
          // Materialises the whole partition in memory before the runner is opened.
          val partitionRowsAsArray = partition.toArray
          val partitionRows = JavaTryWithResourcesHelper.withResources(
            new PyroPythonRunner(moduleNameLocal,
              pyroExposedClassNameLocal,
              sparkRepositories,
              sparkPythonModuleRelativeUrls,
              SparkFiles.getRootDirectory())
          )(pyroRunner => {
            // Array.map is eager, so every Python call finishes while the runner is still inside
            // withResources.
            val rows = partitionRowsAsArray.map(partitionRow => {
              val picklableRow = convertToPicklableClass(partitionRow, parentOutputSchema)
              val pythonReturnValues = pyroRunner.callPython(methodNameLocal, picklableRow.asInstanceOf[AnyRef])
              // Original columns come first and Python values follow, matching the schema's column
              // order.
              val rowReturn    = partitionRow.toSeq.union(pythonReturnValues.toSeq)
              Row(rowReturn: _*)
            })
            rows
          })
          partitionRows.toIterator
        }
      )(encoder)
    df
  }

}
