/** Stand-in for Minecraft's Recipe: whether it matches an input in a level. */
package net.minecraft.world.item.crafting;

import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);
}
