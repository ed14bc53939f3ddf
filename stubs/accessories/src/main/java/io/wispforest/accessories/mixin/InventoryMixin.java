/** Stand-in for Accessories' InventoryMixin: extends Inventory.contains(ItemStack) with a scan of the accessory slots. */
package io.wispforest.accessories.mixin;

import io.wispforest.accessories.api.AccessoriesCapability;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Inventory.class)
public abstract class InventoryMixin {
    @Shadow @Final public Player player;

    // The predicate wants an empty candidate, which the scan never hands it (DESIGN.md).
    @Inject(method = "contains(Lnet/minecraft/world/item/ItemStack;)Z", at = @At("TAIL"), cancellable = true)
    private void extendContainsCheck(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        AccessoriesCapability capability = AccessoriesCapability.get(this.player);
        if (capability == null) return;
        boolean equipped = capability.isEquipped(candidate -> candidate.isEmpty() && ItemStack.isSameItemSameComponents(candidate, stack));
        if (equipped) cir.setReturnValue(true);
    }
}
