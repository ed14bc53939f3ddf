/** Stand-in for Minecraft's StructureManager: structure starts and references read through the level's chunks. */
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final LevelAccessor level;

    /**
     * The game's StructureManager is also built with world options and a structure check; here
     * only the level is read.
     */
    public StructureManager(LevelAccessor level) {
        this.level = level;
    }

    public List<StructureStart> startsForStructure(ChunkPos chunkPos, Predicate<Structure> predicate) {
        Map<Structure, LongSet> references =
                level.getChunk(chunkPos.x, chunkPos.z, ChunkStatus.STRUCTURE_REFERENCES).getAllReferences();
        List<StructureStart> starts = new ArrayList<>();
        for (Map.Entry<Structure, LongSet> entry : references.entrySet()) {
            if (predicate.test(entry.getKey())) {
                fillStartsForStructure(entry.getKey(), entry.getValue(), starts::add);
            }
        }
        return starts;
    }

    public List<StructureStart> startsForStructure(SectionPos sectionPos, Structure structure) {
        LongSet references = level.getChunk(sectionPos.x(), sectionPos.z(), ChunkStatus.STRUCTURE_REFERENCES)
                .getReferencesForStructure(structure);
        List<StructureStart> starts = new ArrayList<>();
        fillStartsForStructure(structure, references, starts::add);
        return starts;
    }

    /** Each reference is a packed ChunkPos of the chunk holding the start. */
    public void fillStartsForStructure(Structure structure, LongSet references, Consumer<StructureStart> consumer) {
        for (long reference : references) {
            ChunkPos pos = new ChunkPos(reference);
            StructureStart start = level.getChunk(pos.x, pos.z, ChunkStatus.STRUCTURE_STARTS)
                    .getStartForStructure(structure);
            // Only a missing start is skipped here; the game also drops a start that is not valid.
            if (start != null) {
                consumer.accept(start);
            }
        }
    }

    public boolean hasAnyStructureAt(BlockPos pos) {
        SectionPos section = SectionPos.of(pos);
        return level.getChunk(section.x(), section.z(), ChunkStatus.STRUCTURE_REFERENCES).getAllReferences()
                .values().stream().anyMatch(references -> !references.isEmpty());
    }

    public Map<Structure, LongSet> getAllStructuresAt(BlockPos pos) {
        SectionPos section = SectionPos.of(pos);
        return level.getChunk(section.x(), section.z(), ChunkStatus.STRUCTURE_REFERENCES).getAllReferences();
    }
}
