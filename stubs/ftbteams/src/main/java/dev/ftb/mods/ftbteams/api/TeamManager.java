/** Stand-in for FTB Teams' TeamManager: the server's teams. */
package dev.ftb.mods.ftbteams.api;

import java.util.UUID;

public interface TeamManager {
    /** Whether both players are in one team: their party, else each player's own team. */
    boolean arePlayersInSameTeam(UUID first, UUID second);
}
