package com.tellario.util;

public class ArrayUtils {

    /**
     * A copy without the element at index.
     */
    public static String[] remove(String[] array, int index) {
        return org.apache.commons.lang3.ArrayUtils.remove(array, index);
    }

    /**
     * A copy with value inserted at index, shifting the later elements right.
     */
    public static String[] add(String[] array, int index, String value) {
        return org.apache.commons.lang3.ArrayUtils.insert(index, array, value);
    }
}
