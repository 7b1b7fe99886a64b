/*
 * Entry point of the read chain. It carries the schema, data source description and base URL
 * unchanged into a new scan, with no filter or column pushdown.
 */
package cloud.prirolix.spark.providers.appobject.read;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectDataSourceVO;

import org.apache.spark.sql.connector.read.Scan;
import org.apache.spark.sql.connector.read.ScanBuilder;
import org.apache.spark.sql.types.StructType;

public class AppObjectScanBuilder implements ScanBuilder {
    private final StructType schema;
    private final AppObjectDataSourceVO appObjectDataSourceVO;
    private final WebBaseUrl webBaseUrl;

    public AppObjectScanBuilder(StructType schema, AppObjectDataSourceVO appObjectDataSourceVO, WebBaseUrl webBaseUrl) {
        this.schema = schema;
        this.appObjectDataSourceVO = appObjectDataSourceVO;
        this.webBaseUrl = webBaseUrl;
    }

    @Override
    public Scan build() {
        // Every build returns a fresh AppObjectScan that shares these same references.
        return new AppObjectScan(schema, appObjectDataSourceVO, webBaseUrl);
    }
}
