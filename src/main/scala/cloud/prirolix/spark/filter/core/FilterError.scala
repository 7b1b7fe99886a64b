/*
 * Pairs a readable message with the throwable behind one filter failure.
 */
package cloud.prirolix.spark.filter.core

class FilterError(val errorMessage: String = "", val exception: Throwable = null) {

}
