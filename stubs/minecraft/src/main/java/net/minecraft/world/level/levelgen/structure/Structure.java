package net.minecraft.world.level.levelgen.structure;

/** Stand-in for Minecraft's Structure: a kind of structure, identified by object (the registry is left out). */
public class Structure {
}
