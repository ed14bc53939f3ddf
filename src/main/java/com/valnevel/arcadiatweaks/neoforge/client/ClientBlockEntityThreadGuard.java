package com.valnevel.arcadiatweaks.neoforge.client;

import com.valnevel.arcadiatweaks.ArcadiaTweaks;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/**
 * Guards block entity access on client chunks from threads other than the render thread. An
 * off-thread write would corrupt the shared block-entity tables, so writes are moved to the render
 * thread; off-thread reads are answered read-only.
 */
public final class ClientBlockEntityThreadGuard {

    /** Only the first N off-thread calls are logged, each with a stack trace. */
    private static final int LOGGED_CALLS = 5;

    /**
     * Counts every off-thread call from any thread; only the first LOGGED_CALLS are logged.
     */
    private static final AtomicInteger OFF_THREAD_CALLS = new AtomicInteger();

    private ClientBlockEntityThreadGuard() {}

    /**
     * True when {@code chunk} is a client chunk held by its {@link ClientLevel}, the guard is enabled
     * and the caller is not on the render thread.
     */
    public static boolean isOffThreadAccess(LevelChunk chunk) {
        Level level = chunk.getLevel();
        // Chunks of a server or other non-client level are never guarded.
        if (!(level instanceof ClientLevel clientLevel)) {
            return false;
        }
        // No Minecraft instance: treat as the render thread and leave the chunk alone.
        Minecraft minecraft = Minecraft.getInstance();
        // The chunk-source lookup runs last, only after the thread and config checks pass. A chunk
        // its level no longer holds is passed through unguarded.
        return minecraft != null && !minecraft.isSameThread() && enabled() && isHeldByLevel(clientLevel, chunk);
    }

    /**
     * Non-creating lookup for an off-thread read: returns the existing, non-removed block entity at
     * {@code pos}, or null. Never creates, never marks the chunk dirty, never writes. The backing
     * map can tear mid-read under the render thread, hence the RuntimeException catch.
     */
    public static BlockEntity readOnly(LevelChunk chunk, BlockPos pos) {
        report("getBlockEntity", chunk, pos);
        try {
            // Reads the map directly, so nothing is created at pos and the chunk is not changed.
            BlockEntity blockEntity = chunk.getBlockEntities().get(pos);
            return blockEntity == null || blockEntity.isRemoved() ? null : blockEntity;
        } catch (RuntimeException concurrentRead) {
            return null;
        }
    }

    /** Runs {@code write} on the render thread, still checking the chunk is held at run time. */
    public static void deferToRenderThread(String operation, LevelChunk chunk, BlockPos pos, Runnable write) {
        report(operation, chunk, pos);
        // The write is queued, so it runs later. The chunk may have been unloaded or replaced by
        // then, hence the check inside.
        Minecraft.getInstance().execute(() -> {
            Level currentLevel = chunk.getLevel();
            // A chunk that is no longer held drops the write silently.
            if (currentLevel instanceof ClientLevel clientLevel && isHeldByLevel(clientLevel, chunk)) {
                write.run();
            }
        });
    }

    private static boolean isHeldByLevel(ClientLevel level, LevelChunk chunk) {
        ChunkPos pos = chunk.getPos();
        try {
            // Passing false never loads or creates a chunk. The identity check rejects a newer
            // chunk object at the same position.
            return level.getChunkSource().getChunk(pos.x, pos.z, ChunkStatus.FULL, false) == chunk;
        } catch (RuntimeException concurrentRead) {
            // In a deferred write, the write then still runs.
            return true; // can't tell, assume held
        }
    }

    /** Defaults to true while the config is not loaded yet. */
    private static boolean enabled() {
        try {
            return ArcadiaConfig.CLIENT_BLOCK_ENTITY_THREAD_GUARD.get();
        } catch (IllegalStateException notLoadedYet) {
            return true;
        }
    }

    private static void report(String operation, LevelChunk chunk, BlockPos pos) {
        int count = OFF_THREAD_CALLS.incrementAndGet();
        if (count > LOGGED_CALLS) {
            return;
        }

        // The fifth logged call carries the note that later calls go unlogged.
        String suffix = count == LOGGED_CALLS ? " Further calls are handled the same way and not logged." : "";
        ArcadiaTweaks.LOGGER.warn(
                "[client] {} on client chunk {} at {} from thread '{}', outside the render thread. Handled"
                        + " safely (read only or moved to the render thread). The stack trace shows the calling"
                        + " mod.{}",
                operation, chunk.getPos(), pos.toShortString(), Thread.currentThread().getName(), suffix,
                new Throwable("off-thread block entity access"));
    }
}
