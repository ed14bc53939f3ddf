/*
 * Caches the RefinedStorage config switches in volatile static fields, so hot code reads a plain
 * field instead of querying the config. Loading the class registers a ServerTickEvent.Pre listener
 * and does one immediate refresh. From then on, each server tick records the ticking thread,
 * increments a tick counter and re-reads every switch, so a config change takes effect at the next
 * tick. Each boolean is the module toggle ANDed with its own switch, and if the config cannot be
 * read, every boolean falls back to false.
 */
package com.valnevel.arcadiatweaks.common.modules.refinedstorage;

import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Lock-free access to the RefinedStorage config flags. The values are cached
 * and refreshed once per server tick, so hot paths avoid repeated
 * ModConfigSpec reads.
 */
public final class RefinedStorageRuntimeFlags {
    private static volatile boolean singleComponentLookup;
    private static volatile boolean quietHotDebugLogs;
    private static volatile boolean autocraftingLiveView;
    /**
     * Set by the tick listener and null until the first server tick, so onServerThread() returns
     * false before then.
     */
    private static volatile Thread serverThread;
    private static volatile boolean importerIdleBackoff;
    private static volatile boolean exporterIdleBackoff;
    private static volatile boolean autocraftingSinkBackoff;
    private static volatile int idleBackoffMaxTicks;
    /**
     * Incremented only by the tick listener, starting from zero at class load; for example, after
     * three ticks it reads 3.
     */
    private static long serverTicks;

    static {
        // Pre fires at the start of each server tick, so the flags are refreshed before the rest
        // of that tick's work reads them.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Pre e) -> {
            // Reassigned on every tick, so it always names the thread that ran the latest tick.
            serverThread = Thread.currentThread();
            serverTicks++;
            refresh();
        });
        // Gives the flags their config values, or false, before the first tick; without it every
        // boolean would stay at its default false until that tick.
        refresh();
    }

    private RefinedStorageRuntimeFlags() {
    }

    public static boolean singleComponentLookup() {
        return singleComponentLookup;
    }

    public static boolean quietHotDebugLogs() {
        return quietHotDebugLogs;
    }

    public static boolean autocraftingLiveView() {
        return autocraftingLiveView;
    }

    public static boolean importerIdleBackoff() {
        return importerIdleBackoff;
    }

    public static boolean exporterIdleBackoff() {
        return exporterIdleBackoff;
    }

    public static boolean autocraftingSinkBackoff() {
        return autocraftingSinkBackoff;
    }

    public static int idleBackoffMaxTicks() {
        return idleBackoffMaxTicks;
    }

    public static long serverTicks() {
        return serverTicks;
    }

    /**
     * Compares by identity with the thread recorded at the latest tick; returns false before any
     * tick, while serverThread is null.
     */
    public static boolean onServerThread() {
        return Thread.currentThread() == serverThread;
    }

    /**
     * Writes every boolean on each call, either from the config or false on failure, so repeated
     * or concurrent calls leave a consistent on/off state.
     */
    public static void refresh() {
        try {
            // The module toggle is read once and applied to each switch, so with the module off
            // every boolean becomes false even when its own switch is true.
            boolean module = ArcadiaConfig.MODULE_REFINED_STORAGE_ENABLED.get();
            singleComponentLookup = module && ArcadiaConfig.REFINED_STORAGE.singleComponentLookup.get();
            quietHotDebugLogs = module && ArcadiaConfig.REFINED_STORAGE.quietHotDebugLogs.get();
            autocraftingLiveView = module && ArcadiaConfig.REFINED_STORAGE.autocraftingLiveView.get();
            importerIdleBackoff = module && ArcadiaConfig.REFINED_STORAGE.importerIdleBackoff.get();
            exporterIdleBackoff = module && ArcadiaConfig.REFINED_STORAGE.exporterIdleBackoff.get();
            autocraftingSinkBackoff = module && ArcadiaConfig.REFINED_STORAGE.autocraftingSinkBackoff.get();
            // Not ANDed with the module toggle: the value is copied whatever the module state, and
            // the catch block below does not reset it.
            idleBackoffMaxTicks = ArcadiaConfig.REFINED_STORAGE.idleBackoffMaxTicks.get();
        } catch (IllegalStateException | NullPointerException ignored) {
            // Config not loaded yet: keep every optimization off.
            singleComponentLookup = false;
            quietHotDebugLogs = false;
            autocraftingLiveView = false;
            importerIdleBackoff = false;
            exporterIdleBackoff = false;
            autocraftingSinkBackoff = false;
        }
    }
}
