package com.valnevel.arcadiatweaks.neoforge.accessories;

import com.valnevel.arcadiatweaks.common.modules.accessories.AccessoriesTweaks;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.impl.AccessoriesCapabilityImpl;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Target of the hook inserted by AccessoriesContainsSurgery. Returning false lets the original
 * handler body run. Returning true makes the handler return at once, leaving cir as set here.
 */
public final class ArcadiaAccessoriesContains {

    public static volatile int faultForTest = 0;

    private ArcadiaAccessoriesContains() {}

    public static boolean handle(Inventory inventory, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (!AccessoriesTweaks.containsFastPathEnabled()) return false;

        Player player = inventory.player;
        // The client side always falls through to the original body.
        if (player.level().isClientSide()) return false;

        AccessoriesCapability capability = AccessoriesCapability.get(player);
        // The original body also returns without a value when the capability is null, so skipping
        // it is equivalent.
        if (capability == null) return true;

        // El fast path solo se aplica sobre la implementación estándar; cualquier otra pasa por isEquipped.
        // Se comprueba exactamente la clase, de modo que las subclases también quedan fuera.
        if (capability.getClass() != AccessoriesCapabilityImpl.class) {
            // This is the same test as the matched predicate lambda: the candidate must be empty
            // and also match the stack. Like Accessories' own, it never matches a worn accessory,
            // so the answer is the one the skipped handler body would give.
            if (capability.isEquipped(candidate -> candidate.isEmpty()
                            && ItemStack.isSameItemSameComponents(candidate, stack))) {
                cir.setReturnValue(true);
            }
            return true;
        }

        // faulty reads faultForTest again. A value of 2 uses a predicate without the empty check;
        // any other nonzero value only touches the holder and containers.
        if (faultForTest != 0) return faulty(capability, stack, cir);

        // These results are discarded and cir is not set, so this path never answers true.
        capability.getHolder();
        for (AccessoriesContainer container : capability.getContainers().values()) {
            container.getAccessories();
        }
        return true;
    }

    // Variantes defectuosas para pruebas; en operación faultForTest queda a cero.
    private static boolean faulty(AccessoriesCapability capability, ItemStack stack,
                                  CallbackInfoReturnable<Boolean> cir) {
        if (faultForTest == 2) {
            if (capability.isEquipped(candidate -> ItemStack.isSameItemSameComponents(candidate, stack))) {
                cir.setReturnValue(true);
            }
            return true;
        }
        capability.getHolder();
        capability.getContainers();
        return true;
    }
}
