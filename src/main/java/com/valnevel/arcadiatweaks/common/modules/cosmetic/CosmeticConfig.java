/*
 * Declares one boolean switch, contains_presence_gate, which defaults to true, in a "cosmetic"
 * config section. The constructor pushes the section, defines the value and pops, so it must run
 * on the builder while that builder is still being assembled. The BooleanValue is exposed as a
 * public field and read through ArcadiaConfig.COSMETIC by CosmeticModule for its startup log.
 */
package com.valnevel.arcadiatweaks.common.modules.cosmetic;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Toggles for CosmeticWeapons / CosmeticArmours optimizations. Each entry is a
 * runtime kill-switch separate from the module toggle: leaving the module on
 * while disabling one optimization turns off the corresponding Mixin path.
 */
public final class CosmeticConfig {
    /**
     * Holds only this strategy's switch; the module-wide toggle is a separate value,
     * MODULE_COSMETIC_ENABLED, checked in CosmeticModule.enabledByConfig.
     */
    public final ModConfigSpec.BooleanValue containsPresenceGate;

    public CosmeticConfig(ModConfigSpec.Builder builder) {
        builder.comment(
                "CosmeticWeapons / CosmeticArmours optimizations. Each entry is a kill-switch - set false to",
                "disable the corresponding Mixin path while keeping the rest active.")
              .push("cosmetic");

        containsPresenceGate = builder
            .comment(
                "Item-presence gate for the advancement tick procedures.",
                "Every player tick, 17 procedures of the two mods test up to 22 items each with",
                "Inventory.contains (a full scan of the inventory, Curios and Accessories per item).",
                "When enabled, the first test of each procedure runs normally; if it finds nothing, the",
                "items present in the inventory and Curios slots are listed once, and the later tests of",
                "that call skip the scan for an item that is not in the list (it cannot match).",
                "Exact: same answers, same advancements at the same moment. Server side only. Turns itself",
                "off at server start, with a warning, when another mod hooks Inventory.contains or the",
                "ItemStack comparison it relies on.")
            .define("contains_presence_gate", true);
        // Closes the "cosmetic" section, so values defined later on the same builder do not nest
        // under it.
        builder.pop();
    }
}
