package com.valnevel.arcadiatweaks.neoforge.refinedstorage;

/**
 * Shared exponential backoff for every Refined Storage node kind.
 *
 * <p>While an owner keeps passing in a cycle that returns no success, the wait between attempts doubles
 * (two, four, eight, ...) up to a cap. Any success or owner change resets it. The cap bounds how long
 * newly arriving work can wait before the node notices it.
 *
 * <p>The cap scales with the node's configured update interval, with a small identity-derived spread so
 * nodes created together do not retry in lockstep.
 */
public final class ArcadiaIdleBackoff {
    static final int FIRST_GAP = 2;

    private long lastCycleTick = Long.MIN_VALUE;
    private long lastAttemptTick = Long.MIN_VALUE;
    private int gap;
    private Object owner;
    private final int spread = mix(System.identityHashCode(this));

    /**
     * Returns {@code true} when the node should attempt work this cycle, advancing the tick clock.
     */
    public boolean shouldAttempt(final long now, final Object owner) {
        // Ticks since the previous call, at least 1; the first call counts as 1.
        final long interval = lastCycleTick == Long.MIN_VALUE ? 1L : Math.max(1L, now - lastCycleTick);
        lastCycleTick = now;

        // Owners are compared by identity; any new owner restarts back-off from zero.
        if (owner != this.owner) {
            this.owner = owner;
            gap = 0;
        }

        if (gap <= 0 || lastAttemptTick == Long.MIN_VALUE) {
            return true;
        }

        // Attempts now if waiting for the next cycle would overshoot the gap. With
        // lastAttempt=100, gap=4, interval=2: now=103 gives 5 > 4, so it attempts; now=101 gives 3
        // and waits.
        return now + interval - lastAttemptTick > gap;
    }

    /**
     * Records the outcome of an attempted cycle. A success resets the back-off; a failure doubles the
     * cooldown up to {@code maxTicks} (with a small per-node spread).
     */
    public void record(final long now, final boolean moved, final int maxTicks) {
        lastAttemptTick = now;

        // A maxTicks below 2 turns back-off off entirely.
        if (moved || maxTicks < FIRST_GAP) {
            gap = 0;
            return;
        }

        // The cap lies between maxTicks - maxTicks/4 and maxTicks, and is never below 2. With
        // maxTicks 40 it falls between 30 and 40. floorMod keeps the offset non-negative for
        // negative spreads.
        final int cap = Math.max(FIRST_GAP, maxTicks - Math.floorMod(spread, maxTicks / 4 + 1));
        // Gap runs 2, 4, 8, ... up to the cap. Multiplying as long keeps the doubling from
        // overflowing.
        gap = gap <= 0 ? FIRST_GAP : (int) Math.min((long) gap * 2, cap);
    }

    /**
     * Scrambles the identity hash so nodes with close hash values still get different offsets.
     */
    private static int mix(int h) {
        h ^= h >>> 16;
        h *= 0x45d9f3b;
        h ^= h >>> 16;
        return h;
    }

    /**
     * Keeps the owner and the cycle clock, so the next shouldAttempt still measures its interval.
     */
    public void reset() {
        gap = 0;
        lastAttemptTick = Long.MIN_VALUE;
    }

    public int gap() {
        return gap;
    }
}
