/** Stand-in for Accessories' Accessory: what an item does in an accessory slot. */
package io.wispforest.accessories.api;

import io.wispforest.accessories.api.attributes.AccessoryAttributeBuilder;
import io.wispforest.accessories.api.slot.SlotReference;

import net.minecraft.world.item.ItemStack;

public interface Accessory {
    default void tick(ItemStack stack, SlotReference reference) {}

    default void onEquip(ItemStack stack, SlotReference reference) {}

    default void onUnequip(ItemStack stack, SlotReference reference) {}

    /** Adds the attribute modifiers the stack gives in that slot. */
    default void getModifiers(ItemStack stack, SlotReference reference, AccessoryAttributeBuilder builder) {}
}
