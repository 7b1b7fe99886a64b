package com.amazonaws.thirdparty.com.fasterxml.jackson.databind.util;

import com.amazonaws.thirdparty.com.fasterxml.jackson.databind.JavaType;
import com.amazonaws.thirdparty.com.fasterxml.jackson.databind.type.TypeFactory;

/**
 * Interface for value conversions that are used during both serialization
 * and deserialization.
 *<p>
 * Typical use case is that of implementing pairs of conversions, so that
 * informatio be force-coerced into a property type from a "bridge" type, and
 * later on decoded into structure compatible with original type. For example,
 * you might first trim or uppercase Strings during serialization (to save
 * space), and reverse process during deserialization. Reason to do this
 * instead of simple {@link JsonSerializer} and {@link JsonDeserializer} is
 * that coercions may be applied on general types, automatically applied to
 * subtypes.
 *<p>
 * Note: most implementations need not implement {@link #equals} and {@link #hashCode}
 * methods, unless resulting instances are being compared for some reason (for
 * example, in determining compatibility for polymorphic property reference)
 */
public interface Converter<IN,OUT>
{
    /**
     * Method called to convert from input object into output value.
     */
    public OUT convert(IN value);
    
    /**
     * Method for accessing type information for input type of this
     * converter; type information for base class may be needed to handle
     * generic types.
     * 
     * @param typeFactory Type factory that can be used to find and create parametric types if necessary
     */
    public JavaType getInputType(TypeFactory typeFactory);

    /**
     * Method for accessing type information for output type of this
     * converter; type information for base class may be needed to handle
     * generic types.
     * 
     * @param typeFactory Type factory that can be used to find and create parametric types if necessary
     */
    public JavaType getOutputType(TypeFactory typeFactory);
    
    /*
    /**********************************************************************
    /* Helper classes
    /**********************************************************************
     */

    /**
     * Dummy implementation needed for <code>@JsonSerialize</code> and
     * <code>@JsonDeserialize</code> annotations.
     */
    public abstract static class None implements Converter<Object,Object> { }
}
