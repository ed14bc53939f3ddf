/** Stand-in for FastSuite's CachedRecipeList: one recipe type's recipes, the thread-safe ones searched on the pool, the rest in order. */
package dev.shadowsoffire.fastsuite;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.Level;

public class CachedRecipeList<I extends RecipeInput, R extends Recipe<I>> {
    private static final long MAX_MILLIS = 1000;

    private final List<R> serialRecipes;
    private final List<R> parallelRecipes;

    public CachedRecipeList(List<R> parallelRecipes, List<R> serialRecipes) {
        this.parallelRecipes = List.copyOf(parallelRecipes);
        this.serialRecipes = List.copyOf(serialRecipes);
    }

    public Optional<R> getRecipeFor(I input, Level level) {
        Optional<R> found = StreamUtils.executeUntil(
                () -> parallelRecipes.parallelStream().filter(r -> r.matches(input, level)).findFirst(),
                MAX_MILLIS, TimeUnit.MILLISECONDS, Optional.empty(), () -> "Recipe lookup timed out");
        if (found.isPresent()) {
            return found;
        }
        return serialRecipes.stream().filter(r -> r.matches(input, level)).findFirst();
    }

    public List<R> getRecipesFor(I input, Level level) {
        List<R> found = StreamUtils.<List<R>>executeUntil(
                () -> parallelRecipes.parallelStream().filter(r -> r.matches(input, level))
                        .collect(Collectors.toCollection(ArrayList::new)),
                MAX_MILLIS, TimeUnit.MILLISECONDS, new ArrayList<>(), () -> "Recipe list lookup timed out");
        serialRecipes.stream().filter(r -> r.matches(input, level)).forEach(found::add);
        return found;
    }
}
