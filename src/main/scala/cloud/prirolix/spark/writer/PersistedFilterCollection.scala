/*
 * Collects filters from a one-pass iterator into an immutable indexed sequence at construction,
 * then serves reads and the IndexedSeq members from that copy. Serialization goes through the
 * WriteTo extension, and the string and stream forms write into an in-memory buffer first.
 * removeById builds a new collection and leaves this one unchanged.
 */
package cloud.prirolix.spark.writer

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, OutputStream}

import cloud.prirolix.spark.filter.persisted.FilterPersisted

import scala.collection.JavaConverters._

class PersistedFilterCollection(filterPersistedCollectorIterator : Iterator[FilterPersisted]) extends IndexedSeq[FilterPersisted] {
  import FilterPersistedIOExtensions._

  def this() = {
    this(List[FilterPersisted]().iterator)
  }

  /**
   * The concatenated iterator yields every left filter before any right one.
   */
  def this(left : Iterator[FilterPersisted], right : Iterator[FilterPersisted]) = this(left ++ right)

  def this(left : IndexedSeq[FilterPersisted], right : IndexedSeq[FilterPersisted]) = this(left.iterator, right.iterator)

  def this(filtersJavaIterator: java.util.Iterator[FilterPersisted]) = this(filtersJavaIterator.asScala)

  /**
   * The argument iterator is drained here, so callers must not read from it again.
   */
  val filterPersistedCollectionList: scala.collection.immutable.IndexedSeq[FilterPersisted] = filterPersistedCollectorIterator.toIndexedSeq

  def WriteTo(out: OutputStream): Unit = {
    filterPersistedCollectionList.iterator.WriteTo(out)
  }

  def toJsonString() : String = {
    val outputStream = new ByteArrayOutputStream()

    WriteTo(outputStream)
    // Decodes with the platform default charset, which matches the getBytes call in
    // asStringInputStream.
    val filtersAsString = outputStream.toString

    filtersAsString
  }

  def asStringInputStream() : ByteArrayInputStream = {
    return new ByteArrayInputStream(this.toJsonString().getBytes())
  }

  override def length: Int = filterPersistedCollectionList.length

  override def apply(idx: Int): FilterPersisted = filterPersistedCollectionList.apply(idx)

  override def iterator: Iterator[FilterPersisted] = filterPersistedCollectionList.iterator

  def toJavaList = filterPersistedCollectionList.toList.asJava

  /**
   * Drops every filter with a matching Id, so Ids 1, 2, 1 minus 1 leaves only 2.
   */
  def removeById(filterId: BigInt) = new PersistedFilterCollection(filterPersistedCollectionList.filter(x => x.Id != filterId).iterator)

  // Duplicates are always dropped; the flag is not consulted.
  def skipSome(skipDuplicates: Boolean): scala.collection.immutable.IndexedSeq[FilterPersisted] = {
    return filterPersistedCollectionList.distinct
  }
}
