/*
 * Exposes the Waystones fix as the module "waystones". It is enabled when the patch variant
 * includes Waystones and its module switch is on. At server start it only logs W1's configured
 * value.
 */
package com.valnevel.arcadiatweaks.common.modules.waystones;

import com.valnevel.arcadiatweaks.ArcadiaTweaks;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;
import com.valnevel.arcadiatweaks.common.module.ArcadiaModule;
import com.valnevel.arcadiatweaks.common.module.ArcadiaPatchVariant;

/**
 * Fixes for Waystones (W1).
 */
public final class WaystonesModule implements ArcadiaModule {

    @Override
    public String id() {
        return "waystones";
    }

    @Override
    public boolean enabledByConfig() {
        return ArcadiaPatchVariant.hasWaystones() && ArcadiaConfig.MODULE_WAYSTONES_ENABLED.get();
    }

    @Override
    public void onServerStarting() {
        // Logs the raw entry, without checking whether FTB Teams is present.
        ArcadiaTweaks.LOGGER.info(
                "[waystones] Active strategies: W1={}",
                ArcadiaConfig.WAYSTONES.ftbTeamsTeamVisibility.get()
        );
    }
}
