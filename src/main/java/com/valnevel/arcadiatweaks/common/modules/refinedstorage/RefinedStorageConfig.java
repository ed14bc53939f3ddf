/*
 * Adds the Refined Storage section to the common config, on the builder that ArcadiaConfig passes
 * in from its static initializer before SPEC is built. The section holds eight boolean
 * kill-switches and three integer bounds, all defined between the push at the start and the pop at
 * the end. The fields keep the value handles. RefinedStorageModule reads them when it logs at
 * server start.
 */
package com.valnevel.arcadiatweaks.common.modules.refinedstorage;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Toggles for the Refined Storage optimizations. Each boolean entry is a kill-switch separate from
 * the module toggle; RefinedStorageRuntimeFlags reads both once per server tick.
 */
public final class RefinedStorageConfig {
    /**
     * Kill-switch for the single-read component lookup on network nodes.
     */
    public final ModConfigSpec.BooleanValue singleComponentLookup;
    public final ModConfigSpec.BooleanValue quietHotDebugLogs;
    public final ModConfigSpec.BooleanValue autocraftingLiveView;
    public final ModConfigSpec.BooleanValue importerIdleBackoff;
    public final ModConfigSpec.BooleanValue exporterIdleBackoff;
    public final ModConfigSpec.BooleanValue autocraftingSinkBackoff;
    /**
     * One cap shared by the importer, exporter and sink back-offs; per the entry's description,
     * the default of 40 gives waits of 2, 4, 8, 16, 32 and then 40 ticks.
     */
    public final ModConfigSpec.IntValue idleBackoffMaxTicks;
    public final ModConfigSpec.BooleanValue activenessCheckCoalescing;
    /**
     * Paired with activenessCheckCoalescing; the default of 10 checks a node on one tick in ten.
     */
    public final ModConfigSpec.IntValue activenessCheckInterval;
    /**
     * Kill-switch for reusing encoded disk data on save; storageSaveCacheVerifyInterval sets how
     * often the cache is checked.
     */
    public final ModConfigSpec.BooleanValue storageSaveCache;
    /**
     * Paired with storageSaveCache; with the default of 10, every tenth save re-encodes all disks
     * for comparison.
     */
    public final ModConfigSpec.IntValue storageSaveCacheVerifyInterval;

    /**
     * Must be called with the builder at the root of the config, since it pushes one level and
     * pops one level.
     */
    public RefinedStorageConfig(final ModConfigSpec.Builder builder) {
        // The entries are stored under the "refinedstorage" section, for example
        // refinedstorage.single_component_lookup.
        builder.comment(
                "Refined Storage optimizations. Each entry is a kill-switch - set false to disable",
                "the corresponding Mixin path while keeping the rest active.").push("refinedstorage");

        singleComponentLookup = builder.comment(
                        "Component lookups on network nodes read the map once instead of twice.",
                        "An absent component still throws as before.")
                .define("single_component_lookup", true);
        // Still defined and logged at server start, so the key stays in the file.
        quietHotDebugLogs = builder.comment(
                        "Reserved for quieting Refined Storage's debug logging on hot paths; no patch reads it yet.")
                .define("quiet_hot_debug_logs", true);
        autocraftingLiveView = builder.comment(
                        "Autocrafting calculations read the network contents through a live view instead of copying",
                        "the whole network first. Server thread only.")
                .define("autocrafting_live_view", true);
        importerIdleBackoff = builder.comment(
                        "An importer that keeps finding nothing waits 2, 4, 8... ticks between attempts, up to",
                        "idle_backoff_max_ticks. A success, a settings change or a new network resets the wait.")
                .define("importer_idle_backoff", true);
        exporterIdleBackoff = builder.comment(
                        "The same back-off for exporters that keep exporting nothing.")
                .define("exporter_idle_backoff", true);
        autocraftingSinkBackoff = builder.comment(
                        "The same back-off for external patterns whose sink keeps refusing the inputs.")
                .define("autocrafting_sink_backoff", true);
        // The range is 0 to 1200 ticks; 0 and 1 are accepted and, per the entry's description,
        // turn the back-off off.
        idleBackoffMaxTicks = builder.comment(
                        "Longest wait of the idle back-offs, in ticks. Below 2 the back-off is off.")
                .defineInRange("idle_backoff_max_ticks", 40, 0, 1200);
        activenessCheckCoalescing = builder.comment(
                        "Network nodes check their activeness every activeness_check_interval ticks instead of every",
                        "tick; a node still toggles after the same count of disagreeing ticks. Detectors are checked",
                        "every tick.")
                .define("activeness_check_coalescing", true);
        // The range is 0 to 200 ticks, with 10 as the default.
        activenessCheckInterval = builder.comment(
                        "Ticks between two activeness checks of a node. 1 checks every tick.")
                .defineInRange("activeness_check_interval", 10, 0, 200);
        storageSaveCache = builder.comment(
                        "Saving the storages reuses the encoded data of a disk whose contents did not change since",
                        "the last save. Turns itself off, with an error, when a verification finds a difference.")
                .define("storage_save_cache", true);
        // The range is 0 to 1000 saves, with 10 as the default.
        storageSaveCacheVerifyInterval = builder.comment(
                        "Every N-th save encodes every disk afresh and compares it with the cache. 0 never verifies.")
                .defineInRange("storage_save_cache_verify_interval", 10, 0, 1000);

        // Closes the "refinedstorage" section.
        builder.pop();
    }
}
