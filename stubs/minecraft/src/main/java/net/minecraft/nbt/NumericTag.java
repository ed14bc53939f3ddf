/** Stand-in for Minecraft's NumericTag: an NBT number. */
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    private final Number value;

    NumericTag(Number value) { this.value = value; }

    public Number getAsNumber() { return value; }

    /**
     * Truncates toward zero, so a DoubleTag of -1.5 gives -1, where the game floors it to -2.
     */
    public int getAsInt() { return value.intValue(); }

    @Override
    public Tag copy() { return this; }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && value.equals(((NumericTag) o).value);
    }

    @Override
    public int hashCode() { return value.hashCode(); }

    @Override
    public String toString() { return String.valueOf(value); }
}
