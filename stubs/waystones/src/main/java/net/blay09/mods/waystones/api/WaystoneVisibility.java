/** Stand-in for Waystones' WaystoneVisibility: to whom a waystone is offered. */
package net.blay09.mods.waystones.api;

public enum WaystoneVisibility {
    GLOBAL, TEAM
}
