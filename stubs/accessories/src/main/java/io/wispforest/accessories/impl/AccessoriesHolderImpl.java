/** Stand-in for Accessories' AccessoriesHolderImpl: the accessory state attached to an entity. */
package io.wispforest.accessories.impl;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.data.EntitySlotLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class AccessoriesHolderImpl {
    // Stands for the entity's data attachment.
    private static final Map<LivingEntity, AccessoriesHolderImpl> ATTACHED = new WeakHashMap<>();

    private final LivingEntity entity;
    private final Map<String, AccessoriesContainer> slotContainers = new LinkedHashMap<>();
    private Map<String, List<ItemStack>> loaded = Map.of();
    boolean loadedFromTag;
    public final List<ItemStack> invalidStacks = new ArrayList<>();
    public final Set<AccessoriesContainer> containersRequiringUpdates = new LinkedHashSet<>();

    private AccessoriesHolderImpl(LivingEntity entity) { this.entity = entity; }

    public static AccessoriesHolderImpl of(LivingEntity entity) {
        return ATTACHED.computeIfAbsent(entity, AccessoriesHolderImpl::new);
    }

    /** Stands for reading the saved tag: each slot's stacks, placed when a capability next re-reads the holder. */
    public void read(Map<String, List<ItemStack>> saved) {
        loaded = saved;
        loadedFromTag = true;
    }

    Map<String, AccessoriesContainer> getAllSlotContainers() { return slotContainers; }

    /** Builds the containers the entity's slots want (all then await an update) and places loaded stacks. */
    void init(AccessoriesCapability capability) {
        if (!loadedFromTag && !slotContainers.isEmpty()) return;
        EntitySlotLoader.getEntitySlots(entity).forEach((name, size) -> containersRequiringUpdates.add(
                slotContainers.computeIfAbsent(name, n -> new AccessoriesContainerImpl(capability, n, size))));
        loaded.forEach((name, stacks) -> {
            AccessoriesContainer container = slotContainers.get(name);
            for (int i = 0; i < stacks.size(); i++) {
                if (container != null && i < container.getAccessories().getContainerSize()) {
                    container.getAccessories().setItem(i, stacks.get(i));
                } else {
                    invalidStacks.add(stacks.get(i));
                }
            }
        });
        loaded = Map.of();
        loadedFromTag = false;
    }
}
