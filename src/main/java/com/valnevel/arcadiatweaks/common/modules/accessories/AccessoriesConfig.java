/*
 * Declares two boolean switches, both defaulting to true, inside an "accessories" config section.
 * The constructor must be given the builder while the caller is still assembling it: it pushes the
 * section, defines each value and then pops. The resulting BooleanValue fields are read later
 * through ArcadiaConfig.ACCESSORIES by AccessoriesTweaks and AccessoriesModule, and
 * AccessoriesTweaks combines each one with the module-wide toggle.
 */
package com.valnevel.arcadiatweaks.common.modules.accessories;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * C1/T-A: runtime kill-switches for the two Accessories optimizations. Disabling
 * a strategy turns off the corresponding Mixin path while keeping the rest active.
 */
public final class AccessoriesConfig {
    /**
     * Stored under the key accessories.contains_fast_path and read by
     * AccessoriesTweaks.containsFastPathEnabled.
     */
    public final ModConfigSpec.BooleanValue containsFastPath;
    /**
     * Stored under the key accessories.tick_allocation_trimmed and read by
     * AccessoriesTweaks.tickAllocationTrimmedEnabled.
     */
    public final ModConfigSpec.BooleanValue tickAllocationTrimmed;

    public AccessoriesConfig(ModConfigSpec.Builder builder) {
        // Opens the section, so every define that follows nests under "accessories" until the
        // matching pop.
        builder.comment(
                "Accessories optimizations. Each entry is a kill-switch - set false to disable",
                "the corresponding Mixin path while keeping the rest active.").push("accessories");

        containsFastPath = builder
                .comment(
                        "C1 - Skip the dead accessory scan in Inventory.contains(ItemStack).",
                        "Accessories extends contains(ItemStack) with a scan of every accessory slot, but its",
                        "predicate (isEmpty instead of !isEmpty) can never match, so the scan never changes the",
                        "answer. When enabled, only the calls of that scan that change state run (capability",
                        "lookup, holder validation, container update); the answer stays exactly the same,",
                        "accessories still do not count for contains(ItemStack), as in Accessories itself.",
                        "Server side only. Skipped automatically on any Accessories build but 1.1.0-beta.54.")
                .define("contains_fast_path", true);

        tickAllocationTrimmed = builder
                .comment(
                        "T-A - Run an allocation-trimmed copy of Accessories' per-entity tick.",
                        "Same calls in the same order as Accessories' own tick, but slot references, slot ids,",
                        "dirty maps and attribute builders are only created when a slot actually needs them.",
                        "Server side only. Skipped automatically on any Accessories build but 1.1.0-beta.54.")
                .define("tick_allocation_trimmed", true);
        // Closes the section; without it, values that the caller defines later on the same builder
        // would land inside "accessories".
        builder.pop();
    }
}
