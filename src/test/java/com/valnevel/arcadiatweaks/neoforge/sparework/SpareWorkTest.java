/*
 * Each test starts with a tick of its own server and then compares a shortcut against the normal
 * path: fast recipe lookup, pity loot stack reuse, structure lookup in loaded chunks, and the
 * tackle box search. Tests use a level of their own that the server does not tick, so tickBoth
 * ticks it right after the server. Counters in SpareWorkCounters are static, so each test compares
 * them with a value read at its start. When a switch is turned off, a tick runs before the normal
 * path is checked, because the flags are read on a tick, and the switch is turned back on in
 * finally.
 */
package com.valnevel.arcadiatweaks.neoforge.sparework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alabaster.crabbersdelight.common.block.TackleBoxBlock;
import alabaster.crabbersdelight.common.utils.TackleBoxProximity;
import com.mojang.authlib.GameProfile;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;
import com.valnevel.arcadiatweaks.neoforge.accessories.AccessoriesFingerprints.Pin;
import com.valnevel.arcadiatweaks.neoforge.mixin.sparework.ChunkAccessPendingAccessor;
import dev.shadowsoffire.fastsuite.CachedRecipeList;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.loot.LootTable;
import net.sweenus.simplyswords.loot.PityLootContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/** The four spare-work strategies on a dedicated server started as a user would. */
class SpareWorkTest {
    final StandInServer server = StandInServer.start(Path.of(""));
    /** This test's own level (ticked after the server): no other test's players or blocks count. */
    final ServerLevel level = new ServerLevel(server.server(), Level.OVERWORLD);

    @BeforeEach
    void tick() {
        server.tick(); // this thread becomes the server thread and the flags are read
    }

    @Test
    void fastSuiteAnswersTypesWithoutParallelRecipesWithoutThePool() {
        List<Thread> threads = new ArrayList<>();
        // Records the thread each match runs on; this recipe matches any input.
        Recipe<RecipeInput> recipe = (input, lvl) -> threads.add(Thread.currentThread());
        // No parallel recipes and one serial one.
        var serialOnly = new CachedRecipeList<RecipeInput, Recipe<RecipeInput>>(List.of(), List.of(recipe));
        long skipped = SpareWorkCounters.fastSuiteLookupsSkipped;
        assertEquals(Optional.of(recipe), serialOnly.getRecipeFor(null, level));
        assertEquals(List.of(recipe), serialOnly.getRecipesFor(null, level));
        // Both lookups answered without the pool, each adding one to the skip count.
        assertEquals(skipped + 2, SpareWorkCounters.fastSuiteLookupsSkipped);

        // With the recipe in the parallel list, the match runs on another thread.
        var parallel = new CachedRecipeList<RecipeInput, Recipe<RecipeInput>>(List.of(recipe), List.of());
        threads.clear();
        assertEquals(Optional.of(recipe), parallel.getRecipeFor(null, level));
        assertNotSame(Thread.currentThread(), threads.get(0));

        ArcadiaConfig.SPARE_WORK.fastSuiteSkipEmptyParallelLookup.set(false);
        try {
            // Flags are read on a tick, so the switch only takes effect after this one.
            server.tick();
            assertEquals(Optional.of(recipe), serialOnly.getRecipeFor(null, level));
        } finally {
            ArcadiaConfig.SPARE_WORK.fastSuiteSkipEmptyParallelLookup.set(true);
        }
        // Switched off, the lookup still answers but no skip is counted.
        assertEquals(skipped + 2, SpareWorkCounters.fastSuiteLookupsSkipped);
    }

    @Test
    void chestReadsOnTheServerThreadKeepOnePityStack() throws Exception {
        // PityLootContext keeps its stack in a private static ThreadLocal, read here by
        // reflection.
        Field field = PityLootContext.class.getDeclaredField("FRAMES");
        field.setAccessible(true);
        ThreadLocal<?> frames = (ThreadLocal<?>) field.get(null);
        // Chest a records a, the nested chest b records b twice, then a is recorded again after b.
        List<ResourceLocation> expected = List.of(id("a"), id("b"), id("b"), id("a"));
        Object entry = frames.get();
        assertEquals(expected, nestedChestReads());
        assertSame(entry, frames.get()); // the server thread's reads left its thread-local alone
        // Runs on a common pool thread, which is not the server thread.
        CompletableFuture.runAsync(() -> {
            Object other = frames.get();
            assertEquals(expected, nestedChestReads());
            assertNotSame(other, frames.get()); // another thread's reads removed its entry
        }).join();
        ArcadiaConfig.SPARE_WORK.simplySwordsReusePityStack.set(false);
        try {
            server.tick();
            assertEquals(expected, nestedChestReads());
            assertNotSame(entry, frames.get()); // switched off: the original path from the next tick
        } finally {
            ArcadiaConfig.SPARE_WORK.simplySwordsReusePityStack.set(true);
        }
        // Clears the server thread's entry so it does not reach later tests.
        frames.remove();
    }

    @Test
    void structureLookupsReadLoadedChunksDirectly() {
        AtomicInteger asks = new AtomicInteger();
        // Counts every getChunk(x, z, status, load) call made on this level.
        ServerLevel counting = new ServerLevel(server.server(), Level.OVERWORLD) {
            @Override
            public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
                asks.incrementAndGet();
                return super.getChunk(x, z, status, load);
            }
        };
        // One structure whose start and reference both sit in chunk 0, 0.
        Structure structure = new Structure();
        StructureStart start = new StructureStart(structure, new ChunkPos(0, 0));
        LevelChunk chunk = counting.getChunk(0, 0);
        chunk.setStartForStructure(structure, start);
        chunk.addReferenceForStructure(structure, ChunkPos.asLong(0, 0));
        StructureManager structures = counting.structureManager();
        // Ignores the calls made while setting up.
        asks.set(0);
        assertEquals(List.of(start), structures.startsForStructure(new ChunkPos(0, 0), s -> true));
        assertTrue(structures.hasAnyStructureAt(BlockPos.ZERO));
        // Both lookups read the loaded chunk without asking the chunk system.
        assertEquals(0, asks.get());

        // Block 100, 0, 100 lies in chunk 6, 6, which has no structure.
        assertTrue(structures.getAllStructuresAt(new BlockPos(100, 0, 100)).isEmpty());
        assertEquals(1, asks.get()); // an unloaded chunk goes through the chunk system
        assertEquals(List.of(start), CompletableFuture.supplyAsync(
                () -> structures.startsForStructure(new ChunkPos(0, 0), s -> true)).join());
        assertEquals(3, asks.get()); // so does another thread: references, then the start
        ArcadiaConfig.SPARE_WORK.structureLookupUsesLoadedChunk.set(false);
        try {
            server.tick();
            assertTrue(structures.hasAnyStructureAt(BlockPos.ZERO));
            assertEquals(4, asks.get()); // switched off: the original call from the next tick
        } finally {
            ArcadiaConfig.SPARE_WORK.structureLookupUsesLoadedChunk.set(true);
        }
    }

    @Test
    void emptyTackleBoxSearchIsSkippedAndAPlacedBoxStillFound() {
        // Player at block 8, 8 in the test level.
        ServerPlayer player = player(8, 8);
        long skipped = SpareWorkCounters.tackleBoxSearchesSkipped;
        // With no tackle box near, the search is skipped once and nothing is found.
        tickBoth();
        assertEquals(skipped + 1, SpareWorkCounters.tackleBoxSearchesSkipped);
        assertNull(TackleBoxProximity.closest(player));

        // The whole module is off for this tick, so the search runs and no skip is counted.
        ArcadiaConfig.MODULE_SPARE_WORK_ENABLED.set(false);
        try {
            tickBoth();
        } finally {
            ArcadiaConfig.MODULE_SPARE_WORK_ENABLED.set(true);
        }
        assertEquals(skipped + 1, SpareWorkCounters.tackleBoxSearchesSkipped);

        // A box near the player means the search can no longer be skipped.
        BlockPos box = player.blockPosition().offset(2, 1, -3);
        level.setBlockAndUpdate(box, new TackleBoxBlock().defaultBlockState());
        tickBoth();
        assertEquals(skipped + 1, SpareWorkCounters.tackleBoxSearchesSkipped);
        // The search that ran found the box just placed.
        assertEquals(box, TackleBoxProximity.closest(player).box().getBlockPos());
    }

    @Test
    void provablyEmptyRefusesWhatTheSearchWouldTouch() {
        // Player at block 200, 200; pos sits 3 below and a few blocks over, inside the area the
        // search covers.
        ServerPlayer player = player(200, 200);
        BlockPos pos = player.blockPosition().offset(3, -3, 3);
        LevelChunk chunk = level.getChunkAt(pos);
        assertTrue(ArcadiaTackleBoxSearch.provablyEmpty(player));
        // Off the server thread the answer is false.
        assertFalse(CompletableFuture.supplyAsync(() -> ArcadiaTackleBoxSearch.provablyEmpty(player)).join());

        ((ChunkAccessPendingAccessor) chunk).arcadia$pendingBlockEntities().put(pos, new CompoundTag());
        // A block entity waiting to be made from saved data could be a tackle box, so the search
        // must run.
        assertFalse(ArcadiaTackleBoxSearch.provablyEmpty(player));
        ((ChunkAccessPendingAccessor) chunk).arcadia$pendingBlockEntities().clear();

        level.setBlockAndUpdate(pos, new PlainEntityBlock().defaultBlockState());
        // The block entity here is a plain one, not a tackle box.
        assertTrue(ArcadiaTackleBoxSearch.provablyEmpty(player)); // another kind of block entity
        chunk.getBlockEntities().get(pos).setRemoved();
        assertFalse(ArcadiaTackleBoxSearch.provablyEmpty(player)); // the read would drop it
        chunk.getBlockEntities().remove(pos);
        // The block still has an entity block but no entity.
        assertFalse(ArcadiaTackleBoxSearch.provablyEmpty(player)); // the read would create it
        level.setBlockAndUpdate(pos, new TackleBoxBlock().defaultBlockState());
        assertFalse(ArcadiaTackleBoxSearch.provablyEmpty(player));
        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        // Air leaves nothing for the search to touch.
        assertTrue(ArcadiaTackleBoxSearch.provablyEmpty(player));

        // x = 16 * 40 + 1 puts the player in chunk 40.
        player.setPos(16 * 40 + 1, 64, 8); // the box reaches into chunk 39, never loaded
        // Loads chunk 40 itself, so only its neighbour 39 is still missing.
        level.getChunk(40, 0);
        assertFalse(ArcadiaTackleBoxSearch.provablyEmpty(player));
    }

    @Test
    void pinsReportChangedAndMissingMethods() {
        // The first pinned Crabber's Delight method.
        Pin pinned = SpareWorkPins.CRABBERS_DELIGHT.get(0);
        // Same class, method and descriptor with the recorded hash replaced.
        Pin changed = new Pin(pinned.className(), pinned.method(), pinned.descriptor(), "0".repeat(64));
        // A method name the class does not have, with the pinned hash.
        Pin missing = new Pin(pinned.className(), "gone", "()V", pinned.sha256());
        // Mismatches come back in input order, tagged changed or missing.
        assertEquals(List.of(changed.describe() + " (changed)", missing.describe() + " (missing)"),
                SpareWorkPins.mismatches(List.of(changed, missing)));
    }

    /** Chest a's loot unpack reads chest b; each records the innermost captured table around that. */
    private List<ResourceLocation> nestedChestReads() {
        // Chest a is built around chest b, and getItem on a unpacks its loot table.
        List<ResourceLocation> seen = new ArrayList<>();
        chest("a", chest("b", null, seen), seen).getItem(0);
        return seen;
    }

    private ChestBlockEntity chest(String table, ChestBlockEntity inner, List<ResourceLocation> seen) {
        ChestBlockEntity chest = new ChestBlockEntity(BlockPos.ZERO, Blocks.AIR.defaultBlockState()) {
            @Override
            public void setLootTable(ResourceKey<LootTable> lootTable) {
                // A null table means the chest is unpacking; current() is recorded before and
                // after any inner chest is read.
                if (lootTable == null) { // called while the table is unpacked
                    seen.add(PityLootContext.current());
                    if (inner != null) {
                        inner.getItem(0);
                    }
                    seen.add(PityLootContext.current());
                }
                super.setLootTable(lootTable);
            }
        };
        // Gives the chest the test level.
        chest.setLevel(level);
        // Sets the table, so the first getItem unpacks it.
        chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, id(table)));
        return chest;
    }

    private void tickBoth() {
        // The test level is not ticked by the server, so it is ticked right after, always
        // reporting time left.
        server.tick();
        level.tick(() -> true);
    }

    /**
     * A block whose entity is a plain BlockEntity, not a tackle box.
     */
    private static final class PlainEntityBlock extends Block implements EntityBlock {
        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new BlockEntity(pos, state);
        }
    }

    private ServerPlayer player(int x, int z) {
        // A new player in the test level.
        ServerPlayer player = new ServerPlayer(server.server(), level, new GameProfile(UUID.randomUUID(), "h5"));
        player.setPos(x + 0.5, 64, z + 0.5);
        // Loads the player's chunk before the player is added.
        level.getChunkAt(player.blockPosition());
        level.addFreshEntity(player);
        return player;
    }

    private static ResourceLocation id(String path) {
        // Loot table ids in the test namespace.
        return ResourceLocation.fromNamespaceAndPath("test", path);
    }
}
