/*
 * Exposes the spare-work features as the module "sparework". It is enabled only when the patch
 * variant includes them and the module switch is on. At server start it recomputes the cached
 * flags. It then logs each entry's configured value beside whether SpareWorkPatchAudit reports its
 * patch as applied.
 */
package com.valnevel.arcadiatweaks.common.modules.sparework;

import com.valnevel.arcadiatweaks.ArcadiaTweaks;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;
import com.valnevel.arcadiatweaks.common.module.ArcadiaModule;
import com.valnevel.arcadiatweaks.common.module.ArcadiaPatchVariant;
import com.valnevel.arcadiatweaks.neoforge.sparework.SpareWorkPatchAudit;

/**
 * Work other mods and the game repeat for nothing.
 *
 * Four strategies, each with its own kill-switch.
 */
public final class SpareWorkModule implements ArcadiaModule {
    @Override
    public String id() {
        return "sparework";
    }

    @Override
    public boolean enabledByConfig() {
        return ArcadiaPatchVariant.hasSpareWork() && ArcadiaConfig.MODULE_SPARE_WORK_ENABLED.get();
    }

    @Override
    public void onServerStarting() {
        // Recomputed here so the flags match the config before the first tick refreshes them.
        SpareWorkFlags.refresh();

        final var config = ArcadiaConfig.SPARE_WORK;

        // The strategy values logged are the raw entries, without the module switch that
        // SpareWorkFlags applies, so an entry shows true even where its flag is off.
        ArcadiaTweaks.LOGGER.info(
                "[sparework] Active strategies: fastsuite={} simplyswords={} structures={} crabbersdelight={}; "
                        + "patches applied: fastsuite={} simplyswords={} structures={} crabbersdelight={}",
                config.fastSuiteSkipEmptyParallelLookup.get(),
                config.simplySwordsReusePityStack.get(),
                config.structureLookupUsesLoadedChunk.get(),
                config.crabbersDelightSkipEmptyTackleBoxSearch.get(),
                SpareWorkPatchAudit.fastSuiteApplied(),
                SpareWorkPatchAudit.simplySwordsApplied(),
                SpareWorkPatchAudit.structuresApplied(),
                SpareWorkPatchAudit.crabbersDelightApplied()
        );
    }
}
