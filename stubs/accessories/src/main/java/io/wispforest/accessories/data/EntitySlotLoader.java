/** Stand-in for Accessories' EntitySlotLoader: the accessory slots (name to size) of each entity type. */
package io.wispforest.accessories.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class EntitySlotLoader {
    private static final Map<EntityType<?>, Map<String, Integer>> SLOTS = new HashMap<>();

    private EntitySlotLoader() {}

    public static void register(EntityType<?> type, Map<String, Integer> slots) { SLOTS.put(type, slots); }

    public static Map<String, Integer> getEntitySlots(LivingEntity entity) {
        return SLOTS.getOrDefault(entity.getType(), Map.of());
    }
}
