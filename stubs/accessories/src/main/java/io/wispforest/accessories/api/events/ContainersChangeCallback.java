/** Stand-in for Accessories' containers-changed event: records each firing. */
package io.wispforest.accessories.api.events;

import io.wispforest.accessories.StandInLog;
import io.wispforest.accessories.api.AccessoriesContainer;

import java.util.Set;

import net.minecraft.world.entity.LivingEntity;

public final class ContainersChangeCallback {
    private ContainersChangeCallback() {}

    public static void fire(LivingEntity entity, Set<AccessoriesContainer> updated) {
        // Unlike the real event, no registered listener is called.
        StandInLog.record("containers", entity, updated.stream().map(AccessoriesContainer::getSlotName).toList());
    }
}
