/** Stand-in for FTB Teams' TeamManagerImpl: parties by id, and each player's party. */
package dev.ftb.mods.ftbteams.data;

import dev.ftb.mods.ftbteams.api.TeamManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TeamManagerImpl implements TeamManager {
    private final Map<UUID, UUID> partyByPlayer = new ConcurrentHashMap<>();

    /** A new party led by the owner; returns its id. */
    public UUID createParty(UUID owner) {
        UUID party = UUID.randomUUID();
        joinParty(party, owner);
        return party;
    }

    public void joinParty(UUID party, UUID player) { partyByPlayer.put(player, party); }

    @Override
    public boolean arePlayersInSameTeam(UUID first, UUID second) {
        return partyByPlayer.getOrDefault(first, first).equals(partyByPlayer.getOrDefault(second, second));
    }
}
