/** Stand-in for Accessories' equip/unequip advancement triggers: records each trigger. */
package io.wispforest.accessories.criteria;

import io.wispforest.accessories.StandInLog;
import io.wispforest.accessories.api.slot.SlotReference;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike the real triggers, neither method triggers any player advancement criterion.
 */
public final class AccessoriesCriteria {
    private AccessoriesCriteria() {}

    public static void equipped(ServerPlayer player, ItemStack stack, SlotReference reference) {
        StandInLog.record("equipped", player, stack, reference);
    }

    public static void unequipped(ServerPlayer player, ItemStack stack, SlotReference reference) {
        StandInLog.record("unequipped", player, stack, reference);
    }
}
