package com.valnevel.arcadiatweaks.neoforge.sparework;

import java.lang.reflect.Method;

/**
 * Verifies each spare-work patch was applied to the class actually loaded, as the Refined Storage
 * audit does: by the declared methods, where a merged handler keeps its name. A class that cannot
 * be loaded counts as a missing patch.
 */
public final class SpareWorkPatchAudit {
    private SpareWorkPatchAudit() {}

    /** Both wraps are checked: their require = 0 lets one apply without the other. */
    public static boolean fastSuiteApplied() {
        final String list = "dev.shadowsoffire.fastsuite.CachedRecipeList";
        return hasMethodNamed(list, "arcadia$skipEmptyParallelLookup")
            && hasMethodNamed(list, "arcadia$skipEmptyParallelList");
    }

    public static boolean simplySwordsApplied() {
        return hasMethodNamed("net.sweenus.simplyswords.loot.PityLootContext", "arcadia$frames");
    }

    public static boolean structuresApplied() {
        return hasMethodNamed("net.minecraft.world.level.StructureManager", "arcadia$loadedChunk");
    }

    /** The plugin applies the skip only where it also applies the pending-map accessor. */
    public static boolean crabbersDelightApplied() {
        return hasMethodNamed("alabaster.crabbersdelight.common.utils.TackleBoxProximity", "arcadia$skipEmptySearch");
    }

    private static boolean hasMethodNamed(final String className, final String part) {
        try {
            // Not initialized: the audit must not run the target's static initializer.
            final Class<?> c = Class.forName(className, false, SpareWorkPatchAudit.class.getClassLoader());
            for (final Method m : c.getDeclaredMethods()) {
                if (m.getName().contains(part)) {
                    return true;
                }
            }
            return false;
        } catch (final ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
