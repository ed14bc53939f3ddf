/*
 * Defines one boolean entry, team_visibility_uses_ftb_teams, inside a "waystones" section of the
 * config spec, defaulting to true. The built value is exposed as a public field, which
 * WaystonesModule reads when it logs at server start.
 */
package com.valnevel.arcadiatweaks.common.modules.waystones;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration for Waystones (W1).
 */
public final class WaystonesConfig {
    public final ModConfigSpec.BooleanValue ftbTeamsTeamVisibility;

    public WaystonesConfig(final ModConfigSpec.Builder builder) {
        builder.comment(
                "Waystones fixes. Each entry is a kill-switch - set false to disable",
                "the corresponding Mixin path while keeping the rest active."
        ).push("waystones");

        // The key in the config file is team_visibility_uses_ftb_teams, not W1; the comment lines
        // are written above it.
        ftbTeamsTeamVisibility = builder.comment(
                        "W1 - Resolve \"Visible to Team\" waystones through FTB Teams.",
                        "Waystones resolves TEAM visibility from the owner's vanilla scoreboard team. Any mod that",
                        "puts players into scoreboard teams for another reason (tab list sorting, name colours)",
                        "then shares TEAM waystones with everyone in that scoreboard team.",
                        "When enabled, a TEAM waystone is only offered to players in the owner's FTB Teams party.",
                        "Allies are not included. A player without a party only sees their own TEAM waystones.",
                        "Without FTB Teams the Mixin is skipped and Waystones keeps its own behaviour.")
                .define("team_visibility_uses_ftb_teams", true);

        // Closes the "waystones" section so entries defined later on the same builder fall outside
        // it.
        builder.pop();
    }
}
