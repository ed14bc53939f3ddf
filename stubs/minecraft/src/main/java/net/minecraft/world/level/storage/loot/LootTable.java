/** Stand-in for Minecraft's LootTable: only named here, by the keys containers hold (the stand-ins roll no loot). */
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
