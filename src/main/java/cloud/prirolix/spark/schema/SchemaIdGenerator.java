/*
 * Produces random, non-positive IDs for schema objects that are built from Spark types.
 */
package cloud.prirolix.spark.schema;

import java.util.Random;

public class SchemaIdGenerator {

    public static long getNextId() {
        // The abs and the negation both run in int before widening to long, so results lie between
        // Integer.MIN_VALUE and 0. A nextInt of 5 gives -5, while Integer.MIN_VALUE stays itself
        // because both steps overflow back to it.
        return Math.abs(new Random().nextInt()) * -1;
    }
}
