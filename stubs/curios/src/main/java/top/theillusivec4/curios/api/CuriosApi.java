/** Stand-in for Curios' API entry point: the curio slots each player wears. */
package top.theillusivec4.curios.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = Collections.synchronizedMap(new WeakHashMap<>());

    private CuriosApi() {}

    /** Players have curio slots; other entities none. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return entity instanceof Player ? Optional.of(INVENTORIES.computeIfAbsent(entity, e -> new Slots())) : Optional.empty();
    }

    /** Each slot ("type#index") with its stack, in equip order. */
    private static final class Slots implements ICuriosItemHandler {
        private final Map<String, ItemStack> slots = new LinkedHashMap<>();

        @Override
        public Optional<ItemStack> findFirstCurio(Predicate<ItemStack> filter) {
            return slots.values().stream().filter(filter).findFirst();
        }

        @Override
        public void setEquippedCurio(String identifier, int index, ItemStack stack) {
            slots.put(identifier + "#" + index, stack);
        }
    }
}
