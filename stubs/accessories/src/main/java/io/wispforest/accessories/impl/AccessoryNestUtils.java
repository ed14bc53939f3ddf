/** Stand-in for Accessories' AccessoryNestUtils: a stack's nested accessories, kept as a data component. */
package io.wispforest.accessories.impl;

import io.wispforest.accessories.api.components.AccessoryNestContainerContents;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

public final class AccessoryNestUtils {
    public static final DataComponentType<AccessoryNestContainerContents> NESTED_ACCESSORIES =
            DataComponentType.<AccessoryNestContainerContents>builder().build();

    private AccessoryNestUtils() {}

    /** Null when the stack nests nothing. */
    public static AccessoryNestContainerContents getData(ItemStack stack) { return stack.get(NESTED_ACCESSORIES); }
}
