package com.valnevel.arcadiatweaks.neoforge.sparework;

import com.valnevel.arcadiatweaks.neoforge.refinedstorage.ArcadiaRefinedStoragePatchAudit;

/**
 * Verifies each spare-work patch was applied to the class actually loaded, with the Refined Storage
 * audit's check: by the declared methods, where a merged handler keeps its name. A class that
 * cannot be loaded counts as a missing patch.
 */
public final class SpareWorkPatchAudit {
    private SpareWorkPatchAudit() {}

    /** Both wraps are checked: their require = 0 lets one apply without the other. */
    public static boolean fastSuiteApplied() {
        final String list = "dev.shadowsoffire.fastsuite.CachedRecipeList";
        return ArcadiaRefinedStoragePatchAudit.hasMethodNamed(list, "arcadia$skipEmptyParallelLookup")
            && ArcadiaRefinedStoragePatchAudit.hasMethodNamed(list, "arcadia$skipEmptyParallelList");
    }

    public static boolean simplySwordsApplied() {
        return ArcadiaRefinedStoragePatchAudit.hasMethodNamed(
            "net.sweenus.simplyswords.loot.PityLootContext", "arcadia$frames");
    }

    public static boolean structuresApplied() {
        return ArcadiaRefinedStoragePatchAudit.hasMethodNamed(
            "net.minecraft.world.level.StructureManager", "arcadia$loadedChunk");
    }

    /** The plugin applies the skip only where it also applies the pending-map accessor. */
    public static boolean crabbersDelightApplied() {
        return ArcadiaRefinedStoragePatchAudit.hasMethodNamed(
            "alabaster.crabbersdelight.common.utils.TackleBoxProximity", "arcadia$skipEmptySearch");
    }
}
