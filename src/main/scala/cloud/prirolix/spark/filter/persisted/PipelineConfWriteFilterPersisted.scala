package cloud.prirolix.spark.filter.persisted

import cloud.prirolix.spark.TransformFilter
import cloud.prirolix.spark.filter.PipelineConfWriteFilter
import cloud.prirolix.spark.persistence.filter.CurrentFilterService


/**
 * This is stored under the type tag "ConfWrite". ConfigKey is the one field it adds to the base
 * persisted fields.
 */
case class PipelineConfWriteFilterPersisted(override val Id :BigInt,
                                           override val Name :String,
                                            override val Parents :Seq[BigInt],
                                            val ConfigKey :String,
                                           override val Props :Map[String,String] = Map("x"->"0","y"->"0"))
  extends FilterPersisted(Id,Name,"ConfWrite",Parents,Props)
{
  //constructor to convert runtime-object to persistable-object
  def this(pipelineConfWriteFilter:PipelineConfWriteFilter)
  {
    // The runtime filter has a single parentFilter, so Parents always holds exactly one id here.
    this(Id=pipelineConfWriteFilter.Id
      ,Name=pipelineConfWriteFilter.Name
      ,Parents= Seq(pipelineConfWriteFilter.parentFilter.Id)
      ,ConfigKey = pipelineConfWriteFilter.configKeyName)
  }

  //////////////////////////////////////////////////////////////////////////////////////////////
  ///do not change - always use this constructor to make sure Props are handled correctly/////
  ////////////////////////////////////////////////////////////////////////////////////////////
  def this(reader:FilterPersistedReader)
  {
    this(Id=reader.readAsBigInt("Id")
      ,Name=reader.readAsString("Name")
      ,Parents = reader.readAsBigIntSeq("Parents")
      ,ConfigKey = reader.readAsString("ConfigKey")
      //Attention - Props should always use readAsOptionalMap method of reader
      ,Props = reader.readAsOptionalMap("Props"))
  }

  ///////////////////////////////////////////////////////////////
  ///use this method to de-serialize from Persisted back to Filter
  ///////////////////////////////////////////////////////////////
  override def ToFilter() : PipelineConfWriteFilter =
    // Only Parents.head is used and any further ids are ignored. An empty Parents throws
    // NoSuchElementException. The id must resolve to a TransformFilter.
    new PipelineConfWriteFilter(Id,Name
      ,CurrentFilterService.getAs[TransformFilter](Parents.head) //parentFilter
      ,ConfigKey
    )

}
