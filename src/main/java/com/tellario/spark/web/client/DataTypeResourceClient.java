/*
 * Client for the data-type service: creating, patching and deleting struct and application types,
 * committing changes, and reading the current types for a root context.
 * getAllCurrentDataTypesForRoot makes three GET requests, for type DTOs, struct fields and
 * application-to-struct mappings, and joins them into one DataTypePersistedCollection. The static
 * helpers resolve the struct type an app object reads or writes. They open a short-lived client
 * bound to the current principal's application group instance, its root DAG context and its
 * deployed version, then look the id up in that full collection. getAppObjectWritePartUrl only
 * builds a URI.
 */
package com.tellario.spark.web.client;

import com.tellario.core.model.SparkWebVersionedBaseUrl;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.context.versioning.CommitPacketVO;
import com.tellario.core.model.identity.BasePrincipal;
import com.tellario.core.model.identity.BasePrincipalHelper;
import com.tellario.spark.model.datatype.ApplicationGroupInstance;
import com.tellario.spark.model.datatype.persisted.ApplicationStructMapping;
import com.tellario.spark.model.datatype.persisted.ApplicationTypePersisted;
import com.tellario.spark.model.datatype.persisted.DataTypeDTO;
import com.tellario.spark.model.datatype.persisted.DataTypePersisted;
import com.tellario.spark.model.datatype.persisted.DataTypePersistedIterable;
import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedCollection;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectDataSourceVO;

import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang3.NotImplementedException;

public class DataTypeResourceClient extends WebClient {

    /**
     * Uses DATA_TYPE_BASE_PATH alone; the other constructors rebase a given WebBaseUrl onto it.
     */
    public DataTypeResourceClient() {
        super(WebBaseUrl.DATA_TYPE_BASE_PATH);
    }

    public DataTypeResourceClient(WebBaseUrl webBaseUrl) {
        // Defaults to using the proxy.
        this(webBaseUrl, true);
    }

    public DataTypeResourceClient(WebBaseUrl webBaseUrl, boolean useProxy) {
        super(webBaseUrl.createNewWithUpdatedBasePath(WebBaseUrl.DATA_TYPE_BASE_PATH), useProxy, false);
    }

    public Long createStructType(StructTypePersisted structTypePersisted) {
        String url = "/data-type/struct";
        return postUrl(url, structTypePersisted, Long.class).getOutput();
    }

    public Long createApplicationType(ApplicationTypePersisted applicationTypePersisted) {
        String url = "/data-type/application";
        return postUrl(url, applicationTypePersisted, Long.class).getOutput();
    }

    public Long updateApplicationType(ApplicationTypePersisted applicationTypePersisted, Boolean mergeAppExtChangeLogFile, Boolean mergeExistingStructMappings) {
        String url = "/data-type/application/patch";
        // displayContextId is taken from the payload, so a null id makes longValue() throw
        // NullPointerException before any request is sent. Both merge flags go in the same query.
        MultivaluedMap<String, String> queryParams = new com.tellario.ws.rs.client.WebClient.QueryParamBuilder()
                .withParam("displayContextId", applicationTypePersisted.getDisplayContextId().longValue())
                .withParam("mergeAppExtChangeLogFile", mergeAppExtChangeLogFile)
                .withParam("mergeExistingStructMappings", mergeExistingStructMappings)
                .getQueryParams();
        return postUrl(url, applicationTypePersisted, Long.class, null, queryParams).getOutput();
    }

    /**
     * Returns all the DataType for the loaded context.
     *
     * @return DataTypePersistedCollection
     */
    public DataTypePersistedCollection<DataTypePersisted> getAllCurrentDataTypesForRoot() {
        // The three lists come from separate requests, so each call of this method costs three
        // round trips. The struct field and mapping lists are fetched without parameters.
        List<DataTypeDTO> allCurrentDataTypesForRoot = getAllCurrentDataTypeDTOListForRoot();
        List<StructFieldPersisted> allCurrentStructFields = getAllCurrentStructFields();
        List<ApplicationStructMapping> allCurrentApplicationStructMappings = getAllCurrentApplicationStructMappings();
        // DataTypePersistedIterable receives the DTOs together with their fields and mappings. The
        // collection wraps it and is what callers query, as getStructTypePersistedInAGI does with
        // getById.
        DataTypePersistedIterable dataTypes = new DataTypePersistedIterable(allCurrentDataTypesForRoot, allCurrentStructFields, allCurrentApplicationStructMappings);
        DataTypePersistedCollection res = new DataTypePersistedCollection(dataTypes);
        return res;
    }

    public List<DataTypeDTO> getAllCurrentDataTypeDTOListForRoot() {
        String url = "/data-type/all-current";
        return getGenericUrl(url, new GenericType<List<DataTypeDTO>>() {
        }).getOutput();
    }

    public List<ApplicationStructMapping> getAllCurrentApplicationStructMappings() {
        String url = "/data-type/current-app-structs";
        return getGenericUrl(url, new GenericType<List<ApplicationStructMapping>>() {
        }).getOutput();
    }

    /**
     * Returns all the current ApplicationDataType
     * @return List&lt;ApplicationTypePersisted&gt;
     */
    public List<ApplicationTypePersisted> getAllCurrentApplicationDataTypes(Long applicationDataTypeId) {
        String url = "/data-type/current-app-data-types";
        // A null id falls back to the unfiltered overload; otherwise the id is sent as the
        // applicationDataTypeId query parameter on the same path.
        if (applicationDataTypeId == null) {
            return getAllCurrentApplicationDataTypes();
        }
        return getGenericUrl(url, new GenericType<List<ApplicationTypePersisted>>() {
                    },
                null,
                getSingleQueryParam("applicationDataTypeId", applicationDataTypeId.longValue())
        ).getOutput();
    }

    public List<ApplicationTypePersisted> getAllCurrentApplicationDataTypes() {
        String url = "/data-type/current-app-data-types";
        return getGenericUrl(url, new GenericType<List<ApplicationTypePersisted>>() {
        }).getOutput();
    }

    public List<StructFieldPersisted> getAllCurrentStructFields() {
        String url = "/data-type/current-struct-fields";
        return getGenericUrl(url, new GenericType<List<StructFieldPersisted>>() {
        }).getOutput();
    }

    public long createStructTypeInternal(StructTypePersisted structTypePersisted) {
        String url = "/data-type/struct/internal";
        // The internal create sends the payload's displayContextId as a query parameter; a null id
        // throws NullPointerException before the request.
        return postUrl(url,
                structTypePersisted,
                Long.class,
                null,
                getSingleQueryParam("displayContextId", structTypePersisted.getDisplayContextId().longValue()))
                .getOutput();
    }

    public long createApplicationTypeInternal(ApplicationTypePersisted applicationTypePersisted) {
        String url = "/data-type/application/internal";
        return postUrl(url,
                applicationTypePersisted,
                Long.class,
                null,
                getSingleQueryParam("displayContextId", applicationTypePersisted.getDisplayContextId().longValue()))
                .getOutput();
    }

    public int deleteDataTypeInternal(DataTypeDTO dataTypeDTO) {
        String url = "/data-type/{data-type-id}/internal";
        // The DTO's id fills the {data-type-id} path segment, and its displayContextId is sent as
        // a query parameter on the DELETE.
        return deleteUrl(url,
                Integer.class,
                getSinglePathParam("data-type-id", dataTypeDTO.getId()),
                getSingleQueryParam("displayContextId", dataTypeDTO.getDisplayContextId()))
                .getOutput();
    }

    /**
     * Posts the commit packet to the data-type service and returns its Integer reply.
     * DAGContextClient and DAGResourceClient post the same packet type to their own commit paths.
     */
    public int commit(CommitPacketVO commitPacketVO) {
        String url = "/data-type/commit";
        return postUrl(url, commitPacketVO, Integer.class).getOutput();
    }

    public static StructTypePersisted getStructTypeBeingReadOrWritten(AppObjectDataSourceVO appObjectDataSourceVO) {
        // READ and WRITE both fall through to the same lookup by struct type id. Any other mode
        // throws NotImplementedException naming the mode, and a null mode makes the switch throw
        // NullPointerException.
        switch (appObjectDataSourceVO.getAppObjectReadWriteMode()) {
            case WRITE:
            case READ:
                return getStructTypeBeingRead(appObjectDataSourceVO);
            default:
                String message = String.format("%s mode not supported while reading or writing a object",
                        appObjectDataSourceVO.getAppObjectReadWriteMode().getStringValue());
                throw new NotImplementedException(message);
        }
    }

    private static StructTypePersisted getStructTypeBeingRead(AppObjectDataSourceVO appObjectDataSourceVO) {
        Long structTypeId = appObjectDataSourceVO.getStructTypeId();
        return DataTypeResourceClient.getCurrentStructTypePersisted(structTypeId);
    }

    /**
     * Returns the current/active DataVersion StructTypePersisted for the given id.
     */
    public static StructTypePersisted getCurrentStructTypePersisted(Long structTypeId) {
        // The current application group instance comes from BasePrincipalHelper. The cast throws
        // ClassCastException if it is not an ApplicationGroupInstance.
        ApplicationGroupInstance applicationGroupInstance = ((ApplicationGroupInstance) BasePrincipalHelper.getCurrentApplicationGroupInstance());
        return getStructTypePersistedInAGI(structTypeId, applicationGroupInstance);
    }

    public static StructTypePersisted getStructTypePersistedInAGI(Long structTypeId,
                                                                  ApplicationGroupInstance applicationGroupInstance) {
        // The versioned base URL combines the current principal's web base URL with the instance's
        // root DAG context id and deployed version id.
        SparkWebVersionedBaseUrl sparkWebVersionedBaseUrl = new SparkWebVersionedBaseUrl(BasePrincipal.getCurrent().getWebBaseUrl(),
                applicationGroupInstance.getRootDAGContextId(),
                null,
                applicationGroupInstance.getDeployedVersionId());
        // try-with-resources closes this short-lived client after the lookup, including when the
        // lookup or the cast throws.
        try (DataTypeResourceClient dataTypeResourceClient = new DataTypeResourceClient(sparkWebVersionedBaseUrl)) {
            // Fetches the entire current type collection, in three requests, to resolve a single
            // id.
            DataTypePersistedCollection<DataTypePersisted> allCurrentDataTypesForRoot = dataTypeResourceClient.getAllCurrentDataTypesForRoot();
            DataTypePersisted dataType = allCurrentDataTypesForRoot.getById(structTypeId).get();
            // The cast throws ClassCastException when the id names a type that is not a
            // StructTypePersisted.
            return (StructTypePersisted) dataType;
        }
    }

    /**
     * Builds the URI of the write-part endpoint for the given appObjectWritePartitionStateId.
     */
    public URI getAppObjectWritePartUrl(long appObjectWritePartitionStateId) {
        String url = "/app-api/app-object/write/part/{appObjectWritePartitionStateId}";
        // The template value is filled into the path; for example, id 17 yields
        // /app-api/app-object/write/part/17 under this client's base URL.
        Map<String, Object> templateValues = com.tellario.ws.rs.client.WebClient.PathTemplateBuilder.newBuilder()
                .withTemplateValue("appObjectWritePartitionStateId", appObjectWritePartitionStateId)
                .getTemplateValues();
        WebTarget webTarget = this.getWebTarget(url, templateValues, null);
        // Only the URI is returned; no request is made here.
        return webTarget.getUri();
    }

    public List<Long> getCurrentHtml5WebComponentsReferenced() {
        String url = "/data-type/referenced-html5-web-components";
        return getGenericUrl(url, new GenericType<List<Long>>() {}).getOutput();
    }
}
