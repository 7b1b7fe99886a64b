package cloud.prirolix.spark.filter.persisted

/**
  * Writes the properties of the given persisted filter by key; FilterPersisted.WriteTo calls the
  * overload matching each property's type.
  */
abstract class FilterPersistedWriter(val CurrentFilterPersisted: FilterPersisted) {

  def write(key: String, string: String): Unit

  def write(key: String, int: Int): Unit

  def write(key: String, bigInt: BigInt): Unit

  def write(key: String, stringSeq: Seq[_]): Unit

  def write(key: String, map: Map[_, _]): Unit
}
