package net.minecraft.world.level.block;

/** Stand-in for Minecraft's Blocks: the vanilla blocks the stand-ins and tests use. */
public final class Blocks {
    public static final Block AIR = new Block();
    public static final Block STONE = new Block();

    private Blocks() {}
}
