/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.tellario.util;

public class Test {
}
