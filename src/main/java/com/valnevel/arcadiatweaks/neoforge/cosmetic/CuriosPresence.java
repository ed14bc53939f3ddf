package com.valnevel.arcadiatweaks.neoforge.cosmetic;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * The Curios slots folded into the snapshot when Curios is present. Touches {@code top.theillusivec4}
 * and is used only when Curios is loaded.
 */
final class CuriosPresence {

    /** {@code capture} runs on the server thread and never nests, so a single holder is stable. */
    private static ItemPresence target;

    /**
     * Shared constant that writes into the static target. Returning false keeps findFirstCurio
     * walking every slot.
     */
    private static final Predicate<ItemStack> COLLECT = stack -> {
        if (!stack.isEmpty()) {
            target.add(stack.getItem());
        }
        return false;
    };

    private CuriosPresence() {}

    /**
     * Adds every item worn in a Curios slot to the snapshot. {@code findFirstCurio} only walks the
     * slots here: the predicate records each item and never matches.
     */
    static void addCurioItems(Player player, ItemPresence snapshot) {
        // A player without a Curios inventory adds nothing.
        Optional<ICuriosItemHandler> handler = CuriosApi.getCuriosInventory(player);
        if (handler.isPresent()) {
            target = snapshot;
            try {
                handler.get().findFirstCurio(COLLECT);
            } finally {
                // Cleared even on an exception, so the holder never keeps a snapshot past the
                // call.
                target = null;
            }
        }
    }
}
