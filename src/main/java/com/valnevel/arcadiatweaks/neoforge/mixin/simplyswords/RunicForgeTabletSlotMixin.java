/*
 * Closes the last tablet slots of the Runic Forge when the weapon in slot 0 carries a lock, so
 * locked levels cannot be filled again with tablets. It only turns an allowed placement into a
 * refused one, never the reverse.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.simplyswords;

import com.valnevel.arcadiatweaks.common.modules.simplyswords.RunicForgeLock;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.sweenus.simplyswords.screen.RunicForgeScreenHandler$TabletSlot")
public abstract class RunicForgeTabletSlotMixin extends Slot {

    private static final int WEAPON_SLOT = 0;
    private static final int TABLET_START = 3;

    private RunicForgeTabletSlotMixin(Container container, int index, int x, int y) {
        super(container, index, x, y);
    }

    @Inject(method = "mayPlace", at = @At("RETURN"), cancellable = true)
    private void arcadia$keepLockedSlotsClosed(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValueZ() || !RunicForgeLock.enabled()) {
            return;
        }
        int lock = RunicForgeLock.get(this.container.getItem(WEAPON_SLOT));
        if (lock <= 0) {
            return;
        }
        // The last `lock` tablet slots stay closed.
        int tabletIndex = this.getContainerSlot() - TABLET_START;
        // Example with MAX_LEVEL 8 and lock 2: container slots 9 and 10 (tablet indices 6 and 7)
        // are refused, while slots 3 to 8 stay open.
        if (tabletIndex >= RunicForgeLock.MAX_LEVEL - lock) {
            cir.setReturnValue(false);
        }
    }
}
