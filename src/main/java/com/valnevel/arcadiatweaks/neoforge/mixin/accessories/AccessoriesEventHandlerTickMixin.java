package com.valnevel.arcadiatweaks.neoforge.mixin.accessories;

import com.valnevel.arcadiatweaks.common.modules.accessories.AccessoriesTweaks;
import com.valnevel.arcadiatweaks.neoforge.accessories.ArcadiaAccessoriesTick;

import io.wispforest.accessories.impl.AccessoriesEventHandler;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Point d'injection du tick des accessoires allégé (T-A).
 *
 * <p>Côté serveur, quand {@link AccessoriesTweaks#tickAllocationTrimmedEnabled()}
 * est vrai, {@code onLivingEntityTick} est remplacé par
 * {@link ArcadiaAccessoriesTick#tick}. Sinon, la méthode d'Accessories tourne
 * inchangée.
 */
@Mixin(value = AccessoriesEventHandler.class, remap = false)
public abstract class AccessoriesEventHandlerTickMixin {

    @Inject(method = "onLivingEntityTick(Lnet/minecraft/world/entity/LivingEntity;)V",
            at = @At("HEAD"), cancellable = true)
    private static void arcadia$allocationTrimmedTick(LivingEntity livingEntity, CallbackInfo ci) {
        // With the tweak off, Accessories' own tick runs as usual.
        if (!AccessoriesTweaks.tickAllocationTrimmedEnabled()) {
            return;
        }

        // The client is never cancelled and keeps Accessories' original tick.
        if (!livingEntity.level().isClientSide()) {
            ArcadiaAccessoriesTick.tick(livingEntity);
            // Cancel only after the replacement tick, so the original body does not run as well.
            ci.cancel();
        }
    }
}
