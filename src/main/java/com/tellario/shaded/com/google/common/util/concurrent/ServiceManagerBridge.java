package com.tellario.shaded.com.google.common.util.concurrent;

import com.tellario.shaded.com.google.common.annotations.GwtIncompatible;
import com.tellario.shaded.com.google.common.collect.ImmutableMultimap;

/**
 * Exposes the managed services grouped by their state.
 */
@GwtIncompatible
interface ServiceManagerBridge {
  /**
   * Keyed by state, so a state holding no services has no entry.
   */
  ImmutableMultimap<Service.State, Service> servicesByState();
}
