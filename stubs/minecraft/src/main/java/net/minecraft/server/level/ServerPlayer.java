/** Stand-in for Minecraft's ServerPlayer: a player on a server, with its advancements. */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        // Starts at the origin; the game's ServerPlayer starts at the level's shared spawn point
        // and angle.
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public PlayerAdvancements getAdvancements() { return advancements; }
}
