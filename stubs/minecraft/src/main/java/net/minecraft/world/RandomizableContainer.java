/** Stand-in for Minecraft's RandomizableContainer: a container filled from its loot table on first access. */
package net.minecraft.world;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

public interface RandomizableContainer extends Container {
    ResourceKey<LootTable> getLootTable();

    void setLootTable(ResourceKey<LootTable> lootTable);

    Level getLevel();

    /** Called on every slot access: a pending table is used once, on a server level (the stand-in rolls nothing). */
    default void unpackLootTable(Player player) {
        Level level = getLevel();
        if (getLootTable() != null && level != null && !level.isClientSide()) {
            setLootTable(null);
            setChanged();
        }
    }
}
