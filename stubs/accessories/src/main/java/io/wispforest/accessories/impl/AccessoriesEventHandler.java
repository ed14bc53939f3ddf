/** Stand-in for Accessories' AccessoriesEventHandler: its per-entity tick and nested stack changes. */
package io.wispforest.accessories.impl;

import io.wispforest.accessories.api.AccessoriesAPI;
import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.api.attributes.AccessoryAttributeBuilder;
import io.wispforest.accessories.api.components.AccessoryNestContainerContents;
import io.wispforest.accessories.api.events.AccessoryChangeCallback;
import io.wispforest.accessories.api.events.ContainersChangeCallback;
import io.wispforest.accessories.api.events.SlotStateChange;
import io.wispforest.accessories.api.slot.SlotReference;
import io.wispforest.accessories.criteria.AccessoriesCriteria;
import io.wispforest.accessories.networking.AccessoriesNetworking;
import io.wispforest.accessories.utils.AttributeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AccessoriesEventHandler {
    public static void onLivingEntityTick(LivingEntity entity) {
        if (entity.isRemoved()) return;
        AccessoriesCapability capability = AccessoriesCapability.get(entity);
        if (capability != null) {
            Map<String, ItemStack> dirtyStacks = new HashMap<>();
            Map<String, ItemStack> dirtyCosmeticStacks = new HashMap<>();
            AccessoryAttributeBuilder removedAttributes = new AccessoryAttributeBuilder();
            AccessoryAttributeBuilder addedAttributes = new AccessoryAttributeBuilder();
            for (AccessoriesContainer container : capability.getHolder().getAllSlotContainers().values()) {
                ExpandedSimpleContainer accessories = container.getAccessories();
                ExpandedSimpleContainer cosmetics = container.getCosmeticAccessories();
                for (int i = 0; i < accessories.getContainerSize(); i++) {
                    SlotReference reference = container.createReference(i);
                    String slotId = container.getSlotName() + "/" + i;
                    ItemStack current = accessories.getItem(i);
                    if (!current.isEmpty()) {
                        current.inventoryTick(entity.level(), entity, -1, false);
                        AccessoriesAPI.getOrDefaultAccessory(current).tick(current, reference);
                    }
                    ItemStack last = accessories.getPreviousItem(i);
                    if (entity.level().isClientSide() || entity.isDeadOrDying()) continue;
                    if (!ItemStack.matches(current, last)) {
                        accessories.setPreviousItem(i, current.copy());
                        dirtyStacks.put(slotId, current.copy());
                        if (!last.isEmpty()) AccessoriesAPI.getOrDefaultAccessory(last).getModifiers(last, reference, removedAttributes);
                        if (!current.isEmpty()) AccessoriesAPI.getOrDefaultAccessory(current).getModifiers(current, reference, addedAttributes);
                        SlotStateChange change = SlotStateChange.MUTATION;
                        if (!ItemStack.isSameItem(current, last) || accessories.isSlotFlagged(i)) {
                            AccessoriesAPI.getOrDefaultAccessory(last).onUnequip(last, reference);
                            AccessoriesAPI.getOrDefaultAccessory(current).onEquip(current, reference);
                            if (entity instanceof ServerPlayer player) {
                                if (!current.isEmpty()) AccessoriesCriteria.equipped(player, current, reference);
                                if (!last.isEmpty()) AccessoriesCriteria.unequipped(player, last, reference);
                            }
                            change = SlotStateChange.REPLACEMENT;
                        }
                        AccessoryChangeCallback.fire(last, current, reference, change);
                        recursiveStackChange(reference, AccessoryNestUtils.getData(last), AccessoryNestUtils.getData(current));
                    }
                    ItemStack cosmetic = cosmetics.getItem(i);
                    if (!ItemStack.matches(cosmetic, cosmetics.getPreviousItem(i))) {
                        cosmetics.setPreviousItem(i, cosmetic.copy());
                        dirtyCosmeticStacks.put(slotId, cosmetic.copy());
                    }
                }
            }
            if (!entity.level().isClientSide()) {
                AttributeUtils.removeTransientAttributeModifiers(entity, removedAttributes);
                AttributeUtils.addTransientAttributeModifiers(entity, addedAttributes);
                Set<AccessoriesContainer> updated = capability.getHolder().containersRequiringUpdates;
                capability.updateContainers();
                ContainersChangeCallback.fire(entity, updated);
                if (!dirtyStacks.isEmpty() || !dirtyCosmeticStacks.isEmpty() || !updated.isEmpty()) {
                    AccessoriesNetworking.sendToTrackingAndSelf(entity,
                            new AccessoriesNetworking.SyncContainerData(updated, dirtyStacks, dirtyCosmeticStacks));
                }
                updated.clear();
            }
        }
        AccessoriesHolderImpl holder = AccessoriesHolderImpl.of(entity);
        if (holder.loadedFromTag && capability == null) new AccessoriesCapabilityImpl(entity);
        for (ItemStack stack : holder.invalidStacks) {
            if (entity instanceof Player player) player.getInventory().placeItemBackInInventory(stack);
            else entity.spawnAtLocation(stack);
        }
        holder.invalidStacks.clear();
    }

    /** Unequips and equips the nested stacks that differ between the two nests, depth first. */
    private static void recursiveStackChange(SlotReference reference, AccessoryNestContainerContents last,
                                             AccessoryNestContainerContents current) {
        List<ItemStack> before = last == null ? List.of() : last.accessories();
        List<ItemStack> after = current == null ? List.of() : current.accessories();
        for (int i = 0; i < Math.max(before.size(), after.size()); i++) {
            ItemStack was = i < before.size() ? before.get(i) : ItemStack.EMPTY;
            ItemStack now = i < after.size() ? after.get(i) : ItemStack.EMPTY;
            if (ItemStack.matches(was, now)) continue;
            AccessoriesAPI.getOrDefaultAccessory(was).onUnequip(was, reference);
            AccessoriesAPI.getOrDefaultAccessory(now).onEquip(now, reference);
            recursiveStackChange(reference, AccessoryNestUtils.getData(was), AccessoryNestUtils.getData(now));
        }
    }
}
