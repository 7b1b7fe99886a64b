package com.tellario.shaded.com.google.common.util.concurrent;

/**
 * Marker annotation for suppressing JRE-requirement checks.
 */
@interface IgnoreJRERequirement {}
