package cloud.prirolix.spark.writer

import java.util

import cloud.prirolix.spark.filter.core.{Filter, FlowFilter}
import cloud.prirolix.spark.filter.persisted._

import scala.collection.JavaConverters._
import scala.collection.concurrent.TrieMap
import scala.reflect.runtime.{universe => ru}

object FilterPersistedReflectionUtils {

  val filterTypePersistedClasses: Map[String, Class[_]] = Map[String, Class[_]](
    "ActionFlow" -> classOf[MultipleActionFlowFilterPersisted],
    "PassThroughFlowFilter" -> classOf[PassThroughFlowFilterPersisted],
    "Sql" -> classOf[SqlStepPersisted],
    "Join" -> classOf[JoinFilterPersisted],
    "SparkRead" -> classOf[SparkSourceReadFilterPersisted],
    "SparkWrite" -> classOf[SparkSourceWriteFilterPersisted],
    "ConfWrite" -> classOf[PipelineConfWriteFilterPersisted],
    "ProxyMapping" -> classOf[ProxyMappingFilterPersisted],
    "JarActionFlowFilter" -> classOf[JarActionFlowFilterPersisted]
  )

  /**
   * Maps each filter type to the core class returned by the persisted class's public ToFilter
   * method. The return type must be a strict subtype of Filter, so an inherited ToFilter declared
   * to return plain Filter is skipped.
   */
  val filterTypeClasses: Map[String, Class[_]] = filterTypePersistedClasses.map { case (filterType, filterTypePersistedClass) => {
    val methodWithFilterReturnType = filterTypePersistedClass.getMethods.find(m => m.getReturnType != null
      && !m.getReturnType.equals(classOf[Filter]) && m.getName.equals("ToFilter") && isOfClass(m.getReturnType, classOf[Filter]))
    if (methodWithFilterReturnType.isEmpty) {
      // This runs while the object initializes, so one entry without a matching ToFilter makes
      // every use of this object fail.
      throw new RuntimeException(s"$filterTypePersistedClass doesn't have constructor that takes a parameter that implements ${classOf[Filter]} ")
    }

    filterType -> methodWithFilterReturnType.get.getReturnType
  }}.toMap

  /**
   * Reverse lookup of filterTypePersistedClasses. If two types shared a persisted class, the later
   * entry would overwrite the earlier one.
   */
  val filterTypeByClasses: Map[Class[_], String] = filterTypePersistedClasses.map { case (filterType, filterTypePersistedClass) => filterTypePersistedClass -> filterType }.toMap

  /**
   * Reverse lookup by core class. Two types whose ToFilter returns the same class would collapse
   * into one entry.
   */
  val filterTypeByCoreClasses: Map[Class[_], String] = filterTypeClasses.map { case (filterType, filterTypeClass) => filterTypeClass -> filterType }.toMap

  /**
   * Each persisted class needs a public constructor taking a FilterPersistedReader. It is looked
   * up on every call, so a missing constructor fails only when that type is read.
   */
  val creators: Map[String, FilterPersistedReader => FilterPersisted] = filterTypePersistedClasses.map { case (filterType, filterTypePersistedClass) => filterType ->
    ((reader: FilterPersistedReader) => filterTypePersistedClass.getConstructor(classOf[FilterPersistedReader]).newInstance(reader).asInstanceOf[FilterPersisted])
  }

  /**
   * Concurrent cache keyed by filter type. It starts empty.
   */
  val persistedFilterPropertyAccessors: TrieMap[String, Iterable[ru.MethodSymbol]] = TrieMap[String, Iterable[ru.MethodSymbol]]()

  /**
   * Filter types whose core class implements FlowFilter anywhere in its hierarchy.
   */
  val flowTypes: util.Collection[String] = filterTypeClasses.filter(aclass => isOfClass(aclass._2, classOf[FlowFilter])).map(_._1.toString).asJavaCollection

  /*
    the following map stores the column mapping of the properties of the filters as columns in the filter table.
    For e.g., a property called IterationConfigKey of type String of a Spark Filter that looks like this...

   class ActionFlowFilter(val IterationConfigKey: String, nodes: DataPipeLineDAGStructure) extends FlowFilter {

    would be mapped in the following way => "ActionFlow" -> Map.empty[String, String].updated("IterationConfigKey", "Text1")
    Where the ActionFlow is the Filter Type
    IterationConfigKey is the name of the Property defined in the Filter class
    and Text1 is the name of the corresponding column in the FilterTable where the value of the property will be stored
   */
  val CSVHeaderMappings: Map[String, Predef.Map[String, String]] = Map(
    "SparkRead" -> Map("DataConnectionKey" -> "Text1",
      "TableName" -> "Text2"),
    "SparkWrite" -> Map("DataConnectionKey" -> "Text1",
      "PartitionColumns" -> "Jsonb1",
      "ParentTransform" -> "BigInt1"),
    "ActionFlow" -> Map("IterationConfigKey" -> "Text1"),
    "JarActionFlowFilter" -> Map("ClassName" -> "Text1",
      "MethodName" -> "Text2",
      "Arguments" -> "Text3"),
    "Join" -> Map("JoinType" -> "Text1",
      "PrimaryPrefix" -> "Text2",
      "SecondaryPrefix" -> "Text3",
      "SecondaryPrefix" -> "Text3",
      "PrimarySource" -> "BigInt1",
      "SecondarySource" -> "BigInt2",
      "JoinColumns" -> "Jsonb1"),
    "ConfWrite" -> Map("ConfigKey" -> "Text1", "ParentTransform" -> "BigInt1"),
    "ProxyMapping" -> Map("ProxiedToRootDAGContextId" -> "BigInt1", "ProxiedToMappingId" -> "BigInt2", "IsExecuteProxiedChildFlows" -> "Text1"))

  /**
   * Walks interfaces and superclasses recursively. Recursion ends where getSuperclass returns
   * null, for Object, interfaces and primitives.
   */
  def isOfClass[T](clazz: Class[_], clazzToFind: Class[T]): Boolean = {
    if (clazz.equals(clazzToFind)) {
      true
    } else if (clazz.getInterfaces.toSeq.exists(aclass => isOfClass(aclass, clazzToFind))) {
      true
    } else if (clazz.getSuperclass != null && isOfClass(clazz.getSuperclass, clazzToFind)) {
      true
    } else {
      false
    }
  }
}
