/** Stand-in for Minecraft's Scoreboard: its teams and which team each player name is in. */
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

/**
 * Adding a team here notifies nothing, whereas Minecraft's Scoreboard calls onTeamAdded for each
 * new team.
 */
public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam addPlayerTeam(String name) {
        if (teamsByName.containsKey(name)) {
            throw new IllegalArgumentException("A team named '" + name + "' already exists");
        }
        PlayerTeam team = new PlayerTeam(this, name);
        teamsByName.put(name, team);
        return team;
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        PlayerTeam old = teamsByPlayer.put(player, team);
        if (old != null) { old.getPlayers().remove(player); }
        return team.getPlayers().add(player);
    }

    public PlayerTeam getPlayersTeam(String player) { return teamsByPlayer.get(player); }
}
