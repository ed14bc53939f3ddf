/*
 * Hooks the cosmetic optimizations into the ArcadiaModule lifecycle under the id "cosmetic". The
 * module is enabled only when ArcadiaPatchVariant reports the cosmetic mods and the module toggle
 * is on. At server start it runs CosmeticGate's startup audit and then logs the gate switch
 * together with the audit result.
 */
package com.valnevel.arcadiatweaks.common.modules.cosmetic;

import com.valnevel.arcadiatweaks.ArcadiaTweaks;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;
import com.valnevel.arcadiatweaks.common.module.ArcadiaModule;
import com.valnevel.arcadiatweaks.common.module.ArcadiaPatchVariant;
import com.valnevel.arcadiatweaks.neoforge.cosmetic.CosmeticGate;

/**
 * Optimizations for CosmeticWeapons and CosmeticArmours.
 * Currently holds the advancement-tick presence gate.
 */
public final class CosmeticModule implements ArcadiaModule {
    @Override
    public String id() {
        return "cosmetic";
    }

    @Override
    public boolean enabledByConfig() {
        return ArcadiaPatchVariant.hasCosmetic() && ArcadiaConfig.MODULE_COSMETIC_ENABLED.get();
    }

    @Override
    public void onServerStarting() {
        // Runs before the log call, so the auditPassed() value logged below is read after this
        // audit.
        CosmeticGate.runStartupAudit();
        ArcadiaTweaks.LOGGER.info("[cosmetic] Active strategies: presenceGate={} (startup audit passed={})",
                ArcadiaConfig.COSMETIC.containsPresenceGate.get(), CosmeticGate.auditPassed());
    }

}
