package com.valnevel.arcadiatweaks.neoforge.sparework;

/**
 * How much work the spare-work mixins skipped, for diagnostics. The increments are not atomic:
 * a lost count on a racing thread only makes the figure slightly low.
 */
public final class SpareWorkCounters {
    /** FastSuite lookups answered without the pool because the type had no parallel recipe. */
    public static volatile long fastSuiteLookupsSkipped;
    /** Crabber's Delight tackle-box searches skipped because the loaded chunks proved them empty. */
    public static volatile long tackleBoxSearchesSkipped;

    private SpareWorkCounters() {}
}
