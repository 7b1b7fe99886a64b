/*
 * Lists every kind of data type with a fixed integer code, the persisted class behind it and
 * whether it is atomic, and looks kinds up by code or by class. Two static maps, built once when
 * the enum loads, index the constants by code and by backing class. Lookup by class climbs the
 * superclass chain, so a subclass of a mapped class resolves to that kind. Helper predicates group
 * the audit, deleted, ID, lookup and boolean kinds.
 */
package com.tellario.spark.model.datatype.persisted;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public enum DataTypeEnum {

    /**
     * The three-argument form marks STRUCT, ARRAY, MAP, LOOKUP and APPLICATION non-atomic; the
     * other constants use the two-argument constructor, which makes them atomic.
     */
    STRUCT(1, StructTypePersisted.class, false),
    ARRAY(2, ArrayTypePersisted.class, false),
    MAP(3, MapTypePersisted.class, false),

    LONG(4, AtomicDataTypePersisted.LongTypePersisted.class),
    INTEGER(5, AtomicDataTypePersisted.IntegerTypePersisted.class),
    STRING(6, AtomicDataTypePersisted.StringTypePersisted.class),
    DATE(7, AtomicDataTypePersisted.DateTypePersisted.class),
    TIMESTAMP(8, AtomicDataTypePersisted.TimeStampTypePersisted.class),
    SHORT(9, AtomicDataTypePersisted.ShortTypePersisted.class),
    BYTE(10, AtomicDataTypePersisted.ByteTypePersisted.class),
    DOUBLE(11, AtomicDataTypePersisted.DoubleTypePersisted.class),
    FLOAT(12, AtomicDataTypePersisted.FloatTypePersisted.class),
    BOOLEAN(13, AtomicDataTypePersisted.BooleanTypePersisted.class),
    /**
     * Codes are not contiguous: 14 and 15 have no constant, so looking them up yields null.
     */
    SPARK_NULL(16, AtomicDataTypePersisted.NullTypePersisted.class),
    LOOKUP(17, StructLookUpTypePersisted.class, false),
    APPLICATION(18, ApplicationTypePersisted.class, false),
    AUTONUMBER(19, AtomicDataTypePersisted.AutoNumberTypePersisted.class),
    ID(20, AtomicDataTypePersisted.IDTypePersisted.class),
    DECIMAL(21, AtomicDataTypePersisted.DecimalTypePersisted.class),
    EXTERNAL_ID(22, AtomicDataTypePersisted.ExternalIDTypePersisted.class),
    IS_DELETED(23, AtomicDataTypePersisted.IsDeletedPersisted.class),
    MODIFIED_BY(24, AtomicDataTypePersisted.ModifiedByPersisted.class),
    CREATED_BY(25, AtomicDataTypePersisted.CreatedByPersisted.class),
    MODIFIED_ON(26, AtomicDataTypePersisted.ModifiedOnPersisted.class),
    CREATED_ON(27, AtomicDataTypePersisted.CreatedOnPersisted.class);


    /**
     * True for the four audit kinds plus IS_DELETED.
     */
    public boolean isAuditOrIsDeleteField() {
        return isAuditField() || this.equals(IS_DELETED);
    }

    public boolean isAuditField() {
        return this.equals(MODIFIED_ON)
                || this.equals(MODIFIED_BY)
                || this.equals(CREATED_BY)
                || this.equals(CREATED_ON);
    }

    /**
     * Keyed by the integer code. Codes must stay unique, since toMap throws IllegalStateException
     * on a duplicate key and the enum would then fail to initialise.
     */
    private static final Map<Integer, DataTypeEnum> map = Arrays.stream(values())
            .collect(Collectors.toMap(dataTypeEnum -> dataTypeEnum.value,
                    dataTypeEnum -> dataTypeEnum));

    /**
     * Built from map's values, so it must stay declared after map, because static fields
     * initialise in textual order. Backing classes must be distinct for the same toMap reason.
     */
    private static final Map<Class<? extends DataTypePersisted>, DataTypeEnum> classToEnumMap = map.values()
            .stream()
            .collect(Collectors.toMap(dataTypeEnum -> dataTypeEnum.backingClazz,
                    dataTypeEnum -> dataTypeEnum));

    static {
        for (DataTypeEnum dataTypeEnum : DataTypeEnum.values()) {
            map.put(dataTypeEnum.value, dataTypeEnum);
        }
    }

    /**
     * Returns null for any code without a constant, e.g. 14, 15 or 99.
     */
    public static DataTypeEnum valueOf(int dataTypeEnumId) {
        return map.get(dataTypeEnumId);
    }

    /**
     * Starts at the given class and climbs getSuperclass until a mapped class is found, so a class
     * extending StructTypePersisted with no entry of its own resolves to STRUCT. If the chain
     * reaches null past Object, it throws IllegalStateException.
     */
    public static DataTypeEnum valueOf(Class<? extends DataTypePersisted> backingClazz) {
        Class<?> classToFind = backingClazz;
        while (!classToEnumMap.containsKey(classToFind) && classToFind != null) {
            classToFind = classToFind.getSuperclass();
        }
        if (classToFind == null)
            throw new IllegalStateException(
                    String.format("Class %s or any of its super class is not mapped to a enum in DataTypeEnum.java",
                            backingClazz.getName()));
        return classToEnumMap.get(classToFind);
    }

    public Class<? extends DataTypePersisted> getBackingClazz() {
        return backingClazz;
    }

    public int getValue() {
        return value;
    }

    public boolean isAtomic() {
        return isAtomic;
    }

    private final int value;
    private final Class<? extends DataTypePersisted> backingClazz;
    private final boolean isAtomic;

    public boolean isID() {
        return this == DataTypeEnum.ID;
    }

    public boolean isLookUp() {
        return this == DataTypeEnum.LOOKUP;
    }

    /**
     * IS_DELETED counts as boolean as well as BOOLEAN.
     */
    public boolean isBoolean() {
        return this == DataTypeEnum.BOOLEAN || this == DataTypeEnum.IS_DELETED;
    }

    /**
     * Finds the largest code in map, 27 with the constants above, and returns false for anything
     * larger before the int cast. Otherwise 4 gives LONG, true; 1 gives STRUCT, false; 14 finds no
     * constant, false.
     */
    public static boolean isAtomic(long value) {
        Optional<Integer> optionalInteger = map.keySet()
                .stream()
                .max(Integer::compare);
        if (!optionalInteger.isPresent()) {
            throw new IllegalStateException("Problem with initialization of the enum.");
        }
        if (value > optionalInteger.get())
            return false;
        DataTypeEnum dataTypeEnum = valueOf((int) value);
        return dataTypeEnum != null && dataTypeEnum.isAtomic();
    }

    /**
     * Atomic constants use this shorter form, which delegates with isAtomic true.
     */
    DataTypeEnum(int value, Class<? extends DataTypePersisted> clazz) {
        this(value, clazz, true);
    }

    DataTypeEnum(int value, Class<? extends DataTypePersisted> clazz, boolean isAtomic) {
        this.value = value;
        this.backingClazz = clazz;
        this.isAtomic = isAtomic;
    }

    // Prints the insert script to stdout
    public static void main(String[] args) {
        // Each entry becomes a tuple such as ('4', 'LONG'), and the tuples are joined with a comma
        // and newline, in the map's iteration order.
        String insertScript = map.entrySet().stream()
                .map(integerDataTypeEnumEntry -> String.format("('%s', '%s')", integerDataTypeEnumEntry.getKey(),
                        integerDataTypeEnumEntry.getValue().name()))
                .collect(Collectors.joining(",\n"));
        System.out.println(insertScript);
    }

    /**
     * Returns an immutable two-element list, EXTERNAL_ID then ID, so callers cannot add to or
     * remove from it.
     */
    public static List<DataTypeEnum> getIDDataTypeEnums() {
        return List.of(DataTypeEnum.EXTERNAL_ID, DataTypeEnum.ID);
    }
}
