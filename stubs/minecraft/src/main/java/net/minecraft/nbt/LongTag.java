/** Stand-in for Minecraft's LongTag. */
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private LongTag(long value) { super(value); }

    /**
     * A new tag each call; the game caches small values.
     */
    public static LongTag valueOf(long value) { return new LongTag(value); }
}
