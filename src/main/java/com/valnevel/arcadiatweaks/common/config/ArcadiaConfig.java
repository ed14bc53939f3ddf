/*
 * Builds the mod's one common config spec in a static initializer, in three parts on a single
 * shared builder. First comes a "modules" section of five module toggles. Then each module's
 * config class adds its own section. Last comes a "fixes" section of single kill-switches. Every
 * push on the builder is paired with a pop, including those done inside the module config
 * constructors, and SPEC is built only after all of them. ArcadiaTweaks registers SPEC as the
 * COMMON config, and modules and patches read the value handles kept here through get().
 */
package com.valnevel.arcadiatweaks.common.config;

import com.valnevel.arcadiatweaks.common.modules.accessories.AccessoriesConfig;
import com.valnevel.arcadiatweaks.common.modules.cosmetic.CosmeticConfig;
import com.valnevel.arcadiatweaks.common.modules.refinedstorage.RefinedStorageConfig;
import com.valnevel.arcadiatweaks.common.modules.sparework.SpareWorkConfig;
import com.valnevel.arcadiatweaks.common.modules.waystones.WaystonesConfig;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The common config, stored in config/arcadiatweaks-common.toml. Every value throws
 * IllegalStateException until the file is loaded; the callers catch that where they can run
 * before it.
 */
public final class ArcadiaConfig {
    /**
     * Assigned last in the static block, once every entry below is defined on the builder, so
     * every handle in this class belongs to it.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue MODULE_ACCESSORIES_ENABLED;
    public static final ModConfigSpec.BooleanValue MODULE_COSMETIC_ENABLED;
    public static final ModConfigSpec.BooleanValue MODULE_SPARE_WORK_ENABLED;
    public static final ModConfigSpec.BooleanValue MODULE_WAYSTONES_ENABLED;
    public static final ModConfigSpec.BooleanValue MODULE_REFINED_STORAGE_ENABLED;

    public static final AccessoriesConfig ACCESSORIES;
    public static final CosmeticConfig COSMETIC;
    public static final SpareWorkConfig SPARE_WORK;
    public static final WaystonesConfig WAYSTONES;
    public static final RefinedStorageConfig REFINED_STORAGE;

    public static final ModConfigSpec.BooleanValue RUNIC_FORGE_LOCK_ENABLED;
    public static final ModConfigSpec.BooleanValue GLOAM_PURGE_DEFERRED_DISCARD;
    public static final ModConfigSpec.BooleanValue CLIENT_BLOCK_ENTITY_THREAD_GUARD;
    public static final ModConfigSpec.BooleanValue ENTITY_MOVE_GUARD_ENABLED;
    public static final ModConfigSpec.DoubleValue ENTITY_MOVE_GUARD_LIMIT;
    public static final ModConfigSpec.BooleanValue COPYCATS_KEEP_MATERIALS_ON_REMOVE;
    public static final ModConfigSpec.BooleanValue MACAWS_GARAGE_DOOR_GUARD;

    static {
        // One builder is handed through the whole block, including to the module config
        // constructors; each define lands in whatever section is pushed at that moment.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Entries defined before the matching pop are stored under this section, e.g.
        // modules.accessories.
        builder.comment(
                "Module toggles. A module only runs when its mods are installed and its toggle is true.",
                "Each module section below has its own kill-switches as well.").push("modules");
        // A module's enabledByConfig combines its toggle with the presence check from
        // ArcadiaPatchVariant, as RefinedStorageModule does.
        MODULE_ACCESSORIES_ENABLED = builder.comment("Accessories optimizations (C1, T-A).")
                .define("accessories", true);
        MODULE_COSMETIC_ENABLED = builder.comment("CosmeticWeapons / CosmeticArmours optimizations.")
                .define("cosmetic", true);
        MODULE_SPARE_WORK_ENABLED = builder.comment("Work other mods and the game repeat for nothing. Dedicated server only.")
                .define("sparework", true);
        MODULE_WAYSTONES_ENABLED = builder.comment("Waystones fixes (W1).")
                .define("waystones", true);
        MODULE_REFINED_STORAGE_ENABLED = builder.comment("Refined Storage optimizations.")
                .define("refinedstorage", true);
        // Closes "modules" before the module configs run, so their own sections sit beside it
        // rather than inside it.
        builder.pop();

        // Each constructor pushes and pops its own section on the same builder, so these must run
        // before SPEC is built for their values to be part of it.
        ACCESSORIES = new AccessoriesConfig(builder);
        COSMETIC = new CosmeticConfig(builder);
        SPARE_WORK = new SpareWorkConfig(builder);
        WAYSTONES = new WaystonesConfig(builder);
        REFINED_STORAGE = new RefinedStorageConfig(builder);

        // Opens the fixes section; keys below read as fixes.runic_forge_lock and so on.
        builder.comment("Single fixes, each a kill-switch - set false to disable it.").push("fixes");
        RUNIC_FORGE_LOCK_ENABLED = builder.comment(
                        "Simply Swords runic forge: a weapon's already-unlocked awakening level is locked when it enters",
                        "the forge; only unlocked tablets come back out and the locked tablet slots stay closed.")
                .define("runic_forge_lock", true);
        GLOAM_PURGE_DEFERRED_DISCARD = builder.comment(
                        "Simply Swords: gloam stains removed by the orphan purge are discarded after the walk over the",
                        "level's entities, not during it.")
                .define("gloam_purge_deferred_discard", true);
        CLIENT_BLOCK_ENTITY_THREAD_GUARD = builder.comment(
                        "Client: block entity reads from other threads than the render thread are answered read-only,",
                        "and their writes are moved to the render thread.")
                .define("client_block_entity_thread_guard", true);
        ENTITY_MOVE_GUARD_ENABLED = builder.comment(
                        "Stops an entity move whose per-tick distance on any axis exceeds entity_move_guard_limit.")
                .define("entity_move_guard", true);
        // Bounded below at 0.0 and above only by Double.MAX_VALUE, so any non-negative limit is
        // accepted; the default is 10 blocks per axis per tick.
        ENTITY_MOVE_GUARD_LIMIT = builder.comment("Largest per-tick distance on one axis, in blocks.")
                .defineInRange("entity_move_guard_limit", 10.0, 0.0, Double.MAX_VALUE);
        COPYCATS_KEEP_MATERIALS_ON_REMOVE = builder.comment(
                        "Copycats+: a multi-state copycat keeps its placed materials when its block entity is invalidated.")
                .define("copycats_keep_materials_on_remove", true);
        MACAWS_GARAGE_DOOR_GUARD = builder.comment(
                        "Macaw's Doors: a garage door toggle stops at a block that refused the write, and at the bottom",
                        "of the world.")
                .define("macaws_garage_door_guard", true);
        // Returns the builder to the root, so build() sees no section still open.
        builder.pop();

        // Freezes every entry defined above into one spec.
        SPEC = builder.build();
    }

    /**
     * Never instantiated; all state is in the static handles.
     */
    private ArcadiaConfig() {}
}
