/** Stand-in for Minecraft's ServerLevel: a server dimension that ticks its entities and block entities. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureManager structureManager = new StructureManager(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    @Override
    public ServerChunkCache getChunkSource() { return chunkSource; }

    public StructureManager structureManager() { return structureManager; }

    /** The live entity view (walking it while an entity is removed fails, as in the game). */
    public Iterable<Entity> getAllEntities() { return entities; }

    /** One game tick: entities (with NeoForge's tick events around each), then block-entity tickers. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved()) {
                continue;
            }
            // The result of posting Pre is not checked, so the entity always ticks; in NeoForge a
            // cancelled Pre skips both the tick and the Post event.
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        List<BlockEntity> blockEntities = new ArrayList<>();
        for (LevelChunk chunk : chunkSource.loadedChunks()) {
            blockEntities.addAll(chunk.getBlockEntities().values());
        }
        for (BlockEntity blockEntity : blockEntities) {
            if (!blockEntity.isRemoved() && blockEntity.getBlockState().getBlock() instanceof EntityBlock block) {
                BlockEntityTicker<BlockEntity> ticker = block.getTicker(this, blockEntity.getBlockState());
                if (ticker != null) {
                    ticker.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
                }
            }
        }
    }
}
