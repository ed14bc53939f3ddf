/** Stand-in for Minecraft's ChunkSource: the chunks a level holds loaded as full chunks. */
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public abstract class ChunkSource {
    protected final Level level;
    protected final Long2ObjectOpenHashMap<LevelChunk> loaded = new Long2ObjectOpenHashMap<>();

    protected ChunkSource(Level level) {
        this.level = level;
    }

    public abstract ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load);

    /** The loaded full chunk, or null; never loads. */
    public LevelChunk getChunkNow(int x, int z) {
        return loaded.get(ChunkPos.asLong(x, z));
    }

    /** Loads the full chunk (a new empty one: the stand-in has no world generation or storage). */
    protected LevelChunk load(int x, int z) {
        return loaded.computeIfAbsent(ChunkPos.asLong(x, z), key -> new LevelChunk(level, new ChunkPos(x, z)));
    }

    public void drop(ChunkPos pos) {
        loaded.remove(pos.toLong());
    }

    public Iterable<LevelChunk> loadedChunks() {
        return loaded.values();
    }
}
