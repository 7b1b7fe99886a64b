/*
 * Replaces placeholders of the form {$.path} in strings with values read from the pipeline
 * configuration, which is rendered as JSON. A static block installs global JsonPath defaults
 * backed by Jackson with no options. The parsed document is cached per filter-resolution key, and
 * each match becomes replacement text chosen by the value's type, or stays as the original
 * placeholder. The static getUnresolvedPaths helpers list the placeholders found in a string or in
 * each value of a map.
 */
package cloud.prirolix.spark.launcher.config;

import cloud.prirolix.spark.launcher.LauncherBasePrincipalHelper;

import com.tellario.core.model.SerDeHelper;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.PathNotFoundException;
import com.jayway.jsonpath.spi.json.JacksonJsonProvider;
import com.jayway.jsonpath.spi.json.JsonProvider;
import com.jayway.jsonpath.spi.mapper.JacksonMappingProvider;
import com.jayway.jsonpath.spi.mapper.MappingProvider;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigRenderOptions;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class JaywayJsonPathResolver implements JsonPathResolver {
    /**
     * Matches '{$.' up to the nearest '}'. Group 1 is the path without braces, so 'a {$.x.y} b'
     * yields '$.x.y'.
     */
    private static final Pattern pattern = Pattern.compile("\\{(\\$\\..*?)}");

    static {
        // These defaults apply to all JsonPath use in the JVM once this class loads. With no
        // options set, reading an absent path throws PathNotFoundException, which
        // getResolvedVariable relies on.
        Configuration
                .setDefaults(new Configuration.Defaults() {
                    private final JsonProvider jsonProvider = new JacksonJsonProvider();
                    private final MappingProvider mappingProvider = new JacksonMappingProvider();

                    @Override
                    public JsonProvider jsonProvider() {
                        return jsonProvider;
                    }

                    @Override
                    public MappingProvider mappingProvider() {
                        return mappingProvider;
                    }

                    @Override
                    public Set<Option> options() {
                        return EnumSet.noneOf(Option.class);
                    }
                });
    }

    /**
     * Holds at most 1000 parsed documents and drops each after 10 minutes without access. Config
     * changes under the same key appear only after that entry is evicted.
     */
    private static final Cache<String, Object> parsedJsonDocumentOperationsKey;

    static {
        parsedJsonDocumentOperationsKey = CacheBuilder
                .newBuilder()
                .maximumSize(1000L)
                .expireAfterAccess(10L, TimeUnit.MINUTES)
                .build();
    }

    @Override
    public String resolveJsonPaths(String candidateStringWithEmbeddedJsonPaths) {
        Matcher matcher = pattern.matcher(candidateStringWithEmbeddedJsonPaths);
        // The document is parsed once per key and reused for every placeholder in this call and in
        // later calls with the same key.
        Object document = parsedJsonDocumentOperationsKey.asMap().computeIfAbsent(LauncherBasePrincipalHelper
                .getCurrentFilterResolutionKey(), operationsKey -> JaywayJsonPathResolver.getParsedConfigJsonDocument());
        // Example: with pipeline conf {x:{y:'v'}}, 'a {$.x.y} b' becomes 'a v b', while a path
        // absent from the config leaves '{$.q}' as it was.
        return matcher.replaceAll(matchResult -> getResolvedVariable(document, matchResult));
    }

    // The result is used as a regex replacement, so text values are quoted
    private static String getResolvedVariable(Object document, MatchResult matchResult) {
        String jsonPath = matchResult.group(1);
        // The original placeholder text, escaped so that returning it puts the placeholder back
        // unchanged.
        String jsonPathQuoted = Matcher.quoteReplacement(matchResult.group());
        try {
            Object resolvedVariableJsonObject = JsonPath.read(document, jsonPath);
            // Escaping is needed because replaceAll would otherwise treat '$' and '\' in the value
            // as group references and escapes.
            if (resolvedVariableJsonObject instanceof String) {
                return Matcher.quoteReplacement((String) resolvedVariableJsonObject);
            }
            if (resolvedVariableJsonObject instanceof Boolean) {
                return String.valueOf(resolvedVariableJsonObject);
            }
            if (resolvedVariableJsonObject instanceof Long) {
                return String.valueOf(resolvedVariableJsonObject);
            }
            if (resolvedVariableJsonObject instanceof List) {
                List resolvedVariableList = (List) resolvedVariableJsonObject;
                // For a list, only the first element is used, and only if it is a String, Integer or Long;
                // an empty list or any other type leaves the placeholder.
                if (resolvedVariableList.size() == 0) {
                    return jsonPathQuoted;
                }
                if (resolvedVariableList.get(0) instanceof String) {
                    return Matcher.quoteReplacement((String) resolvedVariableList.get(0));
                } else if (resolvedVariableList.get(0) instanceof Long || resolvedVariableList.get(0) instanceof Integer) {
                    return String.valueOf(resolvedVariableList.get(0));
                } else {
                    return jsonPathQuoted;
                }
            }
            // Any other value, such as a map, a Double or a top-level Integer, is serialised by
            // SerDeHelper and escaped.
            return Matcher.quoteReplacement(SerDeHelper.writeValueAsString(resolvedVariableJsonObject));
        } catch (PathNotFoundException pathNotFoundException) {
            return jsonPathQuoted;
        }
    }

    private static Object getParsedConfigJsonDocument() {
        final Config config = SparkCoreConfigurationManager.getPipelineConf();
        // Rendered as concise JSON without comments so the Jackson provider can parse it into maps
        // and lists.
        String configJson = config.root().render(ConfigRenderOptions.concise().setJson(true).setComments(false));
        return Configuration.defaultConfiguration().jsonProvider().parse(configJson);
    }

    /**
     * Collects each distinct placeholder, braces included, so '{$.a} {$.a}' gives one entry. It
     * does not check whether the config resolves them.
     */
    public static Set<String> getUnresolvedPaths(String candidateStringWithEmbeddedJsonPaths) {
        Matcher matcher = pattern.matcher(candidateStringWithEmbeddedJsonPaths);
        HashSet<String> pathsNotFound = new HashSet<>();
        while (matcher.find()) {
            String jsonPath = matcher.group();
            pathsNotFound.add(jsonPath);
        }
        return pathsNotFound;
    }

    /**
     * Maps each option key to the placeholders in its value; a key whose value has none gets an
     * empty set.
     */
    public static Map<String, Set<String>> getUnresolvedPaths(Map<String, String> optionsMap) {
        return optionsMap
                .entrySet()
                .stream()
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        entry -> JaywayJsonPathResolver.getUnresolvedPaths(entry.getValue())
                ));
    }

    public static void main(String[] args) {
        JaywayJsonPathResolver jsonPathProviderTestHarness = new JaywayJsonPathResolver();
        JaywayJsonPathResolver.getUnresolvedPaths("ignore {$.variableKey1} ignore {$.variableKey2} ignore {$.variableKey2}");

    }
}
