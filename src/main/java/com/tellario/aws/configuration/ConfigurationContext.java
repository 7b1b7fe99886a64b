package com.tellario.aws.configuration;

import com.tellario.aws.s3.S3FileHelper;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigRenderOptions;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.text.StrSubstitutor;

public class ConfigurationContext {

    public static final String LOCAL_DEV_PREFIX = "localdev-";

    public static final String LOCAL_TENANT = "localtenant";
    public static final String LOCAL_ENV = "localenv";

    /**
     * These templates resolve through replaceContextVariables, because asMap stores the bucket
     * names under the keys configBucket and artifactBucket.
     */
    public static final String CONFIG_BUCKET_TEMPLATE = "${configBucket}";

    public static final String ARTIFACT_BUCKET_TEMPLATE = "${artifactBucket}";

    public static final String ENV_CONFIG_FILE_NAME = "env.conf";
    public static final String TENANT_CONFIG_FILE_NAME = "tenant.conf";
    public static final String TENANT_APP_CONFIG_FILE_NAME = "tenantApp.conf";
    public static final String APP_CONFIG_FILE_NAME = "appBuild.conf";

    public static final String ENV_CONFIG_FILE_ROOT_TEMPLATE = "config/environments/${environmentCode}";
    public static final String TENANT_CONFIG_FILE_ROOT_TEMPLATE = "config/tenants/${environmentCode}/${tenantCode}";
    public static final String TENANT_APP_CONFIG_FILE_ROOT_TEMPLATE = "config/apps/${environmentCode}/${tenantCode}/${appCode}";
    public static final String APP_CONFIG_FILE_ROOT_TEMPLATE = "config/app-builds/${appCode}";

    /**
     * The placeholder starts with // so that, if it is left unreplaced, HOCON reads it as a
     * comment.
     */
    final static String PLACE_HOLDER_TO_REPLACE = "//``PLACEHOLDER``";

    /**
     * Formats to a HOCON object whose only content is the indented placeholder line: "{\n
     * //``PLACEHOLDER``\n}".
     */
    final static String DEFAULT_ROOT_FILE_CONTENT
            = String.format("{\n"
                            + "  %s\n"
                            + "}",
                            PLACE_HOLDER_TO_REPLACE);

    /**
     * asMap stores each resolved root directory under one of these keys, and getRootPath reads
     * them back from initConfig.
     */
    final static String ENVIRONMENT_CONFIG_ROOT_KEY = "environmentConfigRoot";
    final static String TENANT_CONFIG_ROOT_KEY = "tenantConfigRoot";
    final static String TENANT_APP_CONFIG_ROOT_KEY = "tenantAppConfigRoot";
    final static String APP_CONFIG_ROOT_KEY = "appConfigRoot";

    /**
     * Every field is final and set once in the constructor, so asMap() always rebuilds the same
     * values that initConfig was parsed from.
     */
    private final String appCode;
    private final String tenantCode;
    private final String releaseNumber;
    private final String environmentCode;
    private final String configBucket;
    private final String artifactBucket;

    private final Config initConfig;

    /**
     * Create a configuration context using the bucket for config and artifacts
     */
    public ConfigurationContext(String appCode, String tenantCode, String environmentCode, String configBucket, String artifactBucket) {
        // The release number defaults to the empty string.
        this(appCode, tenantCode, environmentCode, configBucket, artifactBucket, "");
    }

    public ConfigurationContext(String appCode, String tenantCode, String environmentCode, String configBucket) {
        // The artifact bucket is the same as the config bucket, so getRootUrl puts every layer in
        // one bucket.
        this(appCode, tenantCode, environmentCode, configBucket, configBucket, "");
    }

    public ConfigurationContext(String appCode, String tenantCode, String environmentCode, String configBucket, String artifactBucket, String releaseNumber) {
        this.appCode = appCode;
        // configBucket must be assigned before the localdev checks below, because isLocalDev()
        // reads it.
        this.configBucket = configBucket;
        this.artifactBucket = artifactBucket;

        //
        // Defaults for localdev mode.
        //
        if (isLocalDev() && StringUtils.isEmpty(tenantCode)) {
            // This applies only when the config bucket is local and the tenant code is null or
            // empty. Otherwise the given value is kept, even if blank.
            this.tenantCode = LOCAL_TENANT;
        } else {
            this.tenantCode = tenantCode;
        }
        if (isLocalDev() && StringUtils.isEmpty(environmentCode)) {
            // As with the tenant, the environment code falls back to "localenv" only for a local
            // config bucket.
            this.environmentCode = LOCAL_ENV;
        } else {
            this.environmentCode = environmentCode;
        }

        this.releaseNumber = releaseNumber;
        // The Config is parsed once here, and getRootPath reads the root directories from it. The
        // map keys contain no dots, so each becomes a top-level entry.
        this.initConfig = ConfigFactory.parseMap(asMap(this.appCode,
                                                       this.tenantCode,
                                                       this.environmentCode,
                                                       this.configBucket,
                                                       this.artifactBucket,
                                                       this.releaseNumber));
    }

    private static Map<String, String> asMap(String appCode,
                                             String tenantCode,
                                             String environmentCode,
                                             String configBucket,
                                             String artifactBucket,
                                             String releaseNumber) {
        // Order matters: coordinates, buckets and release go in first, and each root template is
        // then resolved against the map as it stands. For example, app "web", tenant "acme" and
        // env "dev" give tenantAppConfigRoot "config/apps/dev/acme/web" and appConfigRoot
        // "config/app-builds/web". A null coordinate leaves its ${...} unresolved in the path.
        Map<String, String> valuesMap = coordinatesAsMap(appCode, tenantCode, environmentCode);

        valuesMap.put("releaseNumber", releaseNumber);
        valuesMap.put("configBucket", configBucket);
        valuesMap.put("artifactBucket", artifactBucket);

        valuesMap.put(ENVIRONMENT_CONFIG_ROOT_KEY, replaceVariablesInStringFromMap(ENV_CONFIG_FILE_ROOT_TEMPLATE, valuesMap));
        valuesMap.put(TENANT_CONFIG_ROOT_KEY, replaceVariablesInStringFromMap(TENANT_CONFIG_FILE_ROOT_TEMPLATE, valuesMap));
        valuesMap.put(TENANT_APP_CONFIG_ROOT_KEY, replaceVariablesInStringFromMap(TENANT_APP_CONFIG_FILE_ROOT_TEMPLATE, valuesMap));
        valuesMap.put(APP_CONFIG_ROOT_KEY, replaceVariablesInStringFromMap(APP_CONFIG_FILE_ROOT_TEMPLATE, valuesMap));

        return valuesMap;
    }

    private static Map<String, String> coordinatesAsMap(String appCode, String tenantCode, String environmentCode) {
        Map<String, String> valuesMap = new HashMap<String, String>();
        valuesMap.put("appCode", appCode);
        valuesMap.put("tenantCode", tenantCode);
        valuesMap.put("environmentCode", environmentCode);
        return valuesMap;
    }

    /**
     * StrSubstitutor replaces each ${name} with the map value. Names that are absent, or mapped to
     * null, are left as written.
     */
    public static String replaceVariablesInStringFromMap(String inStringWithVariables, Map<String, String> fromMap) {
        StrSubstitutor strSubstitutor = new StrSubstitutor(fromMap);
        return strSubstitutor.replace(inStringWithVariables);
    }

    /**
     * @param rootConfType the conf file type to retrieve the default name for
     *
     * @return the default file name of the config
     */
    public static String getRootPathDefaultFileName(RootConfType rootConfType) {
        // A null rootConfType throws NullPointerException at the switch. The default branch only
        // fires for enum constants not listed here.
        switch (rootConfType) {
            case APP_CONFIG:
                return APP_CONFIG_FILE_NAME;
            case TENANT_APP_CONFIG:
                return TENANT_APP_CONFIG_FILE_NAME;
            case ENV_CONFIG:
                return ENV_CONFIG_FILE_NAME;
            case TENANT_CONFIG:
                return TENANT_CONFIG_FILE_NAME;
            default:
                throw new RuntimeException(String.format("The root conf type %s is not supported", rootConfType));
        }
    }

    /**
     * @param rootConfType the conf file type to retrieve the root path template for
     *
     * @return the root path template of the config
     */
    public static String getRootPathTemplate(RootConfType rootConfType) {
        // Returns the unresolved template, e.g. "config/tenants/${environmentCode}/${tenantCode}".
        // Callers must substitute variables themselves.
        switch (rootConfType) {
            case APP_CONFIG:
                return APP_CONFIG_FILE_ROOT_TEMPLATE;
            case TENANT_APP_CONFIG:
                return TENANT_APP_CONFIG_FILE_ROOT_TEMPLATE;
            case ENV_CONFIG:
                return ENV_CONFIG_FILE_ROOT_TEMPLATE;
            case TENANT_CONFIG:
                return TENANT_CONFIG_FILE_ROOT_TEMPLATE;
            default:
                throw new RuntimeException(String.format("The root conf type %s is not supported", rootConfType));
        }
    }

    /**
     * @param rootConfType the conf file type to retrieve the path for
     *
     * @return the fully qualified relative path to the config file.
     */
    public String getRootPath(RootConfType rootConfType) {
        // Each case joins the stored root directory and the file name with "/". For example,
        // TENANT_CONFIG with env "dev" and tenant "acme" gives
        // "config/tenants/dev/acme/tenant.conf".
        switch (rootConfType) {
            case APP_CONFIG:
                return getInitConfig().getString(APP_CONFIG_ROOT_KEY)
                       + "/"
                       + APP_CONFIG_FILE_NAME;
            case TENANT_APP_CONFIG:
                return getInitConfig().getString(TENANT_APP_CONFIG_ROOT_KEY)
                       + "/"
                       + TENANT_APP_CONFIG_FILE_NAME;
            case ENV_CONFIG:
                return getInitConfig().getString(ENVIRONMENT_CONFIG_ROOT_KEY)
                       + "/"
                       + ENV_CONFIG_FILE_NAME;
            case TENANT_CONFIG:
                return getInitConfig().getString(TENANT_CONFIG_ROOT_KEY)
                       + "/"
                       + TENANT_CONFIG_FILE_NAME;
            default:
                throw new RuntimeException(String.format("The root conf type %s is not supported", rootConfType));
        }
    }

    /**
     * Create a fully qualified url for the root config file of the given type.
     * App build configs live in the artifact bucket, all others in the config bucket.
     *
     * @param rootConfType the conf file type to retrieve the url for
     *
     * @return the url for the root config identifier
     */
    public String getRootUrl(RootConfType rootConfType) {
        String configBucketurl = "s3config://"
                                 + getConfigBucket()
                                 + "/";
        String artifactBucketUrl = "s3config://"
                                   + getArtifactBucket()
                                   + "/";

        switch (rootConfType) {
            case APP_CONFIG:
                return artifactBucketUrl + getRootPath(rootConfType);
            case TENANT_APP_CONFIG:
                return configBucketurl + getRootPath(rootConfType);
            case ENV_CONFIG:
                return configBucketurl + getRootPath(rootConfType);
            case TENANT_CONFIG:
                return configBucketurl + getRootPath(rootConfType);
            default:
                throw new RuntimeException(String.format("The root conf type %s is not supported", rootConfType));
        }
    }

    /**
     * Only the config bucket decides local mode; the artifact bucket is never consulted.
     */
    public boolean isLocalDev() {
        return S3FileHelper.isLocalBucket(configBucket);
    }

    /**
     * @return the appCode
     */
    public String getAppCode() {
        return appCode;
    }

    /**
     * @return the tenantCode
     */
    public String getTenantCode() {
        return tenantCode;
    }

    /**
     * @return the environmentCode
     */
    public String getEnvironmentCode() {
        return environmentCode;
    }

    /**
     * @return the releaseNumber
     */
    public String getReleaseNumber() {
        return releaseNumber;
    }

    /**
     * This accessor is package-private; it exposes the Config parsed in the constructor.
     */
    Config getInitConfig() {
        return initConfig;
    }

    /**
     * Returns a new mutable HashMap on each call, so callers may change it without affecting this
     * context.
     */
    public Map<String, String> asMap() {
        return asMap(getAppCode(),
                     getTenantCode(),
                     getEnvironmentCode(),
                     getConfigBucket(),
                     getArtifactBucket(),
                     getReleaseNumber());
    }

    public Map<String, String> coordinatesAsMap() {
        return coordinatesAsMap(getAppCode(), getTenantCode(), getEnvironmentCode());
    }

    /**
     * Holds only the appCode, tenantCode and environmentCode entries, without buckets, release
     * number or root paths.
     */
    public Config coordinatesAsConfig() {
        return ConfigFactory.parseMap(coordinatesAsMap());
    }

    /**
     * Any key from asMap can be used, e.g. "${configBucket}/x" or "${tenantConfigRoot}".
     */
    public String replaceContextVariables(String stringWithVariables) {
        return replaceVariablesInStringFromMap(stringWithVariables, asMap());
    }

    /**
     * @return the configBucket
     */
    public String getConfigBucket() {
        return configBucket;
    }

    /**
     * @return the artifactBucket
     */
    public String getArtifactBucket() {
        return artifactBucket;
    }


    @Override
    public boolean equals(Object object) {
        // The instanceof test also rejects null before the identity check.
        if (!(object instanceof ConfigurationContext)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        ConfigurationContext rhs = (ConfigurationContext) object;
        // All six fields are compared, so contexts that differ only in release number or bucket
        // are unequal. This list must match hashCode.
        return new EqualsBuilder().append(this.appCode, rhs.appCode).append(this.tenantCode, rhs.tenantCode) //NOSONAR
                .append(this.environmentCode, rhs.environmentCode).append(this.configBucket, rhs.configBucket).append(this.artifactBucket, rhs.artifactBucket) //NOSONAR
                .append(this.releaseNumber, rhs.releaseNumber).isEquals();
    }

    @Override
    public int hashCode() {
        // This list hashes the same six fields in the same order as equals, so equal contexts get
        // equal hashes.
        return new HashCodeBuilder(7, 9).append(this.appCode).append(this.tenantCode).append(this.environmentCode)
                .append(this.configBucket).append(this.artifactBucket).append(this.releaseNumber).toHashCode();
    }

    @Override
    public String toString() {
        // Renders only the three coordinates as concise JSON, so two unequal contexts that differ
        // in buckets or release print the same.
        return coordinatesAsConfig().root().render(ConfigRenderOptions.concise());
    }

    public String toCoordinateKey() {
        // For example, app "web", tenant "acme" and env "dev" give "web_acme_dev".
        return replaceContextVariables("${appCode}_${tenantCode}_${environmentCode}");
    }

    /**
     * Each constant has a case in the file-name, template, path and url switches, and each switch
     * throws for any constant it doesn't handle.
     */
    public enum RootConfType {
        APP_CONFIG,
        ENV_CONFIG,
        TENANT_CONFIG,
        TENANT_APP_CONFIG;

    }
}
