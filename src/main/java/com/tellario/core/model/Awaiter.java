/*
 * Polling and retry helpers: awaitUntil rechecks a condition at a fixed interval until it holds or
 * times out, and exponentialBackoffOnError reruns a failing task with Fibonacci-spaced waits.
 */
package com.tellario.core.model;

import java.time.Duration;
import java.time.Instant;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class Awaiter {


    /**
     * Elapsed time counts in whole seconds and must exceed the timeout, so a 5-second timeout
     * gives up only after 6 seconds; an interrupted sleep also returns false.
     */
    public static <T> Boolean awaitUntil(T lockedObject,
            Function<T, Boolean> conditionSupplier,
            long timeOutSeconds,
            long conditionCheckIntervalMillis) {
        Instant instantStart = Instant.now();
        while (!conditionSupplier.apply(lockedObject)) {
            Instant instantNow = Instant.now();
            long actualElapsedSeconds = Duration.between(instantStart, instantNow).getSeconds();
            if (actualElapsedSeconds > timeOutSeconds) {
                return false;
            }
            try {
                Thread.sleep(conditionCheckIntervalMillis);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;

    }


    public static <T> Boolean awaitUntil(T lockedObject,
            Function<T, Boolean> conditionSupplier,
            Duration timeOut,
            Duration conditionCheckInterval) {

        // Sub-second timeouts truncate to 0, which still waits one full second.
        return awaitUntil(lockedObject, conditionSupplier, timeOut.getSeconds(), conditionCheckInterval.toMillis());

    }



    /**
     * Seconds to sleep after each failure; its length, 7, is the default attempt count.
     */
    private final static int[] FIBONACCI = new int[]{1,1,2,3,5,8,13};
    public static void exponentialBackoffOnError(Runnable runnable, BiConsumer<Integer, Throwable> logger){
        exponentialBackoffOnError(runnable,logger, null);
    }
    public static void exponentialBackoffOnError(Runnable runnable, BiConsumer<Integer, Throwable> logger, Integer numAttempts){
        int numberOfAttempts = numAttempts == null ? FIBONACCI.length : numAttempts;
        int attempt = 0;

        while(attempt < numberOfAttempts){
            try{
                runnable.run();
                return;
            } catch (Throwable t){
                logger.accept(attempt+1, t);
            }
            doWait(attempt);
            attempt++;
        }
        // Once retries are used up, this last run is unguarded so its exception reaches the
        // caller; by default it is the eighth run, after 33 seconds of waiting (1+1+2+3+5+8+13).
        runnable.run();
    }

    private static void doWait(int attempt){
        try {
            int waitFor = attempt >= FIBONACCI.length ? FIBONACCI[6] : FIBONACCI[attempt];
            Thread.sleep(waitFor * 1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
