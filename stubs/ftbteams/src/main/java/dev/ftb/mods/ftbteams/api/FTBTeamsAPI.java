/** Stand-in for FTB Teams' FTBTeamsAPI: the entry to the team manager of the running server. */
package dev.ftb.mods.ftbteams.api;

public class FTBTeamsAPI {
    private static API instance;

    public static API api() { return instance; }

    /** Called once by the mod while it is constructed. */
    public static void _init(API api) { instance = api; }

    public interface API {
        boolean isManagerLoaded();

        TeamManager getManager();
    }
}
