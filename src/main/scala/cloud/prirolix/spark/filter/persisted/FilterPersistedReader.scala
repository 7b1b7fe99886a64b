package cloud.prirolix.spark.filter.persisted

/**
  * Reads the stored properties of one persisted filter by key, whatever the storage (JSON, result
  * set...). Each *Persisted class has a constructor taking one.
  */
trait FilterPersistedReader {

  def readAsString(key: String): String

  def readAsBigInt(key: String): BigInt

  def readAsInt(key: String): Int

  def readAsStringSeq(key: String): Seq[String]

  def readAsBigIntSeq(key: String): Seq[BigInt]

  def readAsMap(key: String): Map[String, String]

  /**
    * Like readAsMap, but an absent key gives an empty map.
    */
  def readAsOptionalMap(key: String): Map[String, String]
}
