package com.valnevel.arcadiatweaks.common.module;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Whether what each module patches is present in this game.
 */
public final class ArcadiaPatchVariant {
    private ArcadiaPatchVariant() {}

    public static boolean hasAccessories() {
        return ModList.get().isLoaded("accessories");
    }

    /** Either of the two cosmetic mods is enough. */
    public static boolean hasCosmetic() {
        return ModList.get().isLoaded("cosmeticweaponsmod") || ModList.get().isLoaded("cosmeticarmoursmod");
    }

    /** The spare-work patches are for the dedicated server only. */
    public static boolean hasSpareWork() {
        return FMLEnvironment.dist.isDedicatedServer();
    }

    public static boolean hasRefinedStorage() {
        return ModList.get().isLoaded("refinedstorage");
    }

    public static boolean hasWaystones() {
        return ModList.get().isLoaded("waystones");
    }
}
