package cloud.prirolix.spark.writer

import org.apache.commons.text.StringSubstitutor
import com.tellario.spark.python.PyroPythonRunner
import cloud.prirolix.spark.JavaTryWithResourcesHelper
import org.apache.spark.SparkFiles
import com.typesafe.config.Config
import cloud.prirolix.spark.launcher.config.SparkCoreConfigurationManager

/**
 * Implementation of StringVariableReplacer using StringSubstitutor from org.apache.commons.text package from Apache
 * 
 * Environment variables can be parsed as is. For parsing python variables we define custom code 
 */
class SimpleVariableReplacer(private val config : Config) extends StringVariableReplacer {
  
  def this(envVariableConfigPath : String) = {
    this(new EnvironmentVariableConfigStrLookUp(envVariableConfigPath).config)
  }
  
  /**
   * Built once from the config given at construction. StringSubstitutor leaves variables it cannot
   * resolve unchanged.
   */
  private val substitutor = new StringSubstitutor(flattenConfig(config))
  
  /**
   * This method is used to convert Config to a Map<String, Object>, as needed by the StringSubstitutor
   */
  private def flattenConfig(config : Config): java.util.Map[String, Object] = {
    import scala.collection.JavaConverters._
    
    // entrySet holds only leaf values, so keys are full dotted paths such as "env.myEnv.var1".
    // This lets ${env.myEnv.var1} resolve directly.
    val map: scala.collection.immutable.Map[String, Object] = config.entrySet().asScala.map { entry =>
      entry.getKey -> entry.getValue.unwrapped()
    }.toMap
    
    return map.asJava
  }
  
  private val pattern = raw"\$$\{py.([^}]*)\}".r
  
  override def replace(str: String) : String = {
    // Environment variables are replaced first, so a ${py...} variable produced by an env value is
    // then evaluated too.
    val strWithEnvironmentVariablesReplaced = substitutor.replace(str)
    
    if(SparkCoreConfigurationManager.isPythonStringReplacementVariablesSupported()) {
      processPythonVars(strWithEnvironmentVariablesReplaced)
    } else {
      strWithEnvironmentVariablesReplaced
    }
    
  }
  
  /**
   * Replaces each ${py.module.class.method} variable with the first value returned by calling that method
   * through a Pyro python runner
   */
  def processPythonVars(string : String) : String = {
    val returnValue = pattern.replaceAllIn(string, m => {
      // Needs at least three dot-separated parts, or the indexing below throws. Parts after the
      // third are ignored, e.g. "${py.m.C.f.x}" calls f.
      val parts = m.matched.replace("${py.","").replace("}","").split("\\.")
      val moduleName = parts(0)
      val pyroExposedClassName = parts(1)
      val methodName = parts(2)
      
      // A new runner is created for every match, so each variable makes a separate call.
      JavaTryWithResourcesHelper.withResources(
          new PyroPythonRunner(moduleName, pyroExposedClassName, SparkCoreConfigurationManager.getSparkRepositories(), 
              SparkCoreConfigurationManager.getSparkPythonModuleRelativeUrls() , SparkFiles.getRootDirectory()))(
          (pyroRunner : PyroPythonRunner) => {
            val pythonReturnValues = pyroRunner.callPython(methodName, Array(""))
            // Only the first element of the returned array is used.
            scala.util.matching.Regex.quoteReplacement(pythonReturnValues(0).toString)
          })
    })
    
    returnValue
  }
}
