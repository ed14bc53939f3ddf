/*
 * Replaces Waystones' team-target lookup with one based on FTB Teams membership. If the module or
 * its option is off, the injection returns without setting a value, and the original method runs.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.waystones;

import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;
import com.valnevel.arcadiatweaks.neoforge.waystones.ArcadiaWaystoneTeamVisibility;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.TeamManager;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystoneVisibility;
import net.blay09.mods.waystones.core.WaystoneIndexManager;
import net.blay09.mods.waystones.core.WaystoneManagerImpl;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(WaystoneIndexManager.class)
public abstract class WaystoneIndexManagerMixin {

    @Inject(method = "getTeamTargets", at = @At("HEAD"), cancellable = true)
    private static void arcadia$resolveTeamTargetsWithFtbTeams(ServerPlayer player,
            CallbackInfoReturnable<Collection<Waystone>> cir) {
        if (!ArcadiaConfig.MODULE_WAYSTONES_ENABLED.get() || !ArcadiaConfig.WAYSTONES.ftbTeamsTeamVisibility.get())
            return;

        MinecraftServer server = player.getServer();
        // With no server, or no loaded team manager, the result is an empty list rather than the
        // original lookup, so no team waystones are offered.
        if (server == null || !FTBTeamsAPI.api().isManagerLoaded()) {
            cir.setReturnValue(List.of());
            return;
        }

        TeamManager teams = FTBTeamsAPI.api().getManager();
        UUID viewer = player.getUUID();
        // Walks every waystone and keeps those with TEAM visibility. For each, it passes the
        // viewer's UUID, the owner's UUID and the manager's same-team test to isTeamTarget, then
        // collects the kept waystones with Stream.toList.
        cir.setReturnValue(WaystoneManagerImpl.get(server).getWaystones()
                .filter(waystone -> waystone.getVisibility() == WaystoneVisibility.TEAM)
                .filter(waystone -> ArcadiaWaystoneTeamVisibility.isTeamTarget(viewer, waystone.getOwnerUid(),
                        teams::arePlayersInSameTeam))
                .toList());
    }

}
