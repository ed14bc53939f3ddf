/** Stand-in for Copycats+' MaterialItemStorage: the material item placed in each part of a multi-state copycat. */
package com.copycatsplus.copycats.foundation.copycat.multistate;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

public class MaterialItemStorage {
    private final Map<String, ItemStack> materials = new HashMap<>();

    public ItemStack getMaterialItem(String part) {
        return materials.getOrDefault(part, ItemStack.EMPTY);
    }

    public void setMaterialItem(String part, ItemStack stack) {
        materials.put(part, stack);
    }

    public void clear() {
        materials.clear();
    }
}
