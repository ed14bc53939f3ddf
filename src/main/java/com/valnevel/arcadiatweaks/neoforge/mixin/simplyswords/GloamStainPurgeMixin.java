package com.valnevel.arcadiatweaks.neoforge.mixin.simplyswords;

import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.sweenus.simplyswords.world.GloamStainManager")
public abstract class GloamStainPurgeMixin {

    /**
     * One static queue is shared by every call, so a nested purgeOrphans call would clear the
     * outer call's queue at its HEAD.
     */
    @Unique
    private static final List<Entity> arcadia$pendingDiscards = new ArrayList<>();

    // Every purge needs a clean queue of its own.
    @Inject(method = "purgeOrphans", at = @At("HEAD"))
    private static void arcadia$resetPending(ServerLevel level, Set<UUID> keep, CallbackInfo ci) {
        arcadia$pendingDiscards.clear();
    }

    // When enabled, discards are queued and only performed once the purge has finished.
    @Redirect(
            method = "purgeOrphans",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;discard()V")
    )
    private static void arcadia$deferDiscard(Entity entity) {
        // The option is read on each discard, so toggling it during a purge mixes immediate and
        // queued discards.
        if (ArcadiaConfig.GLOAM_PURGE_DEFERRED_DISCARD.get()) {
            arcadia$pendingDiscards.add(entity);
        } else {
            entity.discard();
        }
    }

    // Toggling the option off mid-purge must not strand entities.
    @Inject(method = "purgeOrphans", at = @At("RETURN"))
    private static void arcadia$discardPending(ServerLevel level, Set<UUID> keep, CallbackInfo ci) {
        // This runs at each normal return of purgeOrphans, after its body has finished.
        if (arcadia$pendingDiscards.isEmpty()) {
            return;
        }
        // A copy, since a purge nested in a discard clears the shared queue at its HEAD.
        for (Entity entity : List.copyOf(arcadia$pendingDiscards)) {
            entity.discard();
        }
        // Clearing drops the entity references so the list does not hold discarded entities.
        arcadia$pendingDiscards.clear();
    }
}
