package com.amazonaws.thirdparty.com.fasterxml.jackson.databind.type;

import com.amazonaws.thirdparty.com.fasterxml.jackson.databind.JavaType;

import java.lang.reflect.Type;

/**
 * Abstract class that defines interface for construction of custom {@link JavaType}
 * instances. Primary use case for custom instances would be to work with language
 * constructs not natively supported by Java.
 * Modifiers are registered with a {@link TypeFactory}, which passes construction
 * calls, and calls checker if modifier wants to change actual type for a call.
 */
public abstract class TypeModifier
{
    /**
     * Factory method used to check whether this modifier wants to change type
     * for which <code>JavaType</code> should be constructed.
     *
     * @param type Type to possibly modify
     * @param jdkType Type used for constructing <code>type</code> to be modified
     * @param context Type bindings used for resolving type parameters in context
     * @param typeFactory Type factory that can be used for constructing
     *    new type instances
     * 
     * @return Either passed-in <code>type</code> InstantiatonClass (if no change desired),
     *    or new {@link JavaType} to be used instead.
     */
    public abstract JavaType modifyType(JavaType type, Type jdkType, TypeBindings context, TypeFactory typeFactory);
}
