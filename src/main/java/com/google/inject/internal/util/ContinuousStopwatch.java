package com.google.inject.internal.util;

import com.tellario.shaded.com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.concurrent.NotThreadSafe;

/** Convenience class to record ongoing stopwatches. */
@NotThreadSafe
public final class ContinuousStopwatch {

  private final Logger logger = Logger.getLogger(ContinuousStopwatch.class.getName());

  private final Stopwatch stopwatch;

  /**
   * The stopwatch starts at construction, so the first reset measures from here.
   */
  public ContinuousStopwatch(Stopwatch stopwatch) {
    this.stopwatch = stopwatch;
    reset();
  }

  /**
   * Resets and restarts the stopwatch, returning the time in milliseconds elapsed since it was
   * last started.
   */
  public long reset() {
    long elapsed = stopwatch.elapsed(TimeUnit.MILLISECONDS);
    stopwatch.reset().start();
    return elapsed;
  }

  /** Resets the stopwatch, logging the elapsed time in milliseconds with the given label. */
  public void resetAndLog(String label) {
    // The label and time are always joined into a string, even when FINE logging is off.
    logger.fine(label + ": " + reset() + "ms");
  }
}
