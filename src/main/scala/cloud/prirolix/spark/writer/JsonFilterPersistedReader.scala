/*
 * Reads typed values by key from a Gson JsonObject for FilterPersistedReader. String and BigInt
 * reads go through readAs. readAs returns a default for a missing key or JSON null, checks the
 * element's runtime type and a value predicate, and throws ValidationException on a mismatch. The
 * sequence, map and int reads call Gson accessors directly. Of these, only readAsStringSeq and
 * readAsOptionalMap treat a missing key as empty.
 */
package cloud.prirolix.spark.writer

import cloud.prirolix.spark.filter.persisted.FilterPersistedReader
import com.tellario.core.model.ValidationException
import com.google.gson._

import scala.collection.JavaConverters.{asScalaSetConverter, iterableAsScalaIterableConverter}
import scala.reflect.ClassTag

class JsonFilterPersistedReader(val jsonObject: JsonObject) extends FilterPersistedReader {

  override def readAsString(key: String): String =
    // A missing key or JSON null gives "". A number fails isString, so {"a":5} throws "Expected a
    // String but found the value 5".
    readAs[JsonPrimitive, String](
      key,
      "",
      classOf[JsonPrimitive],
      jsonPrimitive => jsonPrimitive.isString,
      jsonPrimitive => jsonPrimitive.getAsString
    )

  def readAs[U <: JsonElement : ClassTag, T](key: String, defaultValue: T, clazz: Class[U], isValidValue: U => Boolean, valueExtractor: U => T): T =
    if (!jsonObject.has(key)) defaultValue
    else {
      val jsonElement = jsonObject.get(key)

      jsonElement match {
        case jsonNull: JsonNull => defaultValue
        // The ClassTag lets this pattern test U at runtime. JsonNull is matched first so that it
        // returns the default instead.
        case jsonPrimitive: U =>
          if (!isValidValue(jsonPrimitive))
            // The expected type named here is defaultValue's class, or clazz when defaultValue is null.
            throw new ValidationException(s"The property $key is not of expected type. Expected a ${Option(defaultValue).map(_.getClass.getSimpleName).getOrElse(clazz.getSimpleName)} but found the value ${jsonPrimitive.toString}")
          else valueExtractor(jsonPrimitive)

        case _ =>
          throw new ValidationException(s"The property $key is not of expected type. Expected a ${clazz.getSimpleName} but found $jsonElement")
      }
    }

  override def readAsBigInt(key: String): BigInt = {
    val asBigInt: JsonPrimitive => BigInt =
      jsonPrimitive => {
        if (jsonPrimitive.isNumber) jsonPrimitive.getAsBigInteger: BigInt
        else if (jsonPrimitive.isString) {
          val string = jsonPrimitive.getAsString
          // Only plain digit strings pass, so "-5", "1.0" and "" are rejected. Accepted strings go
          // through toLong, so they must fit a Long.
          if (string.isEmpty || !string.forall(_.isDigit)) throw new ValidationException(s"The value $string must be a positive number")
          else (string.toLong: BigInt)
        } else throw new ValidationException(s"Only a number or string primitive supported")
      }

    /* Obtain a BigInt value */
    readAs[JsonPrimitive, BigInt](
      key,
      null,
      classOf[JsonPrimitive],
      jsonPrimitive => jsonPrimitive.isNumber || jsonPrimitive.isString,
      asBigInt
    )
  }

  override def readAsStringSeq(key: String): Seq[String] = {
    // Gson returns null only for an absent key, so only that case gives an empty Seq.
    if (jsonObject.get(key) == null) Seq.empty else
      jsonObject.get(key)
        .getAsJsonArray.asScala
        .map(jsonElement => jsonElement.getAsString)
        .toSeq
  }

  /* Obtain a Map value */
  override def readAsMap(key: String): Map[String, String] =
    jsonObject.get(key).getAsJsonObject.entrySet().asScala
      .map {
      // Non-primitive values keep their JSON text, so {"a":1,"b":[2]} becomes Map(a -> "1", b ->
      // "[2]").
      entry => entry.getKey ->
        (if (!entry.getValue.isJsonPrimitive) entry.getValue.toString
        else entry.getValue.getAsString)
    }
      .toMap

  override def readAsInt(key: String): Int =
    // Expects the key to be present and numeric.
    jsonObject.get(key).getAsInt

  override def readAsBigIntSeq(key: String): Seq[BigInt] =
    jsonObject.get(key).getAsJsonArray.asScala.map(jsonElement => BigInt(jsonElement.getAsBigInteger)).toSeq

  /* Obtain an Option Map value */
  override def readAsOptionalMap(key: String): Map[String, String] =
    if (jsonObject.get(key) == null) Map.empty else readAsMap(key)

}
