/** Stand-in for Curios' Inventory mixin: contains also finds stacks worn in curio slots. */
package top.theillusivec4.curios.mixin.core;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import top.theillusivec4.curios.mixin.CuriosUtilMixinHooks;

@Mixin(Inventory.class)
public abstract class MixinInventory {
    @Shadow @Final public Player player;

    @Inject(method = "contains(Lnet/minecraft/world/item/ItemStack;)Z", at = @At("TAIL"), cancellable = true)
    private void curios$containsStack(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (CuriosUtilMixinHooks.containsStack(player, stack)) cir.setReturnValue(true);
    }
}
