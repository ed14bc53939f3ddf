/*
 * Static check of whether a viewer counts as on an owner's team, with team membership decided by a
 * caller-supplied predicate.
 */
package com.valnevel.arcadiatweaks.neoforge.waystones;

import java.util.UUID;
import java.util.function.BiPredicate;

public final class ArcadiaWaystoneTeamVisibility {

    private ArcadiaWaystoneTeamVisibility() {}

    public static boolean isTeamTarget(UUID viewer, UUID owner, BiPredicate<UUID, UUID> sameTeam) {
        if (viewer == null || owner == null) {
            return false;
        }
        // The owner always matches itself, so sameTeam is only consulted for two distinct non-null
        // ids.
        return viewer.equals(owner) || sameTeam.test(viewer, owner);
    }
}
