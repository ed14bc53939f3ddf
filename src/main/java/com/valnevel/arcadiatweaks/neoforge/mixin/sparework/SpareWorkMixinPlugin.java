/*
 * Decides, per mixin, whether a sparework mixin is applied. shouldApplyMixin first requires the
 * target class to exist. It then builds a list of problems chosen by the mixin's simple name: pin
 * mismatches from SpareWorkPins for the third-party targets, and bytecode checks on vanilla
 * classes for the chunk field and the structure lookups. The tackle box mixin needs both kinds of
 * check. Any non-empty list rejects the mixin and logs one warning per name. The remaining
 * IMixinConfigPlugin callbacks do nothing.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.sparework;

import com.valnevel.arcadiatweaks.ArcadiaTweaks;
import com.valnevel.arcadiatweaks.neoforge.mixin.ArcadiaMixinTargetInspector;
import com.valnevel.arcadiatweaks.neoforge.sparework.SpareWorkPins;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class SpareWorkMixinPlugin implements IMixinConfigPlugin {
    /**
     * Class names are in dotted form; the descriptors below use internal slash form, as the
     * inspector calls receive them.
     */
    private static final String LEVEL_ACCESSOR = "net.minecraft.world.level.LevelAccessor";
    private static final String STRUCTURE_MANAGER = "net.minecraft.world.level.StructureManager";
    private static final String CHUNK_ACCESS = "net.minecraft.world.level.chunk.ChunkAccess";
    private static final String IMPOSTER = "net.minecraft.world.level.chunk.ImposterProtoChunk";
    private static final String LEVEL_CHUNK = "net.minecraft.world.level.chunk.LevelChunk";

    /**
     * Descriptor of LevelAccessor.getChunk(int, int, ChunkStatus), the call each checked
     * StructureManager method must contain.
     */
    private static final String GET_CHUNK_DESC = "(IILnet/minecraft/world/level/chunk/status/ChunkStatus;)"
            + "Lnet/minecraft/world/level/chunk/ChunkAccess;";
    private static final String STRUCTURE_DESC = "Lnet/minecraft/world/level/levelgen/structure/Structure;";
    private static final String LONG_SET_DESC = "Lit/unimi/dsi/fastutil/longs/LongSet;";

    /**
     * Set.add returns false for a name already present, so each skipped mixin is warned about at
     * most once, however often it is asked about.
     */
    private final static Set<String> LOGGED_SKIPS = new HashSet<>();

    @Override
    public void onLoad(final String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        // Returning null leaves the refmap as the mixin config names it.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
        // Keeps the text after the last dot, e.g. "a.b.FooMixin" gives "FooMixin". With no dot,
        // lastIndexOf gives -1, so the whole name is kept.
        final String simpleMixinName = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        // A missing target class rejects the mixin silently, before any problem list is built or
        // logged.
        if (!ArcadiaMixinTargetInspector.hasClass(targetClassName)) return false;

        final List<String> problems = switch (simpleMixinName) {
            case "PityLootContextReuseMixin" -> SpareWorkPins.mismatches(SpareWorkPins.SIMPLY_SWORDS);
            case "CachedRecipeListEmptyParallelMixin" -> SpareWorkPins.mismatches(SpareWorkPins.FASTSUITE);
            case "ChunkAccessPendingAccessor" -> pendingFieldPresent()
                ? List.of() : List.of("ChunkAccess.pendingBlockEntities (missing)");
            case "StructureManagerLoadedChunkMixin" -> structureLookupsCompatible()
                ? List.of() : List.of("StructureManager or ImposterProtoChunk structure methods");
            // The field check runs first. If the field is missing, the Crabber's Delight pin is
            // never consulted and only the field problem is reported.
            case "TackleBoxProximitySkipMixin" -> pendingFieldPresent()
                ? SpareWorkPins.mismatches(SpareWorkPins.CRABBERS_DELIGHT)
                : List.of("ChunkAccess.pendingBlockEntities (missing)");
            // Any mixin name without a case is rejected with a warning, so renaming or adding a
            // mixin needs a matching case here.
            default -> List.of("unknown spare work mixin");
        };

        if (problems.isEmpty()) return true;
        if (LOGGED_SKIPS.add(simpleMixinName)) {
            ArcadiaTweaks.LOGGER.warn("[sparework] Skipping {}: target code changed: {}", simpleMixinName, problems);
        }
        return false;
    }

    /** The vanilla field the chunk-pending read depends on. */
    private static boolean pendingFieldPresent() {
        return ArcadiaMixinTargetInspector.hasField(CHUNK_ACCESS, "pendingBlockEntities", "Ljava/util/Map;");
    }

    /**
     * All eight checks must pass, and && stops at the first failure. Five StructureManager methods
     * must contain a LevelAccessor.getChunk call. Three ImposterProtoChunk methods must call the
     * LevelChunk method with the same name and descriptor.
     */
    public static boolean structureLookupsCompatible() {
        return getsChunk("startsForStructure",
                "(Lnet/minecraft/world/level/ChunkPos;Ljava/util/function/Predicate;)Ljava/util/List;")
                && getsChunk("startsForStructure",
                        "(Lnet/minecraft/core/SectionPos;" + STRUCTURE_DESC + ")Ljava/util/List;")
                && getsChunk("fillStartsForStructure",
                        "(" + STRUCTURE_DESC + LONG_SET_DESC + "Ljava/util/function/Consumer;)V")
                && getsChunk("hasAnyStructureAt", "(Lnet/minecraft/core/BlockPos;)Z")
                && getsChunk("getAllStructuresAt",
                        "(Lnet/minecraft/core/BlockPos;)Ljava/util/Map;")
                && imposterDelegates("getStartForStructure",
                        "(" + STRUCTURE_DESC + ")Lnet/minecraft/world/level/levelgen/structure/StructureStart;")
                && imposterDelegates("getReferencesForStructure", "(" + STRUCTURE_DESC + ")" + LONG_SET_DESC)
                && imposterDelegates("getAllReferences", "()Ljava/util/Map;");
    }

    /**
     * Passes StructureManager and the given method as the place to search, and
     * LevelAccessor.getChunk as the call to look for.
     */
    private static boolean getsChunk(final String method, final String descriptor) {
        return ArcadiaMixinTargetInspector.hasMethodCall(
                STRUCTURE_MANAGER, method, descriptor, LEVEL_ACCESSOR, "getChunk", GET_CHUNK_DESC);
    }

    /** Checks that the {@code ImposterProtoChunk} method calls the same {@code LevelChunk} method. */
    private static boolean imposterDelegates(final String method, final String descriptor) {
        return ArcadiaMixinTargetInspector.hasMethodCall(
                IMPOSTER, method, descriptor, LEVEL_CHUNK, method, descriptor);
    }

    @Override
    public void acceptTargets(final Set<String> myTargets, final Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName,
            final IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName,
            final IMixinInfo mixinInfo) {
    }
}
