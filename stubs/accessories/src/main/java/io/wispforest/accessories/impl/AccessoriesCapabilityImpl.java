/** Stand-in for Accessories' AccessoriesCapabilityImpl: the standard capability, a view on the entity's holder. */
package io.wispforest.accessories.impl;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

public class AccessoriesCapabilityImpl implements AccessoriesCapability {
    private final LivingEntity entity;
    private final AccessoriesHolderImpl holder;

    /** Re-reads the holder (builds the entity's containers, places stacks loaded from a tag). */
    public AccessoriesCapabilityImpl(LivingEntity entity) {
        this.entity = entity;
        this.holder = AccessoriesHolderImpl.of(entity);
        holder.init(this);
    }

    @Override
    public LivingEntity entity() { return entity; }

    @Override
    public AccessoriesHolderImpl getHolder() { return holder; }

    @Override
    public Map<String, AccessoriesContainer> getContainers() { return holder.getAllSlotContainers(); }

    /** Brings each container awaiting update to its slot's current size. */
    @Override
    public void updateContainers() {
        for (AccessoriesContainer container : holder.containersRequiringUpdates) {
            ((AccessoriesContainerImpl) container).update(holder.invalidStacks);
        }
    }
}
