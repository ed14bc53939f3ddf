/*
 * Caches the four spare-work switches in volatile fields, so patched code tests one with a plain
 * field read instead of a config lookup. The static initializer registers a ServerTickEvent.Pre
 * listener and also computes the flags once right away, so they hold values from class load. The
 * listener records the ticking thread and recomputes the flags, so config changes take effect on
 * the next tick. Each flag is the module switch and its own entry together. If the config cannot
 * be read yet, all four fall back to false.
 */
package com.valnevel.arcadiatweaks.common.modules.sparework;

import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Cached kill-switches, refreshed on every server tick.
 *
 * Callers read these plain fields instead of reading the config on each call.
 */
public final class SpareWorkFlags {
    /**
     * Volatile because refresh writes them on the ticking thread while other threads may read
     * them.
     */
    private static volatile boolean fastSuiteSkipEmptyParallelLookup;
    private static volatile boolean simplySwordsReusePityStack;
    private static volatile boolean structureLookupUsesLoadedChunk;
    private static volatile boolean crabbersDelightSkipEmptyTackleBoxSearch;

    /** The server thread, recorded on every tick before the flags are refreshed. */
    private static volatile Thread serverThread;

    static {
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Pre ignored) -> {
            serverThread = Thread.currentThread();
            refresh();
        });
        // First computation at class load; until the first tick serverThread stays null, so
        // onServerThread answers false on every thread.
        refresh();
    }

    private SpareWorkFlags() {
    }

    public static boolean fastSuiteSkipEmptyParallelLookup() {
        return fastSuiteSkipEmptyParallelLookup;
    }

    public static boolean simplySwordsReusePityStack() {
        return simplySwordsReusePityStack;
    }

    public static boolean structureLookupUsesLoadedChunk() {
        return structureLookupUsesLoadedChunk;
    }

    public static boolean crabbersDelightSkipEmptyTackleBoxSearch() {
        return crabbersDelightSkipEmptyTackleBoxSearch;
    }

    /**
     * True on the server thread, as recorded by the last server tick.
     */
    public static boolean onServerThread() {
        // Compares identity with the thread recorded at the start of the last tick;
        // Thread.currentThread is never null, so this is false before any tick.
        return Thread.currentThread() == serverThread;
    }

    public static void refresh() {
        try {
            // Reading the config before it is loaded can throw; the catch below treats
            // IllegalStateException or NullPointerException as not loaded.
            final var config = ArcadiaConfig.SPARE_WORK;
            final boolean module = ArcadiaConfig.MODULE_SPARE_WORK_ENABLED.get();

            // With the module switch off, every flag is false whatever its entry says, and the
            // short-circuit skips reading the entry.
            fastSuiteSkipEmptyParallelLookup = module && config.fastSuiteSkipEmptyParallelLookup.get();
            simplySwordsReusePityStack = module && config.simplySwordsReusePityStack.get();
            structureLookupUsesLoadedChunk = module && config.structureLookupUsesLoadedChunk.get();
            crabbersDelightSkipEmptyTackleBoxSearch = module && config.crabbersDelightSkipEmptyTackleBoxSearch.get();
        } catch (final IllegalStateException | NullPointerException configNotLoaded) {
            // Not loaded means every strategy is off, so patched code takes its original path.
            fastSuiteSkipEmptyParallelLookup = false;
            simplySwordsReusePityStack = false;
            structureLookupUsesLoadedChunk = false;
            crabbersDelightSkipEmptyTackleBoxSearch = false;
        }
    }
}
