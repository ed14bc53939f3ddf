/** Stand-in for Simply Swords' GloamStainManager: removes gloam stains that no longer belong to anything. */
package net.sweenus.simplyswords.world;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class GloamStainManager {
    public static final EntityType<Entity> GLOAM_STAIN = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("simplyswords", "gloam_stain"), new EntityType<>(Entity::new));

    private GloamStainManager() {
    }

    /** Discards every stain in the level whose id is not kept, walking the level's live entity view. */
    public static void purgeOrphans(ServerLevel level, Set<UUID> keep) {
        for (Entity entity : level.getAllEntities()) {
            if (entity.getType() == GLOAM_STAIN && !keep.contains(entity.getUUID())) {
                entity.discard();
            }
        }
    }
}
