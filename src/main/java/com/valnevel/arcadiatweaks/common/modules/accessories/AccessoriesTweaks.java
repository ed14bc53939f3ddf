/*
 * Links the config to the Accessories patch paths. The two enabled methods AND the module toggle
 * with one strategy switch, re-reading config on each call with no caching. Two volatile strings
 * hold a patch state per strategy, written through the setters and read by AccessoriesModule for
 * its startup log.
 */
package com.valnevel.arcadiatweaks.common.modules.accessories;

import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;

/**
 * Runtime flags read by the Accessories Mixins, plus the patch state of each
 * strategy as reported in the startup log.
 */
public final class AccessoriesTweaks {
    /**
     * Volatile, so a state written on one thread is visible to the server-start logging on
     * another. It reads "not applied" until a setter replaces it.
     */
    private static volatile String containsPatchState = "not applied";
    private static volatile String tickPatchState = "not applied";

    private AccessoriesTweaks() {}

    public static boolean containsFastPathEnabled() {
        // Returns false whenever the module toggle is off, whatever the strategy switch says.
        return ArcadiaConfig.MODULE_ACCESSORIES_ENABLED.get() && ArcadiaConfig.ACCESSORIES.containsFastPath.get();
    }

    public static boolean tickAllocationTrimmedEnabled() {
        return ArcadiaConfig.MODULE_ACCESSORIES_ENABLED.get() && ArcadiaConfig.ACCESSORIES.tickAllocationTrimmed.get();
    }

    public static String containsPatchState() {
        return containsPatchState;
    }

    public static String tickPatchState() {
        return tickPatchState;
    }

    public static void setContainsPatchState(String state) {
        containsPatchState = state;
    }

    public static void setTickPatchState(String state) {
        tickPatchState = state;
    }
}
