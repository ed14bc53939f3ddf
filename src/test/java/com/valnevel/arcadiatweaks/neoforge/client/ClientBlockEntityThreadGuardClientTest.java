/*
 * Runs on the render thread and checks ClientBlockEntityThreadGuard on a client chunk. A block
 * with a block entity sits at held; the same block state sits at empty with its block entity
 * removed. A worker thread reads existing block entities but never creates one, and its removals
 * and insertions are queued until runAllTasks runs them on the render thread. A queued write is
 * dropped if the chunk source no longer holds the chunk. The static OFF_THREAD_CALLS counter
 * limits logging to five stack traces plus one notice.
 */
package com.valnevel.arcadiatweaks.neoforge.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunk.EntityCreationType;

import org.junit.jupiter.api.Test;

/** Client-side run: the test thread is the render thread. */
class ClientBlockEntityThreadGuardClientTest {
    /**
     * Gives each placed block a plain BlockEntity, so held has one to read and IMMEDIATE has
     * something to create.
     */
    static final class BoxBlock extends Block implements EntityBlock {
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new BlockEntity(pos, state);
        }
    }

    final Minecraft minecraft = Minecraft.getInstance();
    final ClientLevel level = new ClientLevel(Level.OVERWORLD);
    final LevelChunk chunk = level.getChunk(0, 0);
    final BlockPos held = new BlockPos(1, 64, 1);
    final BlockPos empty = new BlockPos(2, 64, 2);

    ClientBlockEntityThreadGuardClientTest() {
        // Drains any tasks already queued, so later runAllTasks calls run only what this test
        // queued.
        minecraft.runAllTasks();
        level.setBlockAndUpdate(held, new BoxBlock().defaultBlockState());
        // Gives empty the same block state as held; the removal below then leaves a block-entity
        // block with no entity.
        level.setBlockAndUpdate(empty, level.getBlockState(held));
        chunk.removeBlockEntity(empty); // a block entity block without one
    }

    static void offThread(Runnable task) throws InterruptedException {
        // join waits for the worker, and everything it wrote is visible to the asserts that
        // follow.
        Thread worker = new Thread(task);
        worker.start();
        worker.join();
    }

    @Test
    void workerReadsWithoutCreatingAndItsWritesLandOnTheRenderThread() throws Exception {
        BlockEntity existing = chunk.getBlockEntity(held);
        BlockEntity[] read = new BlockEntity[2];
        BlockEntity replacement = new BlockEntity(empty, chunk.getBlockState(empty));
        offThread(() -> {
            // IMMEDIATE would normally create a missing block entity; off the render thread only
            // an existing one is returned, and none is made for empty.
            read[0] = chunk.getBlockEntity(held, EntityCreationType.IMMEDIATE);
            read[1] = chunk.getBlockEntity(empty, EntityCreationType.IMMEDIATE);
            chunk.removeBlockEntity(held);
            chunk.setBlockEntity(replacement);
        });
        // The writes are deferred: until the tasks run, the map still holds the old entity at held
        // and nothing at empty.
        assertSame(existing, read[0]);
        assertNull(read[1]);
        assertSame(existing, chunk.getBlockEntities().get(held));
        assertNull(chunk.getBlockEntities().get(empty));
        // Running the queued tasks on this thread applies the removal and then the insertion.
        minecraft.runAllTasks();
        assertNull(chunk.getBlockEntities().get(held));
        assertSame(replacement, chunk.getBlockEntities().get(empty));
        // Back on the render thread, IMMEDIATE creates a new entity at held, which the queued
        // removal had emptied.
        assertNotNull(chunk.getBlockEntity(held, EntityCreationType.IMMEDIATE)); // vanilla on the render thread
    }

    @Test
    void writeIsDroppedWhenTheChunkIsNoLongerHeld() throws Exception {
        offThread(() -> chunk.removeBlockEntity(held));
        // The chunk is dropped before the task runs, so the queued removal finds the chunk gone
        // and is discarded.
        level.getChunkSource().drop(chunk.getPos());
        minecraft.runAllTasks();
        assertNotNull(chunk.getBlockEntities().get(held));
    }

    @Test
    void onlyTheFirstFiveCallsAreLogged() throws Exception {
        var calls = ClientBlockEntityThreadGuard.class.getDeclaredField("OFF_THREAD_CALLS");
        calls.setAccessible(true);
        ((AtomicInteger) calls.get(null)).set(0);
        PrintStream stderr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        try {
            offThread(() -> {
                // Seven calls, two more than the logging limit.
                for (int i = 0; i < 7; i++) chunk.getBlockEntity(held);
            });
        } finally {
            System.setErr(stderr);
        }
        // Splitting on the marker and subtracting one counts how often it appears: five traces,
        // then one notice for the rest.
        assertEquals(5, err.toString().split("Throwable: off-thread block entity access").length - 1);
        assertEquals(1, err.toString().split("Further calls are handled the same way and not logged").length - 1);
    }
}
