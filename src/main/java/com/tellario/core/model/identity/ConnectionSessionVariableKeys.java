/*
 * Collects the session-variable names declared as public static final String constants into a map
 * of default values. Once, at class initialisation, it then derives one SQL query that reads all
 * of those variables from the current database session. The map is built by reflection, so a new
 * constant is picked up automatically. The static block must stay after the map initialiser,
 * because it reads the map's key set.
 */
package com.tellario.core.model.identity;

import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class ConnectionSessionVariableKeys {

    public static String getGetAllCurrentSessionVariableValuesSql() {
        return GET_ALL_CURRENT_SESSION_VARIABLE_VALUES_SQL;
    }

    /**
     * Do not change this!!
     * Add your new variables in the section below.
     * If you want the value to be false by default, name your variable such that it startsWith IS_.
     */
    public static final Map<String, String> ALL_CONNECTION_SESSION_VARIABLE_KEYS_WITH_DEFAULT_VALUES =
            Arrays.stream(ConnectionSessionVariableKeys.class.getFields())
                    .filter(field -> {
                        // getFields returns only public fields, and the modifier and type checks
                        // keep just the String constants, so the Map field and the private SQL
                        // field are skipped.
                        int modifiers = field.getModifiers();
                        if(!(field.getType() == String.class)) return false;
                        return Modifier.isFinal(modifiers) && Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers);
                    })
            .map(field -> {
                        // Names starting with IS_ default to "0" and all others to "-12345". For
                        // example, IS_SUPER_ADMIN_KEY maps "dagp.user.is_super_admin" to "0", and
                        // CURRENT_USER_ID_KEY maps "dagp.user.currentUserId" to "-12345". If two
                        // constants share a value, toUnmodifiableMap throws and class
                        // initialisation fails.
                        try {
                            if(field.getName().startsWith("IS_"))
                                return Pair.of((String) field.get(null), "0");
                            else
                                return Pair.of((String) field.get(null), "-12345");
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }
                    }).collect(Collectors.toUnmodifiableMap(Pair::getKey, Pair::getValue));

    static private final String  GET_ALL_CURRENT_SESSION_VARIABLE_VALUES_SQL;
    /**
     * These are compile-time constants, so their values can already be read through reflection
     * when the map initialiser above runs.
     */
    public static  final String CURRENT_USER_ID_KEY = "dagp.user.currentUserId";
    public static final String INSTANCE_ID_KEY = "dagp.instance_id";
    public static final String CURRENT_VERSION_KEY = "dagp.user.currentversion";
    public static final String CURRENT_ROOT_DAG_CONTEXT = "dagp.user.currentdagcontext";
    public static final String TENANT_ID_KEY = "dagp.tenant_id";
    public static final String CONSUMER_APP_ID = "dagp.consumer_app_id";
    public static final String TENANT_DOMAIN_KEY =  "dagp.tenant_domain";
    public static final String IS_SUPER_ADMIN_KEY = "dagp.user.is_super_admin";
    public static final String IS_TENANT_ADMIN_KEY = "dagp.user.is_tenant_admin";
    public static final String IS_INSTANCE_ADMIN_KEY = "dagp.user.is_instance_admin";
    public static final String CURRENT_SWLH_ID_KEY = "dagp.swlh_id";

    public static final String CURRENT_VERSION_TAG_KEY = "dagp.user.currentversiontag";
    public static final String CURRENT_APP_INSTANCE = "dagp.application_instance";
    public static final String CURRENT_APPLICATION_GROUP_INSTANCE = "dagp.application_group_instance";

    public static final String GRAPH_QL_OP_TYPE = "graphqlOpType";
    public static final String GENERATE_GRAPHQL_CACHE = "generateGraphQlCache";
    public static final String BITEMPORAL_PROPS = "app.object_bitemporal_props";
    public static final String CURRENTLY_EXECUTING_JOB_ID = "app.job_currently_executing";
    public static final String BULK_OPERATION_ID_SESSION_KEY = "app.bulk_operation_id";

    static {
        // one select per session variable, combined with union all
        final String sqlTemplateToGetSettingValue = "select ''{0}'' as setting_key, current_setting(''{1}'', ''t'') as setting_value\n";
        // MessageFormat turns each doubled quote into a single one, so the key dagp.tenant_id
        // yields select 'dagp.tenant_id' as setting_key, current_setting('dagp.tenant_id', 't') as
        // setting_value. The 't' makes PostgreSQL return null for an unset variable instead of
        // raising an error. Row order follows the unmodifiable map's key set, which is not fixed.
        GET_ALL_CURRENT_SESSION_VARIABLE_VALUES_SQL = ALL_CONNECTION_SESSION_VARIABLE_KEYS_WITH_DEFAULT_VALUES.keySet()
                .stream()
                .map(s -> MessageFormat.format(sqlTemplateToGetSettingValue, s, s))
                .collect(Collectors.joining("union all\n"));
    }
}
