/*
 * Exposes one struct type as a Spark DataSource V2 table. Spark reads its schema and capabilities,
 * then calls newScanBuilder for a batch read or newWriteBuilder for a batch write. Both builders
 * get the same schema, data source value object and web base URL held here, so reads and writes
 * see the same columns and go through the same endpoint.
 */
package cloud.prirolix.spark.providers.appobject;

import cloud.prirolix.spark.providers.appobject.read.AppObjectScanBuilder;
import cloud.prirolix.spark.providers.appobject.write.AppObjectWriteBuilder;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectDataSourceVO;

import java.util.EnumSet;
import java.util.Set;

import org.apache.spark.sql.connector.catalog.SupportsRead;
import org.apache.spark.sql.connector.catalog.SupportsWrite;
import org.apache.spark.sql.connector.catalog.TableCapability;
import org.apache.spark.sql.connector.read.ScanBuilder;
import org.apache.spark.sql.connector.write.LogicalWriteInfo;
import org.apache.spark.sql.connector.write.WriteBuilder;
import org.apache.spark.sql.types.StructType;
import org.apache.spark.sql.util.CaseInsensitiveStringMap;

/**
 * The app object (struct type) as a Spark table, read and written in batch through the app object
 * resource clients at the given web base URL.
 */
public class AppObjectTable implements SupportsRead, SupportsWrite {
    /**
     * Fixed at construction and returned by schema() as is.
     */
    private final StructType schema;
    private final AppObjectDataSourceVO appObjectDataSourceVO;
    private final WebBaseUrl webBaseUrl;

    public AppObjectTable(StructType schema, AppObjectDataSourceVO appObjectDataSourceVO, WebBaseUrl webBaseUrl) {
        this.schema = schema;
        this.appObjectDataSourceVO = appObjectDataSourceVO;
        this.webBaseUrl = webBaseUrl;
    }

    @Override
    public ScanBuilder newScanBuilder(CaseInsensitiveStringMap options) {
        // The per-read options are not passed on, so only the state captured in the constructor
        // configures the scan.
        return new AppObjectScanBuilder(schema, appObjectDataSourceVO, webBaseUrl);
    }

    @Override
    public WriteBuilder newWriteBuilder(LogicalWriteInfo info) {
        // Of the write info only the query id is passed on; its options and schema are not used
        // here.
        return new AppObjectWriteBuilder(schema, appObjectDataSourceVO, webBaseUrl, info.queryId());
    }

    @Override
    public String name() {
        // E.g. a struct type id of 42 gives the table name "app-object-42".
        return "app-object-" + appObjectDataSourceVO.getStructTypeId();
    }

    @Override
    public StructType schema() {
        return schema;
    }

    @Override
    public Set<TableCapability> capabilities() {
        // Only batch capabilities are declared, so Spark will not plan streaming reads or writes
        // against this table.
        return EnumSet.of(TableCapability.BATCH_READ, TableCapability.BATCH_WRITE);
    }
}
