/** Stand-in for Waystones' Waystone: who owns a waystone and who may see it. */
package net.blay09.mods.waystones.api;

import java.util.UUID;

public interface Waystone {
    UUID getOwnerUid();

    WaystoneVisibility getVisibility();
}
