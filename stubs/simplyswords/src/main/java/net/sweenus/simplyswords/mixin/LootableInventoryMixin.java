/** Stand-in for Simply Swords' LootableInventoryMixin: brackets every loot unpack with a pity-loot frame. */
package net.sweenus.simplyswords.mixin;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.loot.LootTable;
import net.sweenus.simplyswords.loot.PityLootContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RandomizableContainer.class)
public interface LootableInventoryMixin {
    @Inject(method = "unpackLootTable", at = @At("HEAD"))
    private void simplyswords$captureLootTable(Player player, CallbackInfo ci) {
        ResourceKey<LootTable> table = ((RandomizableContainer) this).getLootTable();
        PityLootContext.capture(table == null ? null : table.location());
    }

    @Inject(method = "unpackLootTable", at = @At("RETURN"))
    private void simplyswords$releaseLootTable(Player player, CallbackInfo ci) {
        PityLootContext.take();
    }
}
