/** Stand-in for Minecraft's ListTag: a list of NBT values. */
package net.minecraft.nbt;

import java.util.ArrayList;

public final class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : this) { copy.add(tag.copy()); }
        return copy;
    }
}
