package com.amazonaws.thirdparty.com.fasterxml.jackson.databind.util;

/**
 * Simple enumerated type consisting of values of three kinds of read/write access
 * patterns we care about for "special" properties (but not general POJO properties).
 * Functionality such as Unwrapped may use read access pattern to determine whether just
 * a single instance using default constructor (for constant pattern) can be used; or
 * whether separate instance is needed for each write access.
 */
public enum AccessPattern {
    /**
     * Indicator used to denote case where access always returns
     * {@code null}.
     */
    ALWAYS_NULL,

    /**
     * Indicator used when a single instance (constant across all deserialization
     * cycles) can be used to construct values (or, when setting values, just
     * maintains some state.)
     */
    CONSTANT,

    /**
     * Indicator used when pattern must be determined dynamically; either because
     * pattern itself is dynamic (creation of a new instance returned every time),
     * or because it is unknown (likely static method).
     */
    DYNAMIC;
}
