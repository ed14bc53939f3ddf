/*
 * Checks that TEAM-visibility waystones are shared by FTB Teams party rather than by scoreboard
 * team, and that turning off either the waystones module or its team-visibility switch brings back
 * the scoreboard result. The field initializers run first and build a server, a level, four
 * players and two TEAM waystones. The constructor body then adds an ownerless waystone, puts owner
 * and scoreboardMate in scoreboard team "red", and puts owner and mate in one party. Each test
 * then asks WaystoneIndexManager.getSharedTargets which waystones each player is offered.
 */
package com.valnevel.arcadiatweaks.neoforge.waystones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystoneVisibility;
import net.blay09.mods.waystones.core.WaystoneImpl;
import net.blay09.mods.waystones.core.WaystoneIndexManager;
import net.blay09.mods.waystones.core.WaystoneManagerImpl;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/** W1: TEAM waystones follow FTB Teams parties instead of scoreboard teams. */
class WaystonesTeamVisibilityTest {
    final StandInServer started = StandInServer.start(Path.of(""));
    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level = new ServerLevel(server, Level.OVERWORLD);
    /**
     * These players are made before server.addLevel runs in the constructor. The scoreboard
     * entries below match them by profile name, while the party matches them by UUID.
     */
    final ServerPlayer owner = player("owner");
    final ServerPlayer mate = player("mate");
    final ServerPlayer scoreboardMate = player("scoreboardMate");
    final ServerPlayer loner = player("loner");
    /**
     * Each stone call also registers its TEAM waystone with the server's waystone manager, so the
     * ownerless one made in the constructor needs no field.
     */
    final Waystone ownersStone = stone(owner);
    final Waystone lonersStone = stone(loner);

    WaystonesTeamVisibilityTest() {
        server.addLevel(level);
        stone(null); // a TEAM waystone without an owner is offered to nobody
        PlayerTeam red = server.getScoreboard().addPlayerTeam("red");
        server.getScoreboard().addPlayerToTeam("owner", red);
        server.getScoreboard().addPlayerToTeam("scoreboardMate", red);
        // The cast reaches createParty and joinParty on the manager implementation. The party
        // holds owner and mate, and scoreboardMate is left out of it.
        TeamManagerImpl teams = (TeamManagerImpl) FTBTeamsAPI.api().getManager();
        teams.joinParty(teams.createParty(owner.getUUID()), mate.getUUID());
    }

    @Test
    void teamWaystonesAreOfferedToTheOwnersPartyOnly() {
        assertEquals(List.of(ownersStone), WaystoneIndexManager.getSharedTargets(owner));
        assertEquals(List.of(ownersStone), WaystoneIndexManager.getSharedTargets(mate));
        // scoreboardMate shares scoreboard team "red" with owner but not the party, so with the
        // feature on it is offered nothing.
        assertEquals(List.of(), WaystoneIndexManager.getSharedTargets(scoreboardMate));
        // loner has no team of either kind yet is still offered its own waystone, and it is not
        // offered the ownerless one.
        assertEquals(List.of(lonersStone), WaystoneIndexManager.getSharedTargets(loner));
    }

    @Test
    void switchOrModuleOffKeepsTheScoreboardAnswer() {
        // Each value is turned off on its own while the other stays on.
        for (var value : List.of(ArcadiaConfig.MODULE_WAYSTONES_ENABLED,
                ArcadiaConfig.WAYSTONES.ftbTeamsTeamVisibility)) {
            value.set(false);
            try {
                assertEquals(List.of(ownersStone), WaystoneIndexManager.getSharedTargets(scoreboardMate));
                // With the party no longer counted, mate loses owner's waystone.
                assertEquals(List.of(), WaystoneIndexManager.getSharedTargets(mate));
            } finally {
                // This runs even when an assertion fails, so the next loop pass has only its own
                // switch turned off.
                value.set(true);
            }
        }
    }


    private ServerPlayer player(String name) {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), name));
        level.addFreshEntity(player);
        return player;
    }

    private Waystone stone(ServerPlayer owner) {
        // A null owner gives a waystone with no owner UUID.
        Waystone stone = new WaystoneImpl(owner == null ? null : owner.getUUID(), WaystoneVisibility.TEAM);
        WaystoneManagerImpl.get(server).addWaystone(stone);
        return stone;
    }
}
