/*
 * Builds Spark CSVOptions for pipe-separated text with backslash escapes, double-quote quoting,
 * newline line ends, UTF-8 encoding and the literal null_string marking nulls, converting the Java
 * option map into the immutable Scala map that CSVOptions takes.
 */
package cloud.prirolix.spark.providers.appobject;

import java.util.HashMap;
import java.util.TimeZone;

import org.apache.spark.sql.catalyst.csv.CSVOptions;

import scala.Predef;
import scala.collection.JavaConverters;
import scala.collection.immutable.Map;

public class CSVHelper {

    public static CSVOptions getCsvOptions(){
        HashMap<String, String> csvOptionsMap = new HashMap<>();
        csvOptionsMap.put("sep", "|");
        csvOptionsMap.put("escape", "\\");
        csvOptionsMap.put("nullValue", "null_string");
        csvOptionsMap.put("quote", "\"");
        csvOptionsMap.put("lineSep", "\n");
        csvOptionsMap.put("encoding", "UTF-8");
        Map<String, String> csvOptionsMapScala = toScalaMap(csvOptionsMap);


        // Column pruning is off, and the JVM's default zone serves as the time zone id.
        return new CSVOptions(csvOptionsMapScala, false, TimeZone.getDefault().getID());
    }

    /**
     * Predef.conforms supplies the evidence that toMap needs to build an immutable map.
     */
    public static <A, B> Map<A, B> toScalaMap(HashMap<A, B> m) {
        return JavaConverters.mapAsScalaMapConverter(m).asScala().toMap(
                Predef.conforms()
        );
    }
}
