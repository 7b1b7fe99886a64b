/*
 * Spark data source, registered as "app-object", that exposes an application object's struct type
 * as a table and can push reads and writes down to the Postgres-backed app engine. Each entry
 * point (inferSchema, getSqlTableExpressions, executePushDown) first calls initTableProvider. That
 * call makes sure a current principal exists, resolves name options to ids through remote clients,
 * and fills the shared fields schema, appObjectDataSourceVO, webBaseUrl and currentAppInstance.
 * getTable and getPushDownParams only read those fields, so one of the initialising calls must
 * already have run on the same instance. executePushDown drives a fixed write sequence: start the
 * write, start a partition, run the SQL script, commit the partition, validate, then commit the
 * write.
 */
package cloud.prirolix.spark.providers.appobject;

import cloud.prirolix.spark.providers.CustomTableProvider;
import cloud.prirolix.spark.providers.PushDownSqlGeneratingTableProvider;
import cloud.prirolix.spark.providers.PushDownSqlWritingTableProvider;
import cloud.prirolix.spark.providers.appobject.write.AppInstanceSqlExecutor;
import cloud.prirolix.spark.schema.SparkStructType;

import com.tellario.core.model.DBEngineType;
import com.tellario.core.model.ImmutableWebBaseUrl;
import com.tellario.core.model.SerDeHelper;
import com.tellario.core.model.SparkWebVersionedBaseUrl;
import com.tellario.core.model.ValidationException;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.context.DAGContext;
import com.tellario.core.model.identity.AlphaPrincipal;
import com.tellario.core.model.identity.BasePrincipal;
import com.tellario.core.model.identity.MapPrincipalCustomProperties;
import com.tellario.spark.model.TsCliToken;
import com.tellario.spark.model.datatype.ApplicationGroupInstance;
import com.tellario.spark.model.datatype.persisted.ApplicationTypePersisted;
import com.tellario.spark.model.datatype.persisted.ApplicationTypePersistedInstanceSchema;
import com.tellario.spark.model.datatype.persisted.DataTypeDTO;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectDataSourceVO;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectWritePartitionVO;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectWriteVO;
import com.tellario.spark.model.exec.ws.messaging.AppExtensionCustomScript;
import com.tellario.spark.web.client.AppObjectReadResourceClient;
import com.tellario.spark.web.client.AppObjectWriteResourceClient;
import com.tellario.spark.web.client.ApplicationGroupInstanceClient;
import com.tellario.spark.web.client.ApplicationInstanceResourceClient;
import com.tellario.spark.web.client.DAGContextClient;
import com.tellario.spark.web.client.DataTypeResourceClient;
import com.tellario.spark.web.client.LoginResourceClient;
import com.tellario.util.HttpUrlConnectionHelper;
import com.tellario.util.RandomString;
import com.tellario.util.StringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.spark.sql.connector.catalog.Table;
import org.apache.spark.sql.connector.catalog.TableProvider;
import org.apache.spark.sql.connector.expressions.Transform;
import org.apache.spark.sql.sources.DataSourceRegister;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;
import org.apache.spark.sql.util.CaseInsensitiveStringMap;
import org.jetbrains.annotations.NotNull;

public class AppObjectTableProvider implements TableProvider, DataSourceRegister, CustomTableProvider, PushDownSqlGeneratingTableProvider, PushDownSqlWritingTableProvider {
    /**
     * Filled by initTableProvider; getTable expects Spark to hand back this same instance.
     */
    private StructType schema = null;
    private AppObjectDataSourceVO appObjectDataSourceVO = null;
    /**
     * Principal URL rebased to the data type path, carrying an appInstanceId header; shared by the
     * table and every REST client built here.
     */
    private WebBaseUrl webBaseUrl;
    /**
     * Its id feeds the header, the push-down params and the write script, and its application
     * group instance scopes the struct type lookup.
     */
    private ApplicationTypePersistedInstanceSchema currentAppInstance;

    static {
        // Runs once when the class is loaded, ahead of any remote client call made below.
        HttpUrlConnectionHelper.setDefaultHostNameVerifier();
    }

    @Override
    public StructType inferSchema(CaseInsensitiveStringMap options) {
        // Besides the schema, this fills every shared field that getTable later reads.
        initTableProvider(options);
        return schema;
    }

    @Override
    public Table getTable(StructType schema, Transform[] partitioning, Map<String, String> properties) {
        // Compares references, relying on Spark passing back the schema inferSchema returned; it
        // is only checked when assertions are enabled.
        assert this.schema == schema;
        return new AppObjectTable(schema, appObjectDataSourceVO, webBaseUrl);
    }

    @Override
    public String shortName() {
        return "app-object";
    }

    /**
     * Order matters: a principal must exist before name resolution, which reads
     * BasePrincipal.getCurrent().getWebBaseUrl(), and the resolved ids must be in the options
     * before AppObjectDataSourceVO reads them.
     */
    private void initTableProvider(CaseInsensitiveStringMap options) {
        setWebBaseUrlInBasePrincipalIfNotExists(options);

        CaseInsensitiveStringMap modifiedOptions = mapOptionNamesToIdsIfRequired(options);
        // Null means all three ids were supplied, so the options stay as given. Otherwise the
        // originals are copied and the resolved ids are put on top. For example,
        // {structTypeName=Orders, token=…} plus {structTypeId=42, …} keeps the token and adds the
        // ids, replacing any id keys that were passed in.
        if(modifiedOptions != null){
            if(options.equals(modifiedOptions)) {
                options = modifiedOptions;
            }else{
                HashMap<String, String> optionsMutableStringMap = new HashMap<>(options);
                HashMap<String, String> modifiedOptionsMutableStringMap = new HashMap<>(modifiedOptions);
                optionsMutableStringMap.putAll(modifiedOptionsMutableStringMap);
                options = new CaseInsensitiveStringMap(optionsMutableStringMap);
            }
        }
        ApplicationInstanceResourceClient applicationInstanceResourceClient = new ApplicationInstanceResourceClient();
        currentAppInstance = applicationInstanceResourceClient.getCurrentAppInstance(options);

        // With an app instance id of 7, the URL gets the data type base path and the header
        // appInstanceId=7.
        webBaseUrl = BasePrincipal.getCurrent().getWebBaseUrl()
                .createNewWithUpdatedBasePath(WebBaseUrl.DATA_TYPE_BASE_PATH)
                .createNewWithAddedHeader(Map.of("appInstanceId", String.valueOf(currentAppInstance.getId())));

        appObjectDataSourceVO = new AppObjectDataSourceVO(options);

        // The struct type id comes from the options; the lookup is limited to the current
        // instance's application group instance.
        StructTypePersisted structType = DataTypeResourceClient
                .getStructTypePersistedInAGI(appObjectDataSourceVO.getStructTypeId(), currentAppInstance.getApplicationGroupInstance());

        SparkStructType sparkStructType = new SparkStructType(structType, appObjectDataSourceVO.getAppObjectReadWriteMode());
        // The Spark conversion depends on the read/write mode, while getSchema's field filtering
        // depends on the persisted flags.
        schema = getSchema(sparkStructType, structType);
    }

    /**
     * Only acts when no principal is current. An existing principal is kept unchanged, and the
     * token options are then never read. The new principal is mostly empty, and the refreshed URL
     * is stored as one of its properties.
     */
    private void setWebBaseUrlInBasePrincipalIfNotExists(CaseInsensitiveStringMap options){
        if(BasePrincipal.getCurrent() == null){
            ImmutableWebBaseUrl immutableWebBaseUrl = getImmutableWebBaseUrl(options);
            ImmutableWebBaseUrl refreshedWebBaseUrl = LoginResourceClient.refreshAuthToken(immutableWebBaseUrl);
            BasePrincipal.setCurrentPrincipal(new AlphaPrincipal("", "", "", "",
                    null, null, null, null,
                    new MapPrincipalCustomProperties(), null));

            BasePrincipal.getCurrent().setProperty("zsaws.webBaseUrl", refreshedWebBaseUrl);
        }
    }

    @NotNull
    private ImmutableWebBaseUrl getImmutableWebBaseUrl(CaseInsensitiveStringMap options) {
        // Both options are required here, and a blank value throws ValidationException before any
        // decoding.
        String token = options.get("token");
        String sessionString = options.get("sessionString");

        if(StringUtils.isBlank(token)){
            throw new ValidationException("The token must be provided and must not be empty");
        }

        if(StringUtils.isBlank(sessionString)){
            throw new ValidationException("The sessionString must be provided and must not be empty");
        }

        // The token is a Base64-encoded serialised TsCliToken, which supplies the host names and
        // the refresh token used below.
        TsCliToken tsCliToken = SerDeHelper.fromBase64Encoded(token, TsCliToken.class);

        String orgsBaseUri = WebBaseUrl.getOrgsBaseUri(tsCliToken.getHostName(), sessionString);
        // The refresh token travels as a cookie named "refresh"; the header map starts empty.
        Map<String, String> cookiesMap = new HashMap<>();
        cookiesMap.put("refresh", tsCliToken.getRefreshToken());

        ImmutableWebBaseUrl immutableWebBaseUrl = new ImmutableWebBaseUrl(null, orgsBaseUri,
                tsCliToken.getWsHostName(),new HashMap<>(),  cookiesMap);
        return immutableWebBaseUrl;
    }

    /**
     * Returns null when all three id options are non-blank, and the names are then ignored. If any
     * id is missing, all three names become mandatory and their resolved ids replace any ids that
     * were given. Names match exactly and the first match wins; a name with no match throws
     * ValidationException naming it.
     */
    private CaseInsensitiveStringMap mapOptionNamesToIdsIfRequired(CaseInsensitiveStringMap options) {
        String rootDAGContextName = options.get("rootDAGContextName");
        String applicationDataTypeName = options.get("applicationDataTypeName");
        String applicationObjectName = options.get("structTypeName");

        String rootDAGContextId = options.get("rootDAGContextId");
        String applicationDataTypeId = options.get("applicationDataTypeId");
        String applicationObjectId = options.get("structTypeId");

        if(!StringUtils.isBlank(rootDAGContextId) && !StringUtils.isBlank(applicationDataTypeId) && !StringUtils.isBlank(applicationObjectId)){
            return null;
        }

        if(StringUtils.isBlank(rootDAGContextName)){
            throw new ValidationException("The application group name must be provided and must not be null");
        }

        if(StringUtils.isBlank(applicationDataTypeName)){
            throw new ValidationException("The application name must be provided and must not be null");
        }

        if(StringUtils.isBlank(applicationObjectName)){
            throw new ValidationException("The application object name must be provided and must not be null");
        }

        DAGContextClient dagContextClient = new DAGContextClient();
        DAGContext dagContext = dagContextClient.getApplicationGroups().stream()
                .filter(applicationGroup -> applicationGroup.getName().equals(rootDAGContextName))
                .findFirst()
                .orElseThrow(() ->
                        new ValidationException(MessageFormat
                                .format("The application group {0} does not exist", rootDAGContextName)));


        // The matched group's current instance supplies the version tag. Together with the context
        // id, it pins the data type client so both lookups below see that version.
        ApplicationGroupInstanceClient applicationGroupInstanceClient = new ApplicationGroupInstanceClient(BasePrincipal.getCurrent().getWebBaseUrl());
        ApplicationGroupInstance currentApplicationGroupInstance =  applicationGroupInstanceClient.getCurrentApplicationGroupInstance(dagContext.getId());
        DataTypeResourceClient dataTypeClient = new DataTypeResourceClient(new SparkWebVersionedBaseUrl(BasePrincipal.getCurrent().getWebBaseUrl(), dagContext.getId(),
                Long.valueOf(currentApplicationGroupInstance.getVersionTagId())));

        ApplicationTypePersisted application =  dataTypeClient.getAllCurrentApplicationDataTypes().stream()
                .filter(applicationTypePersisted -> applicationTypePersisted.getName().equals(applicationDataTypeName))
                .findFirst()
                .orElseThrow(() ->
                        new ValidationException(MessageFormat
                                .format("The application type {0} does not exist", applicationDataTypeName)));


        // Searched among all data type DTOs for the root, not only those of the application type
        // matched above.
        DataTypeDTO applicationObject = dataTypeClient.getAllCurrentDataTypeDTOListForRoot().stream()
                .filter(dataTypeDTO -> dataTypeDTO.getName().equals(applicationObjectName))
                .findFirst()
                .orElseThrow(() ->
                        new ValidationException(MessageFormat
                                .format("The application object {0} does not exist", applicationObjectName)));

        System.out.printf("%d %d %d%n",  dagContext.getId(), application.getId(), applicationObject.getId()) ;

        return new CaseInsensitiveStringMap(Map.of("rootDAGContextId", String.valueOf(dagContext.getId()),
                "applicationDataTypeId", String.valueOf(application.getId()),
                "structTypeId", String.valueOf(applicationObject.getId())));
    }

    /**
     * For a transactional, complete-snapshot or incremental-snapshot type, the field whose name
     * equals the external id field name is dropped; other types keep every field. Every remaining
     * field is then made nullable, keeping its type and metadata. Example: a transactional type
     * with fields id (non-null), extId and amount, where extId is the external id field, yields id
     * and amount, both nullable.
     */
    private StructType getSchema(SparkStructType sparkStructType, StructTypePersisted structTypePersisted) {
        StructType schema = null;
        if (!structTypePersisted.isTransactional() && !structTypePersisted.isCompleteSnapshot() && !structTypePersisted.isIncrementalSnapshot()) {
            schema = sparkStructType.toDataType();
        } else {
            schema = new StructType(
                    Arrays.stream(sparkStructType.toDataType().fields())
                            .filter(field -> !field.name().equals(structTypePersisted.getExternalIdFieldName()))
                            .toArray(StructField[]::new));
        }

        StructField[] modifiedFieldsAsNullable = Arrays.stream(schema.fields())
                .map(structField ->
                        new StructField(structField.name(),
                                structField.dataType(),
                                true,
                                structField.metadata()))
                .toArray(StructField[]::new);

        return new StructType(modifiedFieldsAsNullable);
    }

    @Override
    public CaseInsensitiveStringMap modifyOptions(Map<String, String> options) {
        // Options are only wrapped, without renaming or adding keys.
        return new CaseInsensitiveStringMap(options);
    }

    @Override
    public Object listObjects(Map<String, String> options) {
        throw new NotImplementedException("");
    }

    @Override
    public boolean canPushDown(DBEngineType dbEngineType) {
        // Only APP_OBJECT_POSTGRES qualifies; any other engine type returns false.
        return dbEngineType == DBEngineType.APP_OBJECT_POSTGRES;
    }

    @Override
    public Map<String, Object> getPushDownParams(DBEngineType dbEngineType) {
        // Holds a single mutable list with the current app instance id under "appInstanceId", the
        // same key getAccessNeededToAppInstanceIds reads; currentAppInstance must already be set.
        HashMap<String, Object> map = new HashMap<>();
        List<Long> appInstanceIdList = new ArrayList<>(Arrays.asList(currentAppInstance.getId()));
        map.put("appInstanceId", appInstanceIdList);

        return map;
    }

    @Override
    public String getSqlTableExpressions(Map<String, String> options) {
        // Re-initialises from these options, so the shared fields now reflect them rather than any
        // earlier inferSchema call. Only READ mode returns server-built SQL; every other mode
        // throws.
        initTableProvider(new CaseInsensitiveStringMap(options));
        switch (appObjectDataSourceVO.getAppObjectReadWriteMode()) {
            case READ:
                return new AppObjectReadResourceClient(webBaseUrl).getStructTypeReadSql(appObjectDataSourceVO.getStructTypeId());

            default:
                throw new ValidationException("The mode " + appObjectDataSourceVO.getAppObjectReadWriteMode().name() + " is not supported");
        }
    }

    @Override
    public boolean canPushDownWrite(DBEngineType dbEngineType) {
        return dbEngineType == DBEngineType.APP_OBJECT_POSTGRES;
    }

    @Override
    public void executePushDown(DBEngineType dbEngineType, Map<String, String> options, String parentSqlTableExpressions,
                                String parentFilterTableName, Map<String, Object> pushDownParams,
                                Consumer<String> agentLogger, BiConsumer<String, Throwable> agentErrorLogger) {

        Random random = new Random(10000000);

        initTableProvider(new CaseInsensitiveStringMap(options));

        // Must follow initialisation because it reads currentAppInstance.
        List<Long> accessNeededToAppInstanceIds = getAccessNeededToAppInstanceIds(pushDownParams);

        // Overrides the mode from the options, because the write VO built below wraps this VO; the
        // schema built during initialisation keeps the mode from the options.
        appObjectDataSourceVO.setAppObjectReadWriteMode(AppObjectDataSourceVO.AppObjectReadWriteMode.WRITE);

        String upsertSql = new AppObjectWriteResourceClient(webBaseUrl).getInsertToStagingTableFromAgentPushDownSql(appObjectDataSourceVO.getStructTypeId());


        // The server SQL holds a placeholder that is replaced by the parent filter table name. The
        // parent expressions then become the CTE list after WITH, so they must be one or more
        // comma-separated "name AS (…)" entries without their own WITH. For example, "f AS (select
        // …)" with table "f" gives "WITH f AS (select …) <upsert reading f>".
        String upsertSqlWithPlaceholderReplaced = upsertSql
                .replace("###table_name_placeholder###", parentFilterTableName);
        String sqlToExecute = String.format("WITH %s %s", parentSqlTableExpressions, upsertSqlWithPlaceholderReplaced);

        AppExtensionCustomScript appExtensionCustomScript = new AppExtensionCustomScript(currentAppInstance.getId(), sqlToExecute, false);

        AppObjectWriteResourceClient appObjectWriteResourceClient = new AppObjectWriteResourceClient(webBaseUrl);

        // The random code becomes the query id, which is reused as the script's operation id. A
        // single partition is declared because the whole write runs as one script.
        AppObjectWriteVO appObjectWriteVO = new AppObjectWriteVO(appObjectDataSourceVO, RandomString.getRandomCode());
        appObjectWriteVO.setNumPartitions(1);

        // The state ids returned by the start calls are stored back so the later commit calls
        // refer to the same write and partition.
        long appObjectWriteStateId = appObjectWriteResourceClient.appObjectWriteStart(appObjectWriteVO);

        appObjectWriteVO.setAppObjectWriteStateId(appObjectWriteStateId);

        AppObjectWritePartitionVO appObjectWritePartitionVO = new AppObjectWritePartitionVO(appObjectWriteVO, random.nextInt(), random.nextLong());

        long appObjectWritePartitionStateId = appObjectWriteResourceClient.appObjectWritePartitionStart(appObjectWritePartitionVO);

        appObjectWritePartitionVO.setAppObjectWritePartitionStateId(appObjectWritePartitionStateId);

        appExtensionCustomScript.setOperationId(appObjectWriteVO.getQueryId());
        appExtensionCustomScript.setAccessNeededToAppInstanceIds(accessNeededToAppInstanceIds);


        AppInstanceSqlExecutor appInstanceSqlExecutor = new AppInstanceSqlExecutor(agentLogger, agentErrorLogger);

        // Runs between the partition start and its commit; an exception here propagates, so none
        // of the commit or validate calls below are made.
        appInstanceSqlExecutor.executeAppExtensionScript(appExtensionCustomScript, webBaseUrl);

        appObjectWriteResourceClient.appObjectWritePartitionCommit(appObjectWritePartitionVO);

        // The write is validated and then committed, only after the partition commit.
        appObjectWriteResourceClient.appObjectWriteValidate(appObjectWriteStateId, appObjectWriteVO);

        appObjectWriteResourceClient.appObjectWriteCommit(appObjectWriteVO.getAppObjectWriteStateId(), appObjectWriteVO);
    }

    @NotNull
    private List<Long> getAccessNeededToAppInstanceIds(Map<String, Object> pushDownParams) {
        Long currentAppInstanceId = currentAppInstance.getId();
        List<Long> accessNeededToAppInstanceIds;

        if (pushDownParams.containsKey("appInstanceId")) {
            Object appInstanceListObject = pushDownParams.get("appInstanceId");

            if (appInstanceListObject instanceof List && !((List) appInstanceListObject).isEmpty() && ((List) appInstanceListObject).get(0) instanceof Long) {
                List<Long> accessNeededToAppInstanceIdsIncludingSelf = (List<Long>) appInstanceListObject;
                accessNeededToAppInstanceIds = accessNeededToAppInstanceIdsIncludingSelf.stream()
                        .filter(appInstanceId -> !appInstanceId.equals(currentAppInstanceId))
                        .collect(Collectors.toUnmodifiableList());
            } else {
                accessNeededToAppInstanceIds = new ArrayList<>();
            }
        } else {
            accessNeededToAppInstanceIds = new ArrayList<>();
        }
        return accessNeededToAppInstanceIds;
    }
}
