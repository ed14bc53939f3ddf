package com.valnevel.arcadiatweaks;

import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;
import com.valnevel.arcadiatweaks.common.module.ArcadiaModule;
import com.valnevel.arcadiatweaks.common.modules.accessories.AccessoriesModule;
import com.valnevel.arcadiatweaks.common.modules.cosmetic.CosmeticModule;
import com.valnevel.arcadiatweaks.common.modules.refinedstorage.RefinedStorageModule;
import com.valnevel.arcadiatweaks.common.modules.sparework.SpareWorkModule;
import com.valnevel.arcadiatweaks.common.modules.waystones.WaystonesModule;

import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point: registers the common config and, at server start, lets each enabled module report
 * its strategies. The patches themselves are Mixins, applied by the loader from the configs listed
 * in neoforge.mods.toml.
 */
@Mod(ArcadiaTweaks.MOD_ID)
public final class ArcadiaTweaks {
    public static final String MOD_ID = "arcadiatweaks";
    public static final Logger LOGGER = LoggerFactory.getLogger("ArcadiaTweaks");

    private static final List<ArcadiaModule> MODULES = List.of(
            new AccessoriesModule(),
            new CosmeticModule(),
            new SpareWorkModule(),
            new WaystonesModule(),
            new RefinedStorageModule());

    public ArcadiaTweaks(IEventBus modEventBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, ArcadiaConfig.SPEC);
        NeoForge.EVENT_BUS.addListener(ArcadiaTweaks::onServerStarting);
    }

    private static void onServerStarting(ServerStartingEvent event) {
        // A module whose mods are absent, or whose toggle is off, logs nothing.
        for (ArcadiaModule module : MODULES) {
            if (module.enabledByConfig()) {
                module.onServerStarting();
            }
        }
    }
}
