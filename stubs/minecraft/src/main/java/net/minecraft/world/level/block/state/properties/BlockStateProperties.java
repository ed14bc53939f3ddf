package net.minecraft.world.level.block.state.properties;

/** Stand-in for Minecraft's BlockStateProperties: the shared vanilla properties. */
public final class BlockStateProperties {
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    private BlockStateProperties() {}
}
