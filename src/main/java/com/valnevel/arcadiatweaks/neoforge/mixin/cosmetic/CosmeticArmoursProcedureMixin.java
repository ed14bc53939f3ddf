/*
 * Wraps each Inventory.contains call inside execute of the eight listed Cosmetic Armours
 * procedures and hands it to CosmeticGate.contains, together with the original operation, which
 * the gate can invoke to perform the real scan. @Pseudo allows the target classes to be absent
 * when mixins are applied. With require = 0, a procedure whose execute lacks the call is left
 * unchanged instead of failing.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.cosmetic;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;
import com.valnevel.arcadiatweaks.neoforge.cosmetic.CosmeticGate;
import com.valnevel.arcadiatweaks.neoforge.cosmetic.ItemPresence;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes Cosmetic Armours' achievement-check inventory scans through {@link CosmeticGate}, by wrapping the procedure's
 * inline {@code inventory.contains(<item>)} call.
 *
 * <p><b>{@code require = 0}:</b> if the target call is not found in the installed mod, the injection no-ops instead of
 * failing to load.
 */
@Pseudo
@Mixin(targets = {
        "cosmeticarmoursmod.procedures.AngelHaloAchivementProcedureProcedure",
        "cosmeticarmoursmod.procedures.AwokenHaloAdvProdProcedure",
        "cosmeticarmoursmod.procedures.ClothAdvProdProcedure",
        "cosmeticarmoursmod.procedures.FallenAngelHaloAchievementProcedureProcedure",
        "cosmeticarmoursmod.procedures.GloriousCoronationProdProcedure",
        "cosmeticarmoursmod.procedures.GoldenHaloAchievementProcedureProcedure",
        "cosmeticarmoursmod.procedures.ThreadAdvProdProcedure",
        "cosmeticarmoursmod.procedures.WingedHaloAchievementProcedureProcedure",
})
public abstract class CosmeticArmoursProcedureMixin {

    // The handler is static to match a static execute; every matching contains call in the method
    // gets its own invocation of this handler.
    @WrapOperation(
            method = "execute(Lnet/neoforged/bus/api/Event;Lnet/minecraft/world/entity/Entity;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/player/Inventory;contains(Lnet/minecraft/world/item/ItemStack;)Z"),
            require = 0)
    private static boolean arcadia$presenceGate(Inventory inventory, ItemStack target, Operation<Boolean> original,
                                                @Share("arcadia$presence") LocalRef<ItemPresence> presence) {
        // @Share makes presence a single slot per execute call, shared by every wrapped contains
        // in it. A value the gate stores during the first scan is therefore seen by the later
        // scans of the same call and is empty again on the next call.
        return CosmeticGate.contains(inventory, target, original, presence);
    }
}
