/*
 * Plugs the Accessories optimizations into the ArcadiaModule lifecycle under the id "accessories".
 * The module counts as enabled only when ArcadiaPatchVariant reports Accessories and the module
 * toggle is on. At server start it logs each strategy's config flag next to the patch state
 * recorded in AccessoriesTweaks.
 */
package com.valnevel.arcadiatweaks.common.modules.accessories;

import com.valnevel.arcadiatweaks.ArcadiaTweaks;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;
import com.valnevel.arcadiatweaks.common.module.ArcadiaModule;
import com.valnevel.arcadiatweaks.common.module.ArcadiaPatchVariant;

/**
 * Optimizations for Accessories.
 */
public final class AccessoriesModule implements ArcadiaModule {
    @Override
    public String id() {
        return "accessories";
    }

    @Override
    public boolean enabledByConfig() {
        // The presence check comes first, so the config toggle is never read when Accessories is
        // absent.
        return ArcadiaPatchVariant.hasAccessories() && ArcadiaConfig.MODULE_ACCESSORIES_ENABLED.get();
    }

    @Override
    public void onServerStarting() {
        // A true flag does not show that its patch is in place: each patch state stays "not
        // applied" until an AccessoriesTweaks setter replaces it.
        ArcadiaTweaks.LOGGER.info(
                "[accessories] Active strategies: C1={} (patch {}), T-A={} (patch {})",
                ArcadiaConfig.ACCESSORIES.containsFastPath.get(),
                AccessoriesTweaks.containsPatchState(),
                ArcadiaConfig.ACCESSORIES.tickAllocationTrimmed.get(),
                AccessoriesTweaks.tickPatchState());
    }

}
