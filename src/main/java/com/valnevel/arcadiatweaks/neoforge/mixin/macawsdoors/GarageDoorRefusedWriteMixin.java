package com.valnevel.arcadiatweaks.neoforge.mixin.macawsdoors;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mcwdoors.kikoz.objects.GarageDoor;
import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Guards GarageDoor.toggleDoor: the recursive toggle stops when the top block did not take the
 * requested OPEN value, and the scan over air blocks stops outside the build height. Both wraps
 * use require = 0, so a changed target leaves the door unguarded instead of failing.
 */
@Mixin(GarageDoor.class)
public abstract class GarageDoorRefusedWriteMixin {

    /**
     * Skips the recursive toggleDoor call when the block at the second BlockPos local still
     * disagrees with the requested open state.
     */
    @WrapOperation(
            method = "toggleDoor(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;ZLnet/minecraft/core/Direction;)V",
            at = @At(value = "INVOKE",
                    target = "Lcom/mcwdoors/kikoz/objects/GarageDoor;toggleDoor(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;ZLnet/minecraft/core/Direction;)V"),
            require = 0
    )
    private void arcadia$stopAtARefusedWrite(
            GarageDoor instance, Level level, BlockPos pos, boolean opening, Direction currentDirection,
            Operation<Void> original,
            @Local(ordinal = 1) BlockPos topPos
    ) {
        // The recursion stops only when the top block holds OPEN with the opposite value; a top
        // block without OPEN lets the toggle continue.
        if (this.guardEnabled() && writeRefused(level.getBlockState(topPos), opening)) {
            return;
        }
        // When the guard is off, or the top block took the value, the recursive call runs with its
        // original arguments.
        original.call(instance, level, pos, opening, currentDirection);
    }

    /**
     * Treats the position as not air once it lies outside the build height, so the scan ends
     * at the bottom of the world.
     */
    @WrapOperation(
            method = "toggleDoor(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;ZLnet/minecraft/core/Direction;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;isAir()Z"),
            require = 0
    )
    private boolean arcadia$stopAtTheBottomOfTheWorld(
            BlockState below, Operation<Boolean> original,
            @Local(argsOnly = true) Level level, @Local(ordinal = 2) BlockPos current
    ) {
        // The original isAir result is always taken first. The height check can only turn true
        // into false, so with the guard off every block reads as before. With it on, air outside
        // the build height reads as not air and the scan ends.
        return original.call(below) && (!this.guardEnabled() || !level.isOutsideBuildHeight(current));
    }

    /**
     * A block without the OPEN property never counts as refused.
     */
    @Unique
    private static boolean writeRefused(BlockState top, boolean opening) {
        // For example, opening true with a stored OPEN of false counts as refused.
        return top.hasProperty(BlockStateProperties.OPEN)
                && top.getValue(BlockStateProperties.OPEN) != opening;
    }

    /**
     * The config is read on every wrapped call, so changing it takes effect without reapplying the
     * mixin.
     */
    @Unique
    private static boolean guardEnabled() {
        // Before the config is loaded the guard stays on.
        try {
            return ArcadiaConfig.MACAWS_GARAGE_DOOR_GUARD.get();
        } catch (IllegalStateException notLoadedYet) {
            return true;
        }
    }
}
