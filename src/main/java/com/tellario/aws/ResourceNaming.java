/*
 * Builds and parses hyphen-joined AWS resource names from a set of naming fields.
 * CittaAWSResourceName holds the fields and gives defaults for prefix, availability zone and
 * serial. Its generateName hands the entity to a new GenericNameGeneratorV1, which reads the
 * fields from the entity's map form in a fixed order and joins them with "-". That generator's
 * fromName splits a name in the same order, loads the pieces into a Config and turns that into a
 * new entity. AWSResourceType supplies the short type code that appears in the name and converts
 * it back to the enum.
 */
package com.tellario.aws;

import com.tellario.core.model.BaseCoreEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class ResourceNaming {


    /**
     * Carries the ten name components. Its property names match the component codes in
     * GenericNameGeneratorV1, whose getName reads each one from the map returned by getAsMap under
     * that code.
     */
    public static class CittaAWSResourceName implements BaseCoreEntity {
        @JsonIgnore
        public Map<String, Object> getAsMap(){
            return this.toMap();
        }

        public String getAccountCode() {
            return accountCode;
        }

        public void setAccountCode(String accountCode) {
            this.accountCode = accountCode;
        }

        public String getRegionCode() {
            return regionCode;
        }

        public void setRegionCode(String regionCode) {
            this.regionCode = regionCode;
        }

        public String getAvailabilityZone() {
            return availabilityZone;
        }

        public void setAvailabilityZone(String availabilityZone) {
            this.availabilityZone = availabilityZone;
        }

        public String getEnvironmentCode() {
            return environmentCode;
        }

        public void setEnvironmentCode(String environmentCode) {
            this.environmentCode = environmentCode;
        }

        /**
         * The enum accessors are hidden from JSON so that awsResourceType appears only as its
         * short code, through the String getter and setter below.
         */
        @JsonIgnore
        public AWSResourceType getAwsResourceTypeEnum() {
            return awsResourceType;
        }

        @JsonIgnore
        public void setAwsResourceTypeEnum(AWSResourceType awsResourceType) {
            this.awsResourceType = awsResourceType;
        }

        /**
         * Returns the short code, such as "s3b". It throws NullPointerException when no type is
         * set, including after setAwsResourceType was given an unknown code.
         */
        public String getAwsResourceType(){
            return awsResourceType.getName();
        }

        /**
         * An unknown code maps to null through AWSResourceType.fromName instead of failing here.
         */
        public void setAwsResourceType(String awsResourceType){
            this.awsResourceType = AWSResourceType.fromName(awsResourceType);
        }

        public String getTenantCode() {
            return tenantCode;
        }

        public void setTenantCode(String tenantCode) {
            this.tenantCode = tenantCode;
        }

        public String getAppCode() {
            return appCode;
        }

        public void setAppCode(String appCode) {
            this.appCode = appCode;
        }

        public String getResourceName() {
            return resourceName;
        }

        public void setResourceName(String resourceName) {
            this.resourceName = resourceName;
        }

        public String getSerial() {
            return serial;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        /**
         * namingPrefix, availabilityZone and serial start with defaults, so a name built from the
         * factory methods still has all ten components; the other fields stay null until set.
         */
        private String namingPrefix = "aws";
        private String accountCode;
        private String regionCode;
        private String availabilityZone = "00";
        private String environmentCode;
        private AWSResourceType awsResourceType;
        private String tenantCode;
        private String appCode;
        private String resourceName;
        private String serial = "01";

        public String getNamingPrefix() {
            return namingPrefix;
        }

        public void setNamingPrefix(String namingPrefix) {
            this.namingPrefix = namingPrefix;
        }

        /**
         * Sets every field except the three that have defaults, and tags the entity with the S3
         * code "s3b".
         */
        public static CittaAWSResourceName newS3Name(String resourceName
                                                        , String appCode
                                                        , String tenantCode
                                                        , String environmentCode
                                                        , String accountCode
                                                        , String regionCode){
            CittaAWSResourceName cittaAWSResourceName = new CittaAWSResourceName();
            cittaAWSResourceName.setAwsResourceTypeEnum(AWSResourceType.S3);
            cittaAWSResourceName.setAccountCode(accountCode);
            cittaAWSResourceName.setRegionCode(regionCode);
            cittaAWSResourceName.setEnvironmentCode(environmentCode);
            cittaAWSResourceName.setTenantCode(tenantCode);
            cittaAWSResourceName.setAppCode(appCode);
            cittaAWSResourceName.setResourceName(resourceName);
            return cittaAWSResourceName;
        }
        /**
         * Same as newS3Name, but tags the entity with the API Gateway code "igw".
         */
        public static CittaAWSResourceName newApiGName(String resourceName
                                                        , String appCode
                                                        , String tenantCode
                                                        , String environmentCode
                                                        , String accountCode
                                                        , String regionCode){
            CittaAWSResourceName cittaAWSResourceName = new CittaAWSResourceName();
            cittaAWSResourceName.setAwsResourceTypeEnum(AWSResourceType.APIGateway);
            cittaAWSResourceName.setAccountCode(accountCode);
            cittaAWSResourceName.setRegionCode(regionCode);
            cittaAWSResourceName.setEnvironmentCode(environmentCode);
            cittaAWSResourceName.setTenantCode(tenantCode);
            cittaAWSResourceName.setAppCode(appCode);
            cittaAWSResourceName.setResourceName(resourceName);
            return cittaAWSResourceName;
        }

        /**
         * Creates a new generator on each call; the generator holds no instance state, because its
         * component list and separator are static.
         */
        public String generateName(){
            GenericNameGeneratorV1 genericNamingCreatorV1 = new GenericNameGeneratorV1();
            return genericNamingCreatorV1.getName(this);
        }
    }


    /**
     * Each type has a numeric value and a three-letter code. The code is what appears in generated
     * names, and the two static maps give reverse lookup by either one.
     */
    public enum AWSResourceType {
        S3(1, "s3b")
        ,IAMRole(2, "rol")
        ,IAMPolicy(3, "pol")
        ,APIGateway(4, "igw")
        ;
        private final int value;
        private final String name;

        /**
         * Raw map keyed by the boxed int value, which is why valueOf(int) needs a cast.
         */
        private static Map map = new HashMap<>();
        private static Map<String, AWSResourceType> awsResourceTypeStringMap = new HashMap<>();

        static {
            // Enum static initializers run after all constants are built, so values() is complete
            // here. If two constants shared a value or a code, the map would keep only the later
            // one.
            for (AWSResourceType resourceType : AWSResourceType.values()) {
                map.put(resourceType.value, resourceType);
            }
        }
        static {
            for (AWSResourceType resourceType : AWSResourceType.values()) {
                awsResourceTypeStringMap.put(resourceType.name, resourceType);
            }
        }

        /**
         * Overloads the implicit valueOf(String). It returns null for a value that no constant
         * has: valueOf(4) gives APIGateway and valueOf(5) gives null.
         */
        public static AWSResourceType valueOf(int value) {
            return (AWSResourceType)map.get(value);
        }

        /**
         * Matches the short code exactly and case-sensitively, so "s3b" gives S3, while "S3B" or
         * the constant name "S3" gives null.
         */
        public static AWSResourceType fromName(String name) {
            return awsResourceTypeStringMap.get(name);
        }

        public int getValue() {
            return value;
        }
        public String getName() {
            return name;
        }

        AWSResourceType(int value, String name){
            this.value = value;
            this.name = name;
        }
    }

    /**
     * Declares the two directions of the naming scheme: getName turns an entity into a name, and
     * fromName parses a name back into an entity.
     */
    public static abstract class AWSResourceNameGenerator<T extends CittaAWSResourceName> {
        public abstract String getName(T cittaAWSResourceName);
        public abstract T fromName(String name);
    }

    public static class GenericNameGeneratorV1 extends AWSResourceNameGenerator<CittaAWSResourceName> {
        /**
         * The order of this list sets the order of components in every name and the index mapping
         * that fromName uses, so changing it changes both directions.
         */
        private static List<String> nameComponentCodeList = new ArrayList<>();
        /**
         * The separator is also passed to String.split as a regex; "-" has no special meaning
         * there, so the split happens at each hyphen.
         */
        private static String nameComponentSeparator = "-";
        static {
            nameComponentCodeList.add("namingPrefix");
            nameComponentCodeList.add("accountCode");
            nameComponentCodeList.add("regionCode");
            nameComponentCodeList.add("availabilityZone");
            nameComponentCodeList.add("environmentCode");
            nameComponentCodeList.add("tenantCode");
            nameComponentCodeList.add("appCode");
            nameComponentCodeList.add("awsResourceType");
            nameComponentCodeList.add("resourceName");
            nameComponentCodeList.add("serial");

        }

        @Override
        public String getName(CittaAWSResourceName cittaAWSResourceName) {
            // Looks up each component code in the entity's map view and casts the value to String,
            // so a non-String value would throw ClassCastException. Suppose the map holds each
            // field under its code: prefix "aws", account "acct", region "use1", zone "00",
            // environment "d", tenant "t1", app "app", type S3, resource "logs" and serial "01".
            // The result is then "aws-acct-use1-00-d-t1-app-s3b-logs-01".
            List<String> nameComponents = nameComponentCodeList.stream().map(
                    nameComponent -> {
                        Map<String, Object> cittaAWSResourceNameAsMap = cittaAWSResourceName.getAsMap();
                        String nameInMap = (String)cittaAWSResourceNameAsMap.get(nameComponent);
                        return nameInMap;
                    }
            ).collect(Collectors.toList());
            // A component whose map value is null is joined as the text "null".
            String awsResourceName = String.join(nameComponentSeparator, nameComponents);
            return awsResourceName;
        }

        //splits the name into its components and maps them, in order, onto the resource name fields
        @Override
        public CittaAWSResourceName fromName(String name){
            // Blank input, including input that is only whitespace, is rejected before splitting.
            if(name == null || name.trim().equalsIgnoreCase("")){
                throw new IllegalArgumentException("name cannot be empty or null");
            }
            // split drops trailing empty strings, and a hyphen inside any component produces extra
            // pieces.
            final String[] nameComponents = name.split(nameComponentSeparator);
            List<String> nameComponentList = Arrays.asList(nameComponents);

            // This size check runs only when assertions are enabled. Otherwise, fewer pieces than
            // codes makes get(i) below throw IndexOutOfBoundsException, and pieces past the tenth
            // are ignored. For example, resource "my-logs" yields eleven pieces: "my" goes to
            // resourceName, "logs" goes to serial, and "01" is dropped.
            assert nameComponentList.size() == nameComponentCodeList.size();
            Map<String, String> cittaAWSResourceNameAsMap = new HashMap<>();
            // Pairs the i-th code with the i-th piece in a map keyed by field name; the type piece
            // stays a short code such as "s3b".
            IntStream.range(0, nameComponentCodeList.size()).
                    mapToObj(i -> new String[]{nameComponentCodeList.get(i), nameComponentList.get(i)}).forEach(
                            nameComponentCodePair -> {
                                    cittaAWSResourceNameAsMap.put(nameComponentCodePair[0], nameComponentCodePair[1]);
                            }
                    );
            // The flat map becomes a Config so the entity is built through
            // BaseCoreEntity.fromConfig, the same path main uses for JSON input.
            Config cittaAWSResourceNameAsConfig = ConfigFactory.parseMap(cittaAWSResourceNameAsMap);
            CittaAWSResourceName cittaAWSResourceName = BaseCoreEntity.fromConfig(cittaAWSResourceNameAsConfig, CittaAWSResourceName.class);
            return cittaAWSResourceName;
        }
    }

    /**
     * Round-trip demonstration. It parses JSON into an entity, builds its name and parses the name
     * back. It then prints the parsed entity, the name, and the name rebuilt from the parsed
     * entity, so the two names can be compared.
     */
    public static void main(String[] args){

            String json = "{\n" +
                    "  \"accountCode\": \"a0078\",\n" +
                    "  \"regionCode\": \"use1\",\n" +
                    "  \"environmentCode\": \"d\",\n" +
                    "  \"tenantCode\": \"shrd\",\n" +
                    "  \"appCode\": \"shr\",\n" +
                    "  \"resourceName\": \"icopsqa1\",\n" +
                    "  \"awsResourceType\": \"s3b\"\n" +
                    "}";

            GenericNameGeneratorV1 genericNamingCreatorV1 = new GenericNameGeneratorV1();
            Config config = ConfigFactory.parseString(json);
            CittaAWSResourceName cittaAWSResourceName = BaseCoreEntity.fromConfig(config, ResourceNaming.CittaAWSResourceName.class);
            String name = genericNamingCreatorV1.getName(cittaAWSResourceName);
            CittaAWSResourceName cittaAWSResourceName1 = genericNamingCreatorV1.fromName(name);

        System.out.println(cittaAWSResourceName1.toJson());
            System.out.println(name);
            System.out.println(genericNamingCreatorV1.getName(cittaAWSResourceName1));


    }

}
