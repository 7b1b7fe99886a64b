/*
 * Lazily walks a JDBC ResultSet, turning each row into a FilterPersisted through the creator
 * registered for the row's Type column. hasNext advances the cursor at most once and caches the
 * answer until next consumes it.
 */
package cloud.prirolix.spark.writer

import java.sql.ResultSet

import cloud.prirolix.spark.filter.persisted.FilterPersisted

class PersistedFilterCollectionOverResultSet(resultSet: ResultSet) extends Iterator[FilterPersisted] with AutoCloseable {
  private var didNext = false
  private var hasNextValue = false

  override def hasNext: Boolean = {
    if (!didNext) {
      hasNextValue = resultSet.next()
      didNext = true
    }
    hasNextValue
  }

  override def next(): FilterPersisted = {
    if (!didNext) {
      resultSet.next()
    }

    // Clearing the flag makes the following hasNext advance the cursor again, so each row is
    // returned only once.
    didNext = false
    val filterType = resultSet.getString("Type")
    val reader = new ResultSetFilterPersistedReader(resultSet,filterType)
    val filterPersistedCreator = FilterPersistedReflectionUtils.creators(filterType)
    filterPersistedCreator(reader)
  }

  override def close(): Unit = resultSet.close()
}
