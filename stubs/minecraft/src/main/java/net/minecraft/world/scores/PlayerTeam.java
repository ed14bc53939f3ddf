/** Stand-in for Minecraft's PlayerTeam: a scoreboard team of player names. */
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerTeam {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();

    public PlayerTeam(Scoreboard scoreboard, String name) { this.name = name; }

    public String getName() { return name; }

    public Collection<String> getPlayers() { return players; }
}
