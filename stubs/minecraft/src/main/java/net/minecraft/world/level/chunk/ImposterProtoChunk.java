/** Stand-in for Minecraft's ImposterProtoChunk: a full chunk answered where an older status is asked. */
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ImposterProtoChunk extends ProtoChunk {
    private final LevelChunk wrapped;

    /**
     * allowWrites is ignored, and only the structure lookups below reach the wrapped chunk;
     * Minecraft forwards block reads and writes to it too.
     */
    public ImposterProtoChunk(LevelChunk wrapped, boolean allowWrites) {
        super(wrapped.getPos());
        this.wrapped = wrapped;
    }

    @Override
    public StructureStart getStartForStructure(Structure structure) {
        return wrapped.getStartForStructure(structure);
    }

    @Override
    public LongSet getReferencesForStructure(Structure structure) {
        return wrapped.getReferencesForStructure(structure);
    }

    @Override
    public Map<Structure, LongSet> getAllReferences() {
        return wrapped.getAllReferences();
    }
}
