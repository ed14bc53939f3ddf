/** Stand-in for Accessories' networking: records each packet instead of sending it. */
package io.wispforest.accessories.networking;

import io.wispforest.accessories.StandInLog;
import io.wispforest.accessories.api.AccessoriesContainer;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class AccessoriesNetworking {
    private AccessoriesNetworking() {}

    /** To the entity's trackers and, for a player, the player itself. */
    public static void sendToTrackingAndSelf(Entity entity, Object packet) {
        StandInLog.record("sync", entity, packet);
    }

    /** The container sync: updated containers by slot name, then the dirty stacks by slot id. */
    public record SyncContainerData(List<String> updatedContainers, Map<String, ItemStack> dirtyStacks,
                                    Map<String, ItemStack> dirtyCosmeticStacks) {
        public SyncContainerData(Set<AccessoriesContainer> updated, Map<String, ItemStack> dirtyStacks,
                                 Map<String, ItemStack> dirtyCosmeticStacks) {
            this(updated.stream().map(AccessoriesContainer::getSlotName).toList(), dirtyStacks, dirtyCosmeticStacks);
        }
    }
}
