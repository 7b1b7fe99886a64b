package com.amazonaws.thirdparty.com.fasterxml.jackson.databind.util;

import java.lang.annotation.Annotation;

/**
 * API used to contain annotations used as part of configuration.
 * Needed in places like JavaType, where there is additional context (besides usual
 * Java annotations) that should be retained and made available.
 */
public interface Annotations {
    /**
     * Accessor for finding annotation of given type.
     * 
     * @param acls Type of annotation to find
     * 
     * @return Annotation of given type, if present; null if not.
     */
    public <A extends Annotation> A get(Class<A> acls);
    
    /**
     * @return Number of annotations included in a collection
     */
    public int size();
    
    /**
     * @return True if specified annotation is included in collection; false if not
     */
    public boolean has(Class<?> ann);

    /**
     * Returns true if at least one of the given annotation types is present in this collection.
     * Like the other accessors, this goes by annotation class and ignores attribute values.
     */
    public boolean hasOneOf(Class<? extends Annotation>[] annoClasses);
}
