/** Stand-in for Accessories' AccessoryChangeCallback event: records each firing. */
package io.wispforest.accessories.api.events;

import io.wispforest.accessories.StandInLog;
import io.wispforest.accessories.api.slot.SlotReference;

import net.minecraft.world.item.ItemStack;

public final class AccessoryChangeCallback {
    private AccessoryChangeCallback() {}

    /**
     * Unlike the real event, calls no registered listener.
     */
    public static void fire(ItemStack last, ItemStack current, SlotReference reference, SlotStateChange change) {
        StandInLog.record("change", last, current, reference, change);
    }
}
