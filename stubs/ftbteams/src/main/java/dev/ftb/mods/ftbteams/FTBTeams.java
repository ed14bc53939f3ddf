/** Stand-in for FTB Teams' mod class: installs the API and loads the team manager when the server starts. */
package dev.ftb.mods.ftbteams;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

@Mod("ftbteams")
public final class FTBTeams implements FTBTeamsAPI.API {
    private volatile TeamManagerImpl manager;

    public FTBTeams() {
        FTBTeamsAPI._init(this);
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class, event -> manager = new TeamManagerImpl());
    }

    @Override
    public boolean isManagerLoaded() { return manager != null; }

    @Override
    public TeamManager getManager() { return manager; }
}
