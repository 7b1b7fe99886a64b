package cloud.prirolix.spark.sql.generator;

/**
 * Base class for SQL query generator
 */
public abstract class SqlGenerator {

	/**
	 * Returns the complete SQL text for this generator's query.
	 */
	abstract public String getSql();
}
