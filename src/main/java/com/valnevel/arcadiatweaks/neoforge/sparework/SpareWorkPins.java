package com.valnevel.arcadiatweaks.neoforge.sparework;

import com.valnevel.arcadiatweaks.neoforge.accessories.AccessoriesFingerprints;
import com.valnevel.arcadiatweaks.neoforge.accessories.AccessoriesFingerprints.Pin;

import java.util.List;

/**
 * The mod methods each spare-work mixin relies on, pinned by fingerprint as AccessoriesFingerprints
 * does. The real mod builds cannot be had where this was written, so these hashes are those of the
 * stand-in builds under stubs/ (computed with ArcadiaMixinTargetInspector.methodFingerprint); any
 * other build is a mismatch and SpareWorkMixinPlugin skips its mixin with a warning.
 */
public final class SpareWorkPins {
    private static final String FASTSUITE_LIST = "dev.shadowsoffire.fastsuite.CachedRecipeList";
    private static final String PITY = "net.sweenus.simplyswords.loot.PityLootContext";
    private static final String LOOTABLE = "net.sweenus.simplyswords.mixin.LootableInventoryMixin";
    private static final String LEVEL_ARG = "Lnet/minecraft/world/item/crafting/RecipeInput;Lnet/minecraft/world/level/Level;";
    private static final String RL = "Lnet/minecraft/resources/ResourceLocation;";
    private static final String UNPACK_HANDLER = "(Lnet/minecraft/world/entity/player/Player;"
            + "Lorg/spongepowered/asm/mixin/injection/callback/CallbackInfo;)V";

    private SpareWorkPins() {}

    /** Both lookups hand the parallel search to executeUntil, whose fallback means "nothing found". */
    public static final List<Pin> FASTSUITE = List.of(
            new Pin(FASTSUITE_LIST, "getRecipeFor", "(" + LEVEL_ARG + ")Ljava/util/Optional;",
                    "8a37fbc88ea70c12cd8f29881a710e853518c0a6cde5fc3c966020209709a86a"),
            new Pin(FASTSUITE_LIST, "getRecipesFor", "(" + LEVEL_ARG + ")Ljava/util/List;",
                    "23a2a15e6098ceb6780c01a9903d007d6c5404602956c20b519da5ef8ddffa2c"),
            new Pin("dev.shadowsoffire.fastsuite.StreamUtils", "executeUntil",
                    "(Ljava/util/concurrent/Callable;JLjava/util/concurrent/TimeUnit;Ljava/lang/Object;"
                            + "Ljava/util/function/Supplier;)Ljava/lang/Object;",
                    "c1be6ec3a43d4833488254f91d22087e4654a3d25dea2d15bff84385a20024cc"));

    /** The stack calls, and the mixin that pairs every capture with a take on each unpack. */
    public static final List<Pin> SIMPLY_SWORDS = List.of(
            new Pin(PITY, "capture", "(" + RL + ")V",
                    "702334b2398aa2fae8873384fe0ddd971087c0a557a8c9dd4ccfd8b95b2534c6"),
            new Pin(PITY, "current", "()" + RL,
                    "31ce2fd4a9a249a8a0776853de8a4cccf5f9c292ca748e2c954ed205191ece3c"),
            new Pin(PITY, "take", "()" + RL,
                    "034da376d1f627052bf07416d71caab67bf021f1034930785c4d4e3e394d32b2"),
            new Pin(LOOTABLE, "simplyswords$captureLootTable", UNPACK_HANDLER,
                    "f23303c082ab1dd6685530112c8cdfbfc1cd2a3ed329559f4de13210a52b58a4"),
            new Pin(LOOTABLE, "simplyswords$releaseLootTable", UNPACK_HANDLER,
                    "fb198c78f67ad225188d264bae14c397c709acb89ab4c6464f8e83d1bb14dc85"));

    /** The search reads only level.getBlockEntity within 3 blocks and keeps the closest tackle box. */
    public static final List<Pin> CRABBERS_DELIGHT = List.of(
            new Pin("alabaster.crabbersdelight.common.utils.TackleBoxProximity", "findClosestPlaced",
                    "(Lnet/minecraft/world/entity/player/Player;)"
                            + "Lalabaster/crabbersdelight/common/utils/TackleBoxProximity$TackleBoxAccess;",
                    "22cea6c4cf10c9be28dacf897c1dbc2ca6439100d061903aa843e6c17ef9bdb2"));

    public static List<String> mismatches(final List<Pin> pins) {
        return AccessoriesFingerprints.mismatches(pins);
    }
}
