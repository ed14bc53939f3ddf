/** Stand-in for Waystones' WaystoneManagerImpl: the waystones of one server. */
package net.blay09.mods.waystones.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import net.blay09.mods.waystones.api.Waystone;
import net.minecraft.server.MinecraftServer;

public class WaystoneManagerImpl {
    /**
     * Held in memory only; Waystones keeps its manager as saved world data.
     */
    private static final Map<MinecraftServer, WaystoneManagerImpl> BY_SERVER = new WeakHashMap<>();

    private final List<Waystone> waystones = new ArrayList<>();

    public static synchronized WaystoneManagerImpl get(MinecraftServer server) {
        return BY_SERVER.computeIfAbsent(server, s -> new WaystoneManagerImpl());
    }

    public void addWaystone(Waystone waystone) { waystones.add(waystone); }

    public Stream<Waystone> getWaystones() { return waystones.stream(); }
}
