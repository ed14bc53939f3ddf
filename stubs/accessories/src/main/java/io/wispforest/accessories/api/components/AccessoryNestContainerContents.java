/** Stand-in for Accessories' AccessoryNestContainerContents: the accessories nested in a stack. */
package io.wispforest.accessories.api.components;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record AccessoryNestContainerContents(List<ItemStack> accessories) {}
