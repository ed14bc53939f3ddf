/** Stand-in for Accessories' AccessoriesContainerImpl: one slot type's accessory and cosmetic stacks. */
package io.wispforest.accessories.impl;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.data.EntitySlotLoader;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class AccessoriesContainerImpl implements AccessoriesContainer {
    private final AccessoriesCapability capability;
    private final String slotName;
    private final ExpandedSimpleContainer accessories;
    private final ExpandedSimpleContainer cosmetics;

    public AccessoriesContainerImpl(AccessoriesCapability capability, String slotName, int size) {
        this.capability = capability;
        this.slotName = slotName;
        this.accessories = new ExpandedSimpleContainer(size);
        this.cosmetics = new ExpandedSimpleContainer(size);
    }

    @Override
    public AccessoriesCapability capability() { return capability; }

    @Override
    public String getSlotName() { return slotName; }

    @Override
    public ExpandedSimpleContainer getAccessories() { return accessories; }

    @Override
    public ExpandedSimpleContainer getCosmeticAccessories() { return cosmetics; }

    /** Resizes to the slot's current size for the entity; stacks that no longer fit become invalid. */
    void update(List<ItemStack> invalid) {
        int size = EntitySlotLoader.getEntitySlots(capability.entity()).getOrDefault(slotName, 0);
        accessories.resize(size, invalid);
        cosmetics.resize(size, invalid);
    }
}
