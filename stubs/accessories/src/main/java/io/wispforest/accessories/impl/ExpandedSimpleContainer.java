/** Stand-in for Accessories' ExpandedSimpleContainer: stacks, the stacks seen last tick and per-slot flags. */
package io.wispforest.accessories.impl;

import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class ExpandedSimpleContainer {
    private ItemStack[] items = {};
    private ItemStack[] previousItems = {};
    private final BitSet flagged = new BitSet();

    public ExpandedSimpleContainer(int size) { resize(size, List.of()); }

    public int getContainerSize() { return items.length; }

    public ItemStack getItem(int slot) { return items[slot]; }

    /** A new stack of the same item flags the slot: the next tick takes it as a replacement, not a mutation. */
    public void setItem(int slot, ItemStack stack) {
        if (ItemStack.isSameItem(items[slot], stack)) flagged.set(slot);
        items[slot] = stack;
    }

    public ItemStack getPreviousItem(int slot) { return previousItems[slot]; }

    public void setPreviousItem(int slot, ItemStack stack) { previousItems[slot] = stack; }

    /** Reads and clears the slot's flag. */
    public boolean isSlotFlagged(int slot) {
        boolean set = flagged.get(slot);
        flagged.clear(slot);
        return set;
    }

    /** Stacks beyond the new size go to overflow. */
    void resize(int size, List<ItemStack> overflow) {
        for (int i = size; i < items.length; i++) {
            if (!items[i].isEmpty()) overflow.add(items[i]);
        }
        int old = items.length;
        items = Arrays.copyOf(items, size);
        previousItems = Arrays.copyOf(previousItems, size);
        Arrays.fill(items, Math.min(old, size), size, ItemStack.EMPTY);
        Arrays.fill(previousItems, Math.min(old, size), size, ItemStack.EMPTY);
    }
}
