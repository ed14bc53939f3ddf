/** Stand-in for Minecraft's player Inventory: main, armour and offhand compartments. */
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    public boolean contains(ItemStack stack) {
        for (List<ItemStack> compartment : compartments) {
            for (ItemStack held : compartment) {
                // Empty slots are compared too; the game skips them.
                if (ItemStack.isSameItemSameComponents(held, stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Merges the stack into matching main slots, then the first empty one; true when all of it went in. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack held = items.get(i);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                // Grows past the max stack size; the game fills each slot only up to its limit.
                held.grow(stack.getCount());
                stack.setCount(0);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.copy());
                stack.setCount(0);
            }
        }
        // True for an empty stack, which the game's add rejects with false.
        return stack.isEmpty();
    }

    /** Adds the stack, dropping at the player's feet what does not fit. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack)) player.spawnAtLocation(stack);
    }

    @Override
    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override
    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> compartment : compartments) {
            if (slot < compartment.size()) {
                return compartment.get(slot);
            }
            slot -= compartment.size();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> compartment : compartments) {
            if (slot < compartment.size()) {
                compartment.set(slot, stack);
                return;
            }
            slot -= compartment.size();
        }
    }

    /** Ticks every held stack, as the player's tick does. */
    public void tick() {
        for (NonNullList<ItemStack> compartment : compartments) {
            for (int i = 0; i < compartment.size(); i++) {
                // Empty stacks tick too; the game skips them.
                compartment.get(i).inventoryTick(player.level(), player, i, selected == i);
            }
        }
    }
}
