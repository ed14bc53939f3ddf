/*
 * Connects the Refined Storage group to the server-start loop in ArcadiaTweaks. enabledByConfig
 * requires both the refinedstorage mod and its module toggle. onServerStarting first refreshes
 * RefinedStorageRuntimeFlags. It then writes one info line that sets each configured switch beside
 * whether ArcadiaRefinedStoragePatchAudit reports the matching patch as applied.
 */
package com.valnevel.arcadiatweaks.common.modules.refinedstorage;

import com.valnevel.arcadiatweaks.ArcadiaTweaks;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;
import com.valnevel.arcadiatweaks.common.module.ArcadiaModule;
import com.valnevel.arcadiatweaks.common.module.ArcadiaPatchVariant;
import com.valnevel.arcadiatweaks.neoforge.refinedstorage.ArcadiaRefinedStoragePatchAudit;

/**
 * Optimizations for Refined Storage.
 */
public final class RefinedStorageModule implements ArcadiaModule {
    @Override
    public String id() {
        // The same key as the config section this module reads and the prefix of its log line.
        return "refinedstorage";
    }

    @Override
    public boolean enabledByConfig() {
        // The presence check runs first, so the toggle is only read when Refined Storage is
        // loaded.
        return ArcadiaPatchVariant.hasRefinedStorage() && ArcadiaConfig.MODULE_REFINED_STORAGE_ENABLED.get();
    }

    @Override
    public void onServerStarting() {
        // The flags match the config from the start instead of waiting for the first tick.
        RefinedStorageRuntimeFlags.refresh();

        // Only the boolean switches are logged; the back-off cap and the two intervals are not.
        final var config = ArcadiaConfig.REFINED_STORAGE;
        // Only four strategies have an audit entry; the rest are reported by their config value
        // alone.
        ArcadiaTweaks.LOGGER.info(
                "[refinedstorage] Active strategies: singleComponentLookup={} quietHotDebugLogs={} autocraftingLiveView={} "
                        + "importerIdleBackoff={} exporterIdleBackoff={} autocraftingSinkBackoff={} "
                        + "activenessCheckCoalescing={} storageSaveCache={}; "
                        + "patches applied: liveView={} importerBackoff={} exporterBackoff={} sinkBackoff={}",
                config.singleComponentLookup.get(),
                config.quietHotDebugLogs.get(),
                config.autocraftingLiveView.get(),
                config.importerIdleBackoff.get(),
                config.exporterIdleBackoff.get(),
                config.autocraftingSinkBackoff.get(),
                config.activenessCheckCoalescing.get(),
                config.storageSaveCache.get(),
                ArcadiaRefinedStoragePatchAudit.liveViewApplied(),
                ArcadiaRefinedStoragePatchAudit.importerBackoffApplied(),
                ArcadiaRefinedStoragePatchAudit.exporterBackoffApplied(),
                ArcadiaRefinedStoragePatchAudit.sinkBackoffApplied());
    }
}
