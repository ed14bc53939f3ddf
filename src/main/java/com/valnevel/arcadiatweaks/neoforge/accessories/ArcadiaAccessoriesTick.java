/*
 * Runs one living entity's accessory pass for a tick. It ticks every equipped accessory. On the
 * server it also finds slots whose stack differs from the stored previous item, gathers attribute
 * modifiers to remove and add, fires the equip, unequip and change callbacks, and syncs the
 * changed slots to the entity and to tracking players. The slot containers are read through
 * AccessoriesHolderImplAccessor, and nested stack changes go to Accessories' own handler through
 * AccessoriesEventHandlerInvoker. The pass updates state it shares with Accessories: the per-slot
 * previous items, the holder's containersRequiringUpdates set and its invalidStacks list.
 */
package com.valnevel.arcadiatweaks.neoforge.accessories;

import com.valnevel.arcadiatweaks.neoforge.mixin.accessories.AccessoriesEventHandlerInvoker;
import com.valnevel.arcadiatweaks.neoforge.mixin.accessories.AccessoriesHolderImplAccessor;

import io.wispforest.accessories.api.AccessoriesAPI;
import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.api.attributes.AccessoryAttributeBuilder;
import io.wispforest.accessories.api.events.AccessoryChangeCallback;
import io.wispforest.accessories.api.events.ContainersChangeCallback;
import io.wispforest.accessories.api.events.SlotStateChange;
import io.wispforest.accessories.api.slot.SlotReference;
import io.wispforest.accessories.criteria.AccessoriesCriteria;
import io.wispforest.accessories.impl.AccessoriesCapabilityImpl;
import io.wispforest.accessories.impl.AccessoriesHolderImpl;
import io.wispforest.accessories.impl.AccessoryNestUtils;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;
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

/**
 * T-A: Accessories' onLivingEntityTick, call for call and in the same order, with the slot
 * reference, slot id, dirty maps and attribute builders created only when a slot needs them. The
 * TICK pins guarantee what this rests on: createReference and SlotReference.of only build a value,
 * and AttributeUtils does nothing with an empty builder, so a builder never created is never passed.
 */
public final class ArcadiaAccessoriesTick {

    private ArcadiaAccessoriesTick() {}

    /**
     * A removed entity returns at once, which also skips the invalid-stack handling at the end.
     */
    public static void tick(LivingEntity entity) {
        if (entity.isRemoved()) return;
        // A null capability skips the slot pass but still reaches the holder checks below.
        AccessoriesCapability capability = AccessoriesCapability.get(entity);
        if (capability != null) {
            Map<String, ItemStack> dirtyStacks = null;
            Map<String, ItemStack> dirtyCosmeticStacks = null;
            AccessoryAttributeBuilder removedAttributes = null;
            AccessoryAttributeBuilder addedAttributes = null;
            Map<String, AccessoriesContainer> containers =
                    ((AccessoriesHolderImplAccessor) capability.getHolder()).arcadia$getAllSlotContainers();
            for (AccessoriesContainer container : containers.values()) {
                ExpandedSimpleContainer accessories = container.getAccessories();
                ExpandedSimpleContainer cosmetics = container.getCosmeticAccessories();
                // Cosmetic slots are read with the same index, so this loop relies on the cosmetic
                // container having at least as many slots as the accessories one.
                for (int i = 0; i < accessories.getContainerSize(); i++) {
                    // Empty and unchanged slots, the usual case, need no reference and no id.
                    SlotReference reference = null;
                    String slotId = null;
                    ItemStack current = accessories.getItem(i);
                    if (!current.isEmpty()) {
                        reference = container.createReference(i);
                        current.inventoryTick(entity.level(), entity, -1, false);
                        AccessoriesAPI.getOrDefaultAccessory(current).tick(current, reference);
                    }
                    ItemStack last = accessories.getPreviousItem(i);
                    // On the client, or for a dying entity, only the ticking above runs; continue
                    // also skips the cosmetic comparison, so neither previous item is updated.
                    if (entity.level().isClientSide() || entity.isDeadOrDying()) continue;
                    // ItemStack.matches also compares count and components; e.g. 16 arrows
                    // becoming 15 is a change, but being the same item it stays a MUTATION unless
                    // the slot is flagged.
                    if (!ItemStack.matches(current, last)) {
                        // An item taken out of the slot (current empty, last not) arrives here
                        // without a reference, so one is made now.
                        if (reference == null) reference = container.createReference(i);
                        // Slot name, a slash and the index, e.g. index 2 gives "<slot name>/2".
                        slotId = container.getSlotName() + "/" + i;
                        // A copy is stored, so later edits to the live stack still differ from it
                        // on the next tick.
                        accessories.setPreviousItem(i, current.copy());
                        if (dirtyStacks == null) dirtyStacks = new HashMap<>();
                        dirtyStacks.put(slotId, current.copy());
                        // Modifiers of the old stack go to the removal builder and those of the
                        // new stack to the addition builder; both are applied once, after every
                        // container.
                        if (!last.isEmpty()) {
                            if (removedAttributes == null) removedAttributes = new AccessoryAttributeBuilder();
                            AccessoriesAPI.getOrDefaultAccessory(last).getModifiers(last, reference, removedAttributes);
                        }
                        if (!current.isEmpty()) {
                            if (addedAttributes == null) addedAttributes = new AccessoryAttributeBuilder();
                            AccessoriesAPI.getOrDefaultAccessory(current).getModifiers(current, reference, addedAttributes);
                        }
                        SlotStateChange change = SlotStateChange.MUTATION;
                        // Same short-circuit as Accessories: the flag is read (and cleared) only for the same item.
                        if (!ItemStack.isSameItem(current, last) || accessories.isSlotFlagged(i)) {
                            // Both callbacks run even when one side is empty, e.g. unequip on the
                            // old item and equip on an empty stack when a slot is cleared.
                            AccessoriesAPI.getOrDefaultAccessory(last).onUnequip(last, reference);
                            AccessoriesAPI.getOrDefaultAccessory(current).onEquip(current, reference);
                            // Advancement criteria apply only to server players; other living
                            // entities get the callbacks alone.
                            if (entity instanceof ServerPlayer player) {
                                if (!current.isEmpty()) AccessoriesCriteria.equipped(player, current, reference);
                                if (!last.isEmpty()) AccessoriesCriteria.unequipped(player, last, reference);
                            }
                            change = SlotStateChange.REPLACEMENT;
                        }
                        AccessoryChangeCallback.fire(last, current, reference, change);
                        // Hands the nested accessory data of the old and new stacks to
                        // Accessories' own handler.
                        AccessoriesEventHandlerInvoker.arcadia$recursiveStackChange(reference,
                                AccessoryNestUtils.getData(last), AccessoryNestUtils.getData(current));
                    }
                    ItemStack cosmetic = cosmetics.getItem(i);
                    if (!ItemStack.matches(cosmetic, cosmetics.getPreviousItem(i))) {
                        cosmetics.setPreviousItem(i, cosmetic.copy());
                        // Reuses the id already built when the accessory in the same slot changed
                        // this tick.
                        if (slotId == null) slotId = container.getSlotName() + "/" + i;
                        if (dirtyCosmeticStacks == null) dirtyCosmeticStacks = new HashMap<>();
                        dirtyCosmeticStacks.put(slotId, cosmetic.copy());
                    }
                }
            }
            // All server-side effects of the pass happen here, once per tick, after every slot is
            // scanned.
            if (!entity.level().isClientSide()) {
                if (removedAttributes != null) AttributeUtils.removeTransientAttributeModifiers(entity, removedAttributes);
                if (addedAttributes != null) AttributeUtils.addTransientAttributeModifiers(entity, addedAttributes);
                // The same set instance is passed to the callback and the sync message, and it is
                // emptied only after both.
                Set<AccessoriesContainer> updated = capability.getHolder().containersRequiringUpdates;
                capability.updateContainers();
                ContainersChangeCallback.fire(entity, updated);
                // No packet is sent when no slot changed and no container needs an update.
                if (dirtyStacks != null || dirtyCosmeticStacks != null || !updated.isEmpty()) {
                    // A map that was never created is sent as an empty map.
                    AccessoriesNetworking.sendToTrackingAndSelf(entity, new AccessoriesNetworking.SyncContainerData(updated,
                            dirtyStacks == null ? Map.of() : dirtyStacks,
                            dirtyCosmeticStacks == null ? Map.of() : dirtyCosmeticStacks));
                }
                updated.clear();
            }
        }
        // Runs on both sides and whether or not a capability was found.
        AccessoriesHolderImpl holder = AccessoriesHolderImpl.of(entity);
        if (((AccessoriesHolderImplAccessor) holder).arcadia$isLoadedFromTag() && capability == null) {
            // Constructed for its side effect: the constructor re-reads the holder.
            new AccessoriesCapabilityImpl(entity);
        }
        // Stacks the holder could not keep go back into a player's inventory or are dropped at any
        // other entity; clearing the list afterwards returns each stack once.
        List<ItemStack> invalidStacks = holder.invalidStacks;
        if (invalidStacks.isEmpty()) return;
        for (ItemStack stack : invalidStacks) {
            if (entity instanceof Player player) player.getInventory().placeItemBackInInventory(stack);
            else entity.spawnAtLocation(stack);
        }
        invalidStacks.clear();
    }
}
