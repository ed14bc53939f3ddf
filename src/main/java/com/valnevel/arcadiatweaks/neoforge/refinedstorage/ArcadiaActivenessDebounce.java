package com.valnevel.arcadiatweaks.neoforge.refinedstorage;

/**
 * Keeps Refined Storage's original "toggle only after the node agreed for 20 ticks"
 * timing while collapsing the transient counter movement inside one update batch.
 */
public final class ArcadiaActivenessDebounce {
    public static final int RS_DEBOUNCE_TICKS = 20;
    public static final long NEVER_CHECKED = Long.MIN_VALUE;

    /**
     * Volatile so a value set on one thread is seen by node updates running on another.
     */
    private static volatile boolean legacyBehaviourForTests;

    private ArcadiaActivenessDebounce() {}

    /**
     * Number of ticks this check stands for, kept between 1 and the interval. The first check, or
     * a tick at or before the last check, counts as one tick. With interval 10, now=105 and
     * lastCheck=100 give 5; with interval 3 they give 3.
     */
    public static int windowTicks(final long now, final long lastCheck, final int interval) {
        final int safeInterval = Math.max(1, interval);
        if (lastCheck == NEVER_CHECKED || now <= lastCheck) {
            return 1;
        }

        final long elapsed = now - lastCheck;
        return (int) Math.min(elapsed, safeInterval);
    }

    /**
     * Returns the counter value on which the original logic would perform a toggle,
     * or the final value from a batch with no toggle boundary.
     */
    public static int preCounter(final int counter, final int windowTicks) {
        // Scans counter to counter+ticks-1 for the first multiple of 20. Counter 17 with window 5
        // returns 20; counter 3 with window 5 has no boundary and returns 7.
        final int ticks = Math.max(1, windowTicks);
        for (int i = 0; i < ticks; i++) {
            final int value = counter + i;
            if (value % RS_DEBOUNCE_TICKS == 0) {
                return value;
            }
        }
        return counter + ticks - 1;
    }

    public static int postCounter(final int counterBefore, final int preCounter, final int counterAfterCall) {
        // A call that leaves the counter at the value it was given counts as no change, so the
        // value from before the batch is restored. Any other result is kept as the call left it.
        return counterAfterCall == preCounter ? counterBefore : counterAfterCall;
    }

    public static void setLegacyBehaviourForTests(final boolean legacy) {
        legacyBehaviourForTests = legacy;
    }

    public static boolean legacyBehaviourForTests() {
        return legacyBehaviourForTests;
    }
}
