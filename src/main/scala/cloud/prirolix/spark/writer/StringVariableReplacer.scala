package cloud.prirolix.spark.writer

/**
 * This trait defines the logic required to be implemented to parse and replace strings with other strings
 * 
 * Implementations replace some form of variables with dynamically calculated strings in run time
 */
trait StringVariableReplacer {
  
  /** The logic to replace the String here will have to support the following variable types in run-time:
   *   - Any environment variable configured in an external (remote) config
   *   - Any python method exposed over a Pyro service
   *     
   *  Sample variables from each of above category are:
   *   - ${env.myEnv.var1}
   *   - ${py.mymodule.myAbstractClass.myMethod}
   */
  def replace(str: String) : String
  
  /**
   * This method is a convenience method for replacing all possible runtime replacement variables in all the (key, value)
   * pairs in the given scala Map 
   */
  def replaceVariablesInMap(internalMap: scala.collection.immutable.Map[String, String]) : scala.collection.immutable.Map[String, String] = {
    // Keys are replaced as well as values. If two keys become the same string after replacement,
    // the result keeps only the last pair.
    internalMap.map(f => (replace(f._1), replace(f._2)))
  }
  
  /**
   * This method is a convenience method for replacing all possible runtime replacement variables in all the String values
   * in the given scala Seq 
   */
  def replaceVariablesInStringSeq(stringSeq: Seq[String]): Seq[String] = {
    // Each element is replaced on its own, and order and length are kept.
    stringSeq.map(replace(_))
  }
  
}
