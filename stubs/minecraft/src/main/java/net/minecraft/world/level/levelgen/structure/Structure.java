/** Stand-in for Minecraft's Structure: a kind of structure, identified by object (the registry is left out). */
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
