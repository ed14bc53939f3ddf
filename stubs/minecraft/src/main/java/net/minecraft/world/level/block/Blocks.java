/** Stand-in for Minecraft's Blocks: the vanilla blocks the stand-ins and tests use. */
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block();
    public static final Block STONE = new Block();

    private Blocks() {}
}
