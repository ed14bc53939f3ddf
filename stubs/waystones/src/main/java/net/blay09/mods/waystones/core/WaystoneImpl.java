/** Stand-in for Waystones' WaystoneImpl: a placed waystone. */
package net.blay09.mods.waystones.core;

import java.util.UUID;

import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystoneVisibility;

public record WaystoneImpl(UUID getOwnerUid, WaystoneVisibility getVisibility) implements Waystone {
}
