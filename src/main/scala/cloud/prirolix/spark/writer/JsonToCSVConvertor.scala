/*
 * Reads persisted filters from a fixed JSON file, renders them as CSV text through
 * FilterReaderAsCSV, and writes that text to a fixed CSV file.
 */
package cloud.prirolix.spark.writer

import java.io.FileInputStream
import java.io.FileWriter
import org.apache.commons.io.IOUtils

object JsonToCSVConvertor {
  
  def main(args: Array[String]): Unit = {
    val inputStream = new FileInputStream("C:\\Users\\jdoe\\Documents\\Projects\\CCM-code\\code\\se\\spark-zs\\excel_configurations\\outdb1.json")
    
    val coll = new PersistedFilterCollectionOverJsonInputStream(inputStream)
    
    val readerAsCSV = new FilterReaderAsCSV(coll)
    
    val fileWriter = new FileWriter("C:\\Users\\jdoe\\Documents\\Projects\\CCM-code\\code\\se\\spark-zs\\excel_configurations\\tempTest.csv");
    
    // Drains the reader to its end, holding the whole CSV in memory before writing.
    val chars = IOUtils.toCharArray(readerAsCSV)
    
    fileWriter.write(chars)
    fileWriter.flush()
    fileWriter.close()
    
    
  }
  
  
  
}
