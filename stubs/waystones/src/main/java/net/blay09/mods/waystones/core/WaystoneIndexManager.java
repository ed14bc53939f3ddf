/** Stand-in for Waystones' WaystoneIndexManager: which shared waystones a player is offered. */
package net.blay09.mods.waystones.core;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystoneVisibility;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;

public final class WaystoneIndexManager {
    private WaystoneIndexManager() {
    }

    /** The GLOBAL waystones and the player's TEAM waystones. */
    public static List<Waystone> getSharedTargets(ServerPlayer player) {
        return Stream.concat(WaystoneManagerImpl.get(player.getServer()).getWaystones()
                .filter(waystone -> waystone.getVisibility() == WaystoneVisibility.GLOBAL),
                getTeamTargets(player).stream()).toList();
    }

    /** TEAM waystones owned by the player or by an online player of the player's scoreboard team. */
    private static Collection<Waystone> getTeamTargets(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        PlayerTeam team = teamOf(server, player.getUUID());
        return WaystoneManagerImpl.get(server).getWaystones()
                .filter(waystone -> waystone.getVisibility() == WaystoneVisibility.TEAM)
                .filter(waystone -> player.getUUID().equals(waystone.getOwnerUid())
                        || team != null && team == teamOf(server, waystone.getOwnerUid()))
                .toList();
    }

    private static PlayerTeam teamOf(MinecraftServer server, UUID player) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof ServerPlayer online && online.getUUID().equals(player)) {
                    return server.getScoreboard().getPlayersTeam(online.getScoreboardName());
                }
            }
        }
        return null;
    }
}
