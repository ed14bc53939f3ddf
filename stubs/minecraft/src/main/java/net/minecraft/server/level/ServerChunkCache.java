/**
 * Stand-in for Minecraft's ServerChunkCache: a fully loaded chunk asked at an older status is answered with an
 * ImposterProtoChunk wrapping it; an unloaded chunk asked at an older status is a (kept) proto chunk.
 */
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ServerChunkCache extends ChunkSource {
    private final Long2ObjectOpenHashMap<ProtoChunk> protoChunks = new Long2ObjectOpenHashMap<>();

    public ServerChunkCache(ServerLevel level) {
        super(level);
    }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        LevelChunk chunk = getChunkNow(x, z);
        if (chunk != null) {
            return status == ChunkStatus.FULL ? chunk : new ImposterProtoChunk(chunk, false);
        }
        if (!load) {
            return null;
        }
        if (status == ChunkStatus.FULL) {
            protoChunks.remove(ChunkPos.asLong(x, z));
            return load(x, z);
        }
        return protoChunks.computeIfAbsent(ChunkPos.asLong(x, z), key -> new ProtoChunk(new ChunkPos(x, z)));
    }
}
