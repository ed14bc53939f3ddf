/** Stand-in for Accessories' AccessoriesAPI: the accessory registered for each item. */
package io.wispforest.accessories.api;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class AccessoriesAPI {
    private static final Accessory DEFAULT = new Accessory() {};
    private static final Map<Item, Accessory> ACCESSORIES = new HashMap<>();

    private AccessoriesAPI() {}

    public static void registerAccessory(Item item, Accessory accessory) { ACCESSORIES.put(item, accessory); }

    public static Accessory getOrDefaultAccessory(ItemStack stack) {
        return ACCESSORIES.getOrDefault(stack.getItem(), DEFAULT);
    }
}
