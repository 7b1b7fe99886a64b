/*
 * Reads a JSON array holding one filter of each of nine types and checks that each element becomes
 * the persisted class that FilterPersistedReflectionUtils maps its Type to, keeping array order,
 * with values of several kinds read back.
 */
package cloud.prirolix.spark.writer

import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets

import cloud.prirolix.spark.filter.persisted.{JoinFilterPersisted, SqlStepPersisted}
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PersistedFilterCollectionOverJsonInputStreamTest {

  /**
   * SecondarySource is a JSON string here, yet the test expects BigInt 2 back; the JoinColumns
   * value [] stays a plain string in the map.
   */
  private val filtersJson =
    """[
      |{"Type":"SparkRead","Id":1,"Name":"read","DataConnectionKey":"pg","TableName":"t","Options":{"a":"b"}},
      |{"Type":"Sql","Id":2,"Name":"sql","Parents":[1],"Sql":"select 1"},
      |{"Type":"Join","Id":3,"Name":"join","Parents":[1,2],"JoinType":"left","PrimarySource":1,"SecondarySource":"2","JoinColumns":{"Mappings":"[]"}},
      |{"Type":"SparkWrite","Id":4,"Name":"write","Parents":[3],"DataConnectionKey":"pg","PartitionColumns":["p"]},
      |{"Type":"ConfWrite","Id":5,"Name":"conf","Parents":[3],"ConfigKey":"k"},
      |{"Type":"PassThroughFlowFilter","Id":6,"Name":"pass","Parents":[]},
      |{"Type":"ActionFlow","Id":7,"Name":"flow","Parents":[6],"ContainedActions":[4,5]},
      |{"Type":"ProxyMapping","Id":8,"Name":"proxy","Parents":[7],"Options":{"ProxiedToRootDAGContextId":"9"}},
      |{"Type":"JarActionFlowFilter","Id":9,"Name":"jar","Parents":[8],"ClassName":"C","MethodName":"m"}
      |]""".stripMargin

  @Test
  def readsEachFilterTypeIntoItsPersistedClass(): Unit = {
    // The one-argument constructor passes no resolver, so values are read without path resolution;
    // toList drains the iterator, and hasNext closes the stream at the array end.
    val filters = new PersistedFilterCollectionOverJsonInputStream(
      new ByteArrayInputStream(filtersJson.getBytes(StandardCharsets.UTF_8))).toList

    // Expects the mapped types and the types read to be exactly the same set.
    assertEquals(FilterPersistedReflectionUtils.filterTypePersistedClasses.keySet, filters.map(_.Type).toSet)
    filters.foreach(filter =>
      assertEquals(FilterPersistedReflectionUtils.filterTypePersistedClasses(filter.Type), filter.getClass, filter.Type))
    // Ids 1 to 9 come back in array order.
    assertEquals((1 to 9).map(BigInt(_)), filters.map(_.Id))
    assertEquals("select 1", filters(1).asInstanceOf[SqlStepPersisted].Sql)
    val join = filters(2).asInstanceOf[JoinFilterPersisted]
    assertEquals((Seq(BigInt(1), BigInt(2)), BigInt(2), Map("Mappings" -> "[]")), (join.Parents, join.SecondarySource, join.JoinColumns))
  }
}
