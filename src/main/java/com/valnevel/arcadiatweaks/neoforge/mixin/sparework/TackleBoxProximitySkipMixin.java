/*
 * Hooks the head of the static tackle-box search. When the flag is on and the emptiness check
 * passes, it counts a skip and cancels the call, so the search body never runs. In every other
 * case the callback leaves cir untouched and the original search proceeds.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.sparework;

import com.valnevel.arcadiatweaks.common.modules.sparework.SpareWorkFlags;
import com.valnevel.arcadiatweaks.neoforge.sparework.ArcadiaTackleBoxSearch;
import com.valnevel.arcadiatweaks.neoforge.sparework.SpareWorkCounters;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Skips the Crabber's Delight tackle-box search when {@link ArcadiaTackleBoxSearch} shows that no
 * tackle box can be found, returning the search's "none" answer ({@code null}) directly.
 */
@Pseudo
@Mixin(targets = "alabaster.crabbersdelight.common.utils.TackleBoxProximity")
public abstract class TackleBoxProximitySkipMixin {
    @Inject(
            method = "findClosestPlaced(Lnet/minecraft/world/entity/player/Player;)"
                    + "Lalabaster/crabbersdelight/common/utils/TackleBoxProximity$TackleBoxAccess;",
            at = @At("HEAD"), cancellable = true, require = 0)
    private static void arcadia$skipEmptySearch(Player player, CallbackInfoReturnable<Object> cir) {
        // The flag is checked first, so provablyEmpty runs only when the skip is enabled.
        if (SpareWorkFlags.crabbersDelightSkipEmptyTackleBoxSearch()
                && ArcadiaTackleBoxSearch.provablyEmpty(player)) {
            SpareWorkCounters.tackleBoxSearchesSkipped++;
            // Setting a return value on this cancellable callback also cancels the method, so the
            // search returns null at once.
            cir.setReturnValue(null);
        }
    }
}
