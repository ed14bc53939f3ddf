/*
 * Applies the same wrapping to the nine listed Cosmetic Weapons tier procedures. Every
 * Inventory.contains call in their execute is replaced by a call to CosmeticGate.contains, which
 * receives the inventory, the probed stack, the original operation and a per-call shared slot.
 * @Pseudo tolerates missing target classes, and require = 0 lets a procedure without the call pass
 * without error.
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
 * Routes Cosmetic Weapons' achievement-check inventory scans through {@link CosmeticGate}, by wrapping the
 * procedure's inline {@code inventory.contains(<item>)} call. {@code require = 0}: if the target call is not found in
 * the installed build, the injection no-ops instead of failing to load.
 */
@Pseudo
@Mixin(targets = {
        "cosmeticweaponsmod.procedures.DiamondTierWeaponAdvProdProcedure",
        "cosmeticweaponsmod.procedures.GildedNetheriteTierWeaponAdvProdProcedure",
        "cosmeticweaponsmod.procedures.GoldTierWeaponAdvProdProcedure",
        "cosmeticweaponsmod.procedures.IronTierWeaponAdvProdProcedure",
        "cosmeticweaponsmod.procedures.NetheriteTierWeaponAdvProdProcedure",
        "cosmeticweaponsmod.procedures.PrismarineWeaponAdvProdProcedure",
        "cosmeticweaponsmod.procedures.RoseGoldWeaponAdvProdProcedure",
        "cosmeticweaponsmod.procedures.StoneTierWeaponAdvProdProcedure",
        "cosmeticweaponsmod.procedures.WoodTierWeaponAdvProdProcedure",
})
public abstract class CosmeticWeaponsProcedureMixin {

    // The method descriptor and call target match the armours mixin exactly, so both mixins feed
    // CosmeticGate the same way.
    @WrapOperation(
            method = "execute(Lnet/neoforged/bus/api/Event;Lnet/minecraft/world/entity/Entity;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/player/Inventory;contains(Lnet/minecraft/world/item/ItemStack;)Z"),
            require = 0)
    private static boolean arcadia$presenceGate(Inventory inventory, ItemStack target, Operation<Boolean> original,
                                                @Share("arcadia$presence") LocalRef<ItemPresence> presence) {
        // Because of @Share, all wrapped contains calls within one execute run read and write the
        // same presence slot, and each new run starts with an empty one. The Boolean returned by
        // the gate becomes the value the procedure sees from contains.
        return CosmeticGate.contains(inventory, target, original, presence);
    }
}
