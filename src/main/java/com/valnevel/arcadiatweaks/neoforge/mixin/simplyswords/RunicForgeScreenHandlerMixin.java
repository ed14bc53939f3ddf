/*
 * Makes the Runic Forge respect a per-weapon lock. When a weapon's contents are pulled into the
 * forge, the locked part of its awakening level is recorded first and is then kept on the weapon
 * instead of being turned back into tablets. The redirected getLevel call shrinks the number of
 * tablets handed back by the lock, the redirected setLevel calls add the lock back, and preview
 * resolution sees the level with the lock included. Each change passes values through untouched
 * when RunicForgeLock is disabled.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.simplyswords;

import com.valnevel.arcadiatweaks.common.modules.simplyswords.RunicForgeLock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.sweenus.simplyswords.api.AwakeningApi;
import net.sweenus.simplyswords.api.AwakeningFormRegistry;
import net.sweenus.simplyswords.screen.RunicForgeScreenHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RunicForgeScreenHandler.class)
public abstract class RunicForgeScreenHandlerMixin {

    /**
     * Shadowed so the lock can be recorded from the handler's originalStack field as well as from
     * the weapon argument.
     */
    @Shadow
    private ItemStack originalStack;

    // Records the weapon's implicit lock before its contents are extracted into the forge.
    @Inject(method = "extractWeaponContents", at = @At("HEAD"))
    private void arcadia$lockImplicitLevel(ItemStack weapon, CallbackInfo ci) {
        if (RunicForgeLock.enabled()) {
            RunicForgeLock.lockImplicitLevel(weapon, this.originalStack);
        }
    }

    // Only tablets NOT folded into the weapon's BASE level yet can go back into the forge.
    @Redirect(
            method = "extractWeaponContents",
            at = @At(value = "INVOKE", target = "Lnet/sweenus/simplyswords/api/AwakeningApi;getLevel(Lnet/minecraft/world/item/ItemStack;)I")
    )
    private int arcadia$extractOnlyUnlockedTablets(ItemStack weapon) {
        int level = AwakeningApi.getLevel(weapon);
        // Example: level 5 with lock 3 hands 2 tablets back to the forge; a lock above the level
        // yields 0 rather than a negative count.
        return RunicForgeLock.enabled() ? Math.max(0, level - RunicForgeLock.get(weapon)) : level;
    }

    // Keeps the locked level on the weapon while it sits in the forge.
    @Redirect(
            method = "extractWeaponContents",
            at = @At(value = "INVOKE", target = "Lnet/sweenus/simplyswords/api/AwakeningApi;setLevel(Lnet/minecraft/world/item/ItemStack;I)V")
    )
    private void arcadia$keepLockedLevelWhileEditing(ItemStack weapon, int tabletsBack) {
        // Continuing the example, the 2 tablets handed back plus the lock of 3 put the weapon at
        // level 5 again, so editing does not strip the locked levels.
        AwakeningApi.setLevel(weapon, arcadia$withLock(weapon, tabletsBack));
    }

    // The preview level is the placed tablets plus the locked ones, capped at 8.
    @Redirect(
            method = "buildConfiguredPreview",
            at = @At(value = "INVOKE", target = "Lnet/sweenus/simplyswords/api/AwakeningApi;setLevel(Lnet/minecraft/world/item/ItemStack;I)V")
    )
    private void arcadia$setLevelWithLock(ItemStack preview, int placedTabletLevel) {
        AwakeningApi.setLevel(preview, arcadia$withLock(preview, placedTabletLevel));
    }

    @Redirect(
            method = "buildConfiguredPreview",
            at = @At(value = "INVOKE", target = "Lnet/sweenus/simplyswords/api/AwakeningFormRegistry;resolvePreview(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;IILnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/item/ItemStack;")
    )
    private ItemStack arcadia$resolveWithLock(
            ItemStack preview, ItemStack base, int baseLevel, int previewLevel,
            ServerPlayer serverPlayer, BlockPos anchorPos) {
        // Only the preview level gets the lock added; baseLevel is passed through as the target
        // computed it.
        return AwakeningFormRegistry.resolvePreview(preview, base, baseLevel,
                arcadia$withLock(preview, previewLevel), serverPlayer, anchorPos);
    }

    /**
     * Adds the weapon's lock to a tablet count and clamps to RunicForgeLock.MAX_LEVEL, e.g. 6
     * placed tablets plus lock 3 gives 9, which is then clamped to MAX_LEVEL; when the lock is
     * disabled the count is returned unchanged.
     */
    private static int arcadia$withLock(ItemStack weapon, int tabletPreview) {
        if (!RunicForgeLock.enabled()) {
            return tabletPreview;
        }
        return Math.min(RunicForgeLock.MAX_LEVEL, tabletPreview + RunicForgeLock.get(weapon));
    }
}
