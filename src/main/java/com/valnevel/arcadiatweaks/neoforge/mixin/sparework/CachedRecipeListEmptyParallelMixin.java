/*
 * Cuts short both recipe lookups of the targeted class when its parallelRecipes list is empty.
 * Each wrapper replaces the StreamUtils.executeUntil call inside its lookup; when the list is
 * empty and the flag is on, it counts a skip and returns an empty answer without running the timed
 * task. Otherwise it forwards all five arguments unchanged. @Pseudo and require = 0 let the mixin
 * load even when the target class or the call site is absent.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.sparework;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.valnevel.arcadiatweaks.common.modules.sparework.SpareWorkFlags;
import com.valnevel.arcadiatweaks.neoforge.sparework.SpareWorkCounters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "dev.shadowsoffire.fastsuite.CachedRecipeList")
public abstract class CachedRecipeListEmptyParallelMixin {
    /**
     * Only read, to test for emptiness; never modified here.
     */
    @Shadow
    @Final
    private List<?> parallelRecipes;

    @WrapOperation(
            method = "getRecipeFor(Lnet/minecraft/world/item/crafting/RecipeInput;Lnet/minecraft/world/level/Level;)Ljava/util/Optional;",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/shadowsoffire/fastsuite/StreamUtils;executeUntil(Ljava/util/concurrent/Callable;JLjava/util/concurrent/TimeUnit;Ljava/lang/Object;Ljava/util/function/Supplier;)Ljava/lang/Object;"
            ),
            require = 0
    )
    private Object arcadia$skipEmptyParallelLookup(
            Callable<?> task, long maxTime, TimeUnit unit, Object noRecipe, Supplier<?> timeoutMessage,
            Operation<Object> original) {
        // Emptiness is tested first, so the flag is read only for empty lists. The returned value
        // is the fallback argument the lookup itself passed to executeUntil, so the caller gets
        // back its own object.
        if (this.parallelRecipes.isEmpty() && SpareWorkFlags.fastSuiteSkipEmptyParallelLookup()) {
            SpareWorkCounters.fastSuiteLookupsSkipped++;
            return noRecipe;
        }
        return original.call(task, maxTime, unit, noRecipe, timeoutMessage);
    }

    @WrapOperation(
            method = "getRecipesFor(Lnet/minecraft/world/item/crafting/RecipeInput;Lnet/minecraft/world/level/Level;)Ljava/util/List;",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/shadowsoffire/fastsuite/StreamUtils;executeUntil(Ljava/util/concurrent/Callable;JLjava/util/concurrent/TimeUnit;Ljava/lang/Object;Ljava/util/function/Supplier;)Ljava/lang/Object;"
            ),
            require = 0
    )
    private Object arcadia$skipEmptyParallelList(
            Callable<?> task, long maxTime, TimeUnit unit, Object noRecipes, Supplier<?> timeoutMessage,
            Operation<Object> original) {
        if (this.parallelRecipes.isEmpty() && SpareWorkFlags.fastSuiteSkipEmptyParallelLookup()) {
            SpareWorkCounters.fastSuiteLookupsSkipped++;
            // Unlike the single lookup, this returns a new mutable ArrayList on every skip rather
            // than the caller's fallback object.
            return new ArrayList<>();
        }
        return original.call(task, maxTime, unit, noRecipes, timeoutMessage);
    }
}
