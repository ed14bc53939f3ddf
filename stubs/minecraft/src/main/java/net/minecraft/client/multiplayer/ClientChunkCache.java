/** Stand-in for Minecraft's ClientChunkCache: the full chunks the client holds, whatever status is asked. */
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientChunkCache extends ChunkSource {
    public ClientChunkCache(ClientLevel level) {
        super(level);
    }

    @Override
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        return load ? load(x, z) : getChunkNow(x, z);
    }
}
