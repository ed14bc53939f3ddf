/*
 * Runs Arcadia's Refined Storage changes against a live network: a RootStorage holding one
 * 1000-item disk with 5 stone, whose nodes are placed as blocks in the overworld and advanced by
 * server ticks. The constructor gives each test a reset save cache, that disk registered in a
 * repository beside a second disk, and one tick already run. Node transfer strategies go through
 * attempt(), which logs the tick of every try and reports failure, so gaps() turns the log into
 * the waits between tries. Save tests read repository output through savedStone, and the
 * self-check test reruns main in a separate JVM with an edited mixin config.
 */
package com.valnevel.arcadiatweaks.neoforge.refinedstorage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.DataResult;
import com.refinedmods.refinedstorage.api.autocrafting.calculation.CraftingState;
import com.refinedmods.refinedstorage.api.autocrafting.task.ExternalPatternSinkProvider;
import com.refinedmods.refinedstorage.api.autocrafting.task.ExternalTaskPattern;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.core.component.ComponentMap;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.impl.node.AbstractNetworkNode;
import com.refinedmods.refinedstorage.api.network.impl.node.exporter.ExporterNetworkNode;
import com.refinedmods.refinedstorage.api.network.impl.node.importer.ImporterNetworkNode;
import com.refinedmods.refinedstorage.api.network.node.exporter.ExporterTransferStrategy.Result;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.filter.FilterMode;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceList;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceListImpl;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;
import com.refinedmods.refinedstorage.common.api.storage.SerializableStorage;
import com.refinedmods.refinedstorage.common.detector.DetectorBlockEntity;
import com.refinedmods.refinedstorage.common.storage.StorageRepositoryImpl;
import com.refinedmods.refinedstorage.common.storage.StorageTypes;
import com.refinedmods.refinedstorage.common.support.network.AbstractBaseNetworkNodeContainerBlockEntity;
import com.refinedmods.refinedstorage.common.support.network.NetworkNodeBlockEntityTicker;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import com.valnevel.arcadiatweaks.FreshJvm;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;
import com.valnevel.arcadiatweaks.common.modules.refinedstorage.RefinedStorageRuntimeFlags;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

/** A network in the overworld ticked by the stand-in server, its disks saved: the seven RS patches. */
class RefinedStorageTest {
    /**
     * Block state property that NetworkNodeBlockEntityTicker writes the node's active state into
     * and that the toggle test reads back.
     */
    static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    static final ItemResource STONE = new ItemResource(Items.STONE);
    static final ItemResource DIAMOND = new ItemResource(Items.DIAMOND);
    /**
     * Anonymous provider with no overrides, handed to every repository save in this class.
     */
    static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};
    /**
     * Static, so it keeps growing across tests in the same JVM and each placed block gets its own
     * x column at y 64, z 0.
     */
    static int nextX;

    /**
     * JUnit makes a new instance per test, so each test starts its own server and builds its own
     * network and disk.
     */
    final StandInServer server = StandInServer.start(Path.of(""));
    final RootStorage root = new RootStorage();
    final Network network = new Network(root);
    final SerializableStorage disk = StorageTypes.ITEM.create(1000L, () -> {});
    final UUID diskId = UUID.randomUUID();
    final StorageRepositoryImpl repository = new StorageRepositoryImpl(() -> {});
    /**
     * Server tick numbers, one per transfer try, in the order the tries happened.
     */
    final List<Long> attempts = new ArrayList<>();

    RefinedStorageTest() {
        // Hit, miss and verification counts are static, so they are cleared here to count from
        // zero in each test.
        ArcadiaStorageSaveCache.resetForTests();
        // The 5 stone go in before the disk joins the root, and savedStone and the live crafting
        // list both start from this 5.
        disk.insert(STONE, 5, Action.EXECUTE, Actor.EMPTY);
        root.addSource(disk);
        repository.set(diskId, disk);
        // A second disk, created with a null capacity, so every save encodes two storages and the
        // cache counts move two at a time.
        repository.set(UUID.randomUUID(), StorageTypes.ITEM.create(null, () -> {}));
        // One tick before any test, so the calling thread is the server thread by the time a test
        // runs.
        server.tick();
    }

    /** A node block whose block entity the server ticks with RS's node ticker. */
    static final class NodeBlock extends Block implements EntityBlock {
        /**
         * Makes the block entity for a given position and state each time the level asks this
         * block for one.
         */
        private final BiFunction<BlockPos, BlockState, BlockEntity> factory;

        NodeBlock(BiFunction<BlockPos, BlockState, BlockEntity> factory) {
            this.factory = factory;
            // Starts inactive, so the ticker's first switch to active shows up as a change in the
            // block state.
            registerDefaultState(defaultBlockState().setValue(ACTIVE, false));
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return factory.apply(pos, state);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state) {
            // Every NodeBlock gets a fresh RS node ticker keyed on ACTIVE, whatever the level or
            // state.
            return (BlockEntityTicker<T>) new NetworkNodeBlockEntityTicker<>(ACTIVE);
        }
    }

    /**
     * Sets a new NodeBlock at the next free column; setBlockAndUpdate creates the entity through
     * newBlockEntity, and that entity is what comes back.
     */
    BlockEntity place(BiFunction<BlockPos, BlockState, BlockEntity> factory) {
        BlockPos pos = new BlockPos(nextX++, 64, 0);
        server.overworld().setBlockAndUpdate(pos, new NodeBlock(factory).defaultBlockState());
        return server.overworld().getBlockEntity(pos);
    }

    /**
     * The network is set before placing, so the node is already on this test's network when its
     * block entity first ticks.
     */
    void placeInNetwork(AbstractNetworkNode node) {
        node.setNetwork(network);
        place((pos, state) -> new AbstractBaseNetworkNodeContainerBlockEntity<>(pos, state, node) {});
    }

    boolean attempt() {
        // ArrayList.add returns true, so with && false this always logs the current tick and then
        // reports a failed try.
        return attempts.add(RefinedStorageRuntimeFlags.serverTicks()) && false;
    }

    /**
     * Differences between consecutive tries: tries on ticks 1, 3, 7, 15 and 31 give 2, 4, 8, 16;
     * fewer than two tries give an empty list.
     */
    List<Long> gaps() {
        List<Long> gaps = new ArrayList<>();
        for (int i = 1; i < attempts.size(); i++) {
            gaps.add(attempts.get(i) - attempts.get(i - 1));
        }
        return gaps;
    }

    /**
     * Swaps System.err for an auto-flushing buffer while action runs and restores it in finally,
     * even when action throws.
     */
    static String stderrOf(Runnable action) {
        PrintStream stderr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        try {
            action.run();
        } finally {
            System.setErr(stderr);
        }
        return err.toString();
    }

    /**
     * Walks storages, then this disk's UUID, then stored, down to the stone count; if any level is
     * absent, the next get runs on null and throws NullPointerException.
     */
    int savedStone(CompoundTag saved) {
        CompoundTag storages = (CompoundTag) saved.get("storages");
        return ((CompoundTag) ((CompoundTag) storages.get(diskId.toString())).get("stored")).getInt("minecraft:stone");
    }

    @Test
    void componentLookupReadsTheMapOnceAndAnAbsentTypeStillThrows() {
        // Array so the anonymous map can bump the count from inside containsKey.
        int[] containsKeyCalls = {0};
        Map<Class<?>, Object> map = new HashMap<>() {
            @Override
            public boolean containsKey(Object key) {
                containsKeyCalls[0]++;
                return super.containsKey(key);
            }
        };
        map.put(RootStorage.class, root);
        ComponentMap<Object> components = new ComponentMap<>(map);
        assertSame(root, components.getComponent(RootStorage.class));
        // No containsKey call at all, so the present component was found with a single read of the
        // map.
        assertEquals(0, containsKeyCalls[0]);
        // A type that was never registered still fails with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> components.getComponent(String.class));
    }

    @Test
    void craftingCalculationReadsTheNetworkLiveOnTheServerThreadOnly() throws InterruptedException {
        // Baseline, since the creation count of live lists carries over between tests.
        long created = ArcadiaLiveNetworkList.created();
        MutableResourceList live = CraftingState.of(root).storage();
        AtomicReference<MutableResourceList> offThread = new AtomicReference<>();
        // The same call made off the server thread, which should get a copy instead of the live
        // view.
        Thread worker = new Thread(() -> offThread.set(CraftingState.of(root).storage()));
        worker.start();
        // join makes sure the off-thread list exists before the insert below.
        worker.join();
        root.insert(STONE, 3, Action.EXECUTE, Actor.EMPTY);

        // The server-thread list follows the network: the 5 stone from the constructor plus the 3
        // just inserted make 8.
        assertEquals(8, live.get(STONE));
        // The worker's list was filled before the insert and stays at 5.
        assertEquals(5, offThread.get().get(STONE));
        // Only the server-thread call made a live list.
        assertEquals(created + 1, ArcadiaLiveNetworkList.created());
    }

    @Test
    void importerWaitsLongerEachTimeAndRetriesAtOnceAfterASettingsChangeOrWithTheSwitchOff() {
        ImporterNetworkNode importer = new ImporterNetworkNode();
        // Every try fails, so the importer stays idle and its wait keeps growing.
        importer.setTransferStrategy((filter, actor, net) -> attempt());
        placeInNetwork(importer);
        // Over 31 ticks the waits double each time: 2, 4, 8 and 16 ticks apart.
        server.tick(31);
        assertEquals(List.of(2L, 4L, 8L, 16L), gaps());
        server.tick(150); // the wait stops growing at about idle_backoff_max_ticks (40)
        List<Long> later = gaps().subList(4, gaps().size());
        // More than three later tries, none more than 40 ticks apart and the last at least 30,
        // show the wait levelling off near its cap.
        assertTrue(later.size() > 3 && later.stream().allMatch(gap -> gap <= 40) && later.getLast() >= 30, "" + later);
        // A filter mode change counts as a settings change and must cut the current wait short.
        importer.setFilterMode(FilterMode.ALLOW);
        server.tick();
        // The newest try happened on the tick just run.
        assertEquals(RefinedStorageRuntimeFlags.serverTicks(), attempts.getLast());

        // The config value is static and shared, so it is turned back on in finally whatever the
        // asserts do.
        ArcadiaConfig.REFINED_STORAGE.importerIdleBackoff.set(false);
        try {
            attempts.clear();
            server.tick(3);
            // With backoff off, the importer tries on each of the 3 ticks, so the 3 tries are 1
            // tick apart.
            assertEquals(List.of(1L, 1L), gaps());
        } finally {
            ArcadiaConfig.REFINED_STORAGE.importerIdleBackoff.set(true);
        }
    }

    @Test
    void exporterRetriesAtOnceAfterExporting() {
        ExporterNetworkNode exporter = new ExporterNetworkNode();
        exporter.setFilters(List.of(DIAMOND));
        // attempt() is always false, so each try goes on to take one diamond from the root and
        // reports EXPORTED only when one came out.
        exporter.setTransferStrategy((resource, actor, net) -> attempt()
                || net.getComponent(RootStorage.class).extract(resource, 1, Action.EXECUTE, actor) > 0
                ? Result.EXPORTED : Result.RESOURCE_MISSING);
        placeInNetwork(exporter);
        // With no diamond yet, tries come 2, 4 and 8 ticks apart in these 7 ticks.
        server.tick(7);
        root.insert(DIAMOND, 2, Action.EXECUTE, Actor.EMPTY);
        server.tick(10);
        // The try 8 ticks after the third finds the 2 diamonds and exports one; each export brings
        // the next try one tick later, so the second diamond leaves on the next tick and the tick
        // after that finds none left.
        assertEquals(List.of(2L, 4L, 8L, 1L, 1L), gaps());
    }

    @Test
    void externalPatternWhoseSinkRefusesWaitsAndOffersANewNetworkAtOnce() {
        ExternalTaskPattern pattern = new ExternalTaskPattern(List.of(new ResourceAmount(STONE, 1)));
        MutableResourceList internal = MutableResourceListImpl.create();
        internal.add(STONE, 1);
        // Offers one sink that logs the try and refuses the resources.
        ExternalPatternSinkProvider refusing = () -> List.of((resources, action) -> attempt());
        // The pattern is asked on each of 15 ticks, but only the calls after each wait ends reach
        // the sink.
        for (int i = 0; i < 15; i++) {
            server.tick();
            pattern.acceptsIterationInputs(internal, refusing);
        }
        assertEquals(List.of(2L, 4L, 8L), gaps());
        server.tick();
        // A different provider is tried at once despite the running wait, and its accepting sink
        // takes the stone.
        assertTrue(pattern.acceptsIterationInputs(internal, () -> List.of((resources, action) -> true)));
        assertEquals(0, internal.get(STONE));
    }

    /** RS applies a wanted change on the 20th disagreeing tick; the coalesced node only looks every 10th. */
    @Test
    void coalescedNodeIsCheckedEveryTenTicksYetTogglesOnTheSameTickAsADetector() {
        boolean[] wanted = {true};
        // Index 0 counts the importer node's state checks, index 1 the detector's.
        int[] checks = new int[2];
        BlockEntity node = place((pos, state) -> new AbstractBaseNetworkNodeContainerBlockEntity<>(pos, state,
                new ImporterNetworkNode()) {
            @Override
            protected boolean calculateActive() {
                checks[0]++;
                return wanted[0];
            }
        });
        BlockEntity detector = place((pos, state) -> new DetectorBlockEntity(pos, state) {
            @Override
            protected boolean calculateActive() {
                checks[1]++;
                return wanted[0];
            }
        });
        // Both start out wanted active and are active after one tick.
        server.tick();
        assertTrue(node.getBlockState().getValue(ACTIVE) && detector.getBlockState().getValue(ACTIVE));
        wanted[0] = false;
        // Tick, within the 30 that follow, on which each block first showed inactive; 0 while
        // still active.
        int[] off = new int[2];
        for (int tick = 1; tick <= 30; tick++) {
            server.tick();
            // Keeps only the first tick that showed inactive.
            off[0] = off[0] == 0 && !node.getBlockState().getValue(ACTIVE) ? tick : off[0];
            off[1] = off[1] == 0 && !detector.getBlockState().getValue(ACTIVE) ? tick : off[1];
        }
        assertArrayEquals(new int[] {20, 20}, off);
        // 31 ticks in all: the detector computes its state on each, the node on just four of them.
        assertArrayEquals(new int[] {4, 31}, checks);
    }

    @Test
    void unchangedDisksReuseTheirEncodingAndEveryTenthSaveVerifies() {
        // The first save misses on both disks, and the second, with nothing changed, hits on both,
        // giving 2 hits and an equal tag.
        CompoundTag first = repository.save(new CompoundTag(), REGISTRIES);
        assertEquals(first, repository.save(new CompoundTag(), REGISTRIES));
        assertEquals(2, ArcadiaStorageSaveCache.hits());
        // Raises the disk's content, so the next save must encode it again.
        disk.insert(STONE, 1, Action.EXECUTE, Actor.EMPTY);
        // The third save re-encodes the changed disk, 5 + 1 = 6 stone, for a third miss, and
        // reuses the other disk for a third hit.
        assertEquals(6, savedStone(repository.save(new CompoundTag(), REGISTRIES)));
        assertEquals(3, ArcadiaStorageSaveCache.hits());
        assertEquals(3, ArcadiaStorageSaveCache.misses());
        // Seven more saves bring the total to ten.
        for (int save = 4; save <= 10; save++) {
            repository.save(new CompoundTag(), REGISTRIES);
        }
        // By the tenth save two verifications have run, and none disagreed, so the cache stays on.
        assertEquals(2, ArcadiaStorageSaveCache.verifications());
        assertFalse(ArcadiaStorageSaveCache.isDisabledForSession());
    }

    @Test
    void verificationMismatchTurnsTheCacheOffAndWritesTheFreshData() {
        // The disk also implements Arcadia's versioned-storage interface, which holds its content
        // version and cached encoding.
        ArcadiaVersionedStorage versioned = (ArcadiaVersionedStorage) disk;
        // Stores an empty tag as the cached encoding for the current version, so the cache now
        // holds data that does not match the disk.
        versioned.arcadia$setCachedEncoding(versioned.arcadia$getContentVersion(), DataResult.success(new CompoundTag()));
        // An interval of 1 makes this very save verify.
        ArcadiaConfig.REFINED_STORAGE.storageSaveCacheVerifyInterval.set(1);
        CompoundTag[] saved = new CompoundTag[1];
        try {
            String err = stderrOf(() -> saved[0] = repository.save(new CompoundTag(), REGISTRIES));
            assertTrue(err.contains("differs from a fresh encoding"), err);
            assertTrue(ArcadiaStorageSaveCache.isDisabledForSession());
            // The written data comes from the fresh encoding, with the disk's 5 stone, not from
            // the empty cached tag.
            assertEquals(5, savedStone(saved[0]));
        } finally {
            ArcadiaConfig.REFINED_STORAGE.storageSaveCacheVerifyInterval.set(10);
            // Clears the session-off flag so it does not carry into later tests.
            ArcadiaStorageSaveCache.resetForTests();
        }
    }

    /** A start whose mixin config lacks the version mixin, as when it fails to apply. */
    @Test
    void selfCheckTurnsTheCacheOffWhenDisksCarryNoVersion(@TempDir Path dir) throws Exception {
        String config = "arcadiatweaks.refinedstorage.mixins.json";
        // Reads the mod's mixin config from the test class path.
        String json = new String(getClass().getResourceAsStream("/" + config).readAllBytes());
        // Removes the quoted entry and the comma and whitespace after it; an entry with no comma
        // after it would stay.
        Files.writeString(dir.resolve(config), json.replaceAll("\"PlatformStorageVersionMixin\",\\s*", ""));
        // The temp dir comes first on the class path, so the child JVM loads the edited config in
        // place of the normal one.
        String log = FreshJvm.run(dir, dir + File.pathSeparator + System.getProperty("java.class.path"),
                getClass().getName());
        assertTrue(log.contains("Storage save cache turned off: item disks carry no content version"), log);
    }

    /**
     * Entry point for the child JVM: building the test starts a server and ticks it, and one
     * repository save then runs the self-check that logs the message.
     */
    public static void main(String[] args) {
        new RefinedStorageTest().repository.save(new CompoundTag(), REGISTRIES);
    }
}
