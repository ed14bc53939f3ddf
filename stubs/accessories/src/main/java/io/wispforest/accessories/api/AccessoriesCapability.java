/** Stand-in for Accessories' AccessoriesCapability: an entity's accessory slots, by slot name. */
package io.wispforest.accessories.api;

import io.wispforest.accessories.data.EntitySlotLoader;
import io.wispforest.accessories.impl.AccessoriesCapabilityImpl;
import io.wispforest.accessories.impl.AccessoriesHolderImpl;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface AccessoriesCapability {
    /** Null for an entity without slots; else a new view on its holder (or the entity's own capability). */
    static AccessoriesCapability get(LivingEntity entity) {
        if (entity instanceof Provider provider) return provider.accessoriesCapability();
        return EntitySlotLoader.getEntitySlots(entity).isEmpty() ? null : new AccessoriesCapabilityImpl(entity);
    }

    LivingEntity entity();

    AccessoriesHolderImpl getHolder();

    Map<String, AccessoriesContainer> getContainers();

    void updateContainers();

    /** Whether an equipped (non-empty) accessory matches. */
    default boolean isEquipped(Predicate<ItemStack> predicate) {
        for (AccessoriesContainer container : getContainers().values()) {
            ExpandedSimpleContainer accessories = container.getAccessories();
            for (int i = 0; i < accessories.getContainerSize(); i++) {
                ItemStack stack = accessories.getItem(i);
                if (!stack.isEmpty() && predicate.test(stack)) return true;
            }
        }
        return false;
    }

    /** An entity that supplies its own capability class (as other mods' entities may). */
    interface Provider {
        AccessoriesCapability accessoriesCapability();
    }
}
