/*
 * Stores a Spark source-read filter as data (id, name, read options, connection key, table name
 * and layout Props) with an empty parent list, under the type tag "SparkRead". Either auxiliary
 * constructor fills these fields. ToFilter turns the connection key back into a Spark format and
 * connection options through CurrentConnectionService.
 */
package cloud.prirolix.spark.filter.persisted

import cloud.prirolix.spark.filter.SparkSourceReadFilter
import cloud.prirolix.spark.persistence.connection.CurrentConnectionService

import scala.reflect.runtime.universe._

case class SparkSourceReadFilterPersisted(
                                           override val Id:BigInt,
                                           override val Name:String,
                                           val Options:Map[String,String],
                                           val DataConnectionKey:String,
                                           val TableName:String = "",
                                           val SchemaPersistedId:BigInt = null,
                                           override val  Props : Map[String,String] = Map("x" -> "0","y" -> "0")
                                         ) extends FilterPersisted(Id, Name, "SparkRead",Seq(),Props) {

  /**
   * The live filter's options and table name are kept, but the connection key is not taken from
   * it, and SchemaPersistedId is null.
   */
  def this(sparkSourceReadFilter: SparkSourceReadFilter){
    this(
      sparkSourceReadFilter.Id,
      sparkSourceReadFilter.Name,
      sparkSourceReadFilter.readOptions,
      "",
      sparkSourceReadFilter.tableName,
      null
    )
  }

  def this(reader:FilterPersistedReader){

    // SchemaPersistedId is never read back and is always set to null here.
    this(reader.readAsBigInt("Id"),
      reader.readAsString("Name"),
      reader.readAsOptionalMap("Options"),
      reader.readAsString("DataConnectionKey"),
      reader.readAsString("TableName"),
      null,
      reader.readAsOptionalMap("Props")
    )
  }

  override def ToFilter(): SparkSourceReadFilter = {

    // Format and connection options are looked up by DataConnectionKey when ToFilter runs, so
    // CurrentConnectionService must know that key at that time.
    new SparkSourceReadFilter(
      Id,
      Name,
      CurrentConnectionService.getSparkFormat(DataConnectionKey),
      TableName,
      Options,
      CurrentConnectionService.getConnectionOptions(DataConnectionKey),
      null
    )
  }

}
