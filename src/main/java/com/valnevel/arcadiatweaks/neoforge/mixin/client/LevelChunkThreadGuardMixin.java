/*
 * Intercepts three LevelChunk block-entity methods at their head and changes them only when
 * ClientBlockEntityThreadGuard.isOffThreadAccess is true for the chunk. In that case lookups
 * return ClientBlockEntityThreadGuard.readOnly's answer. Set and remove are queued through
 * deferToRenderThread as lambdas that call the same method again, and the current call is
 * cancelled. When the check is false, each method runs its own body untouched.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin.client;

import com.valnevel.arcadiatweaks.neoforge.client.ClientBlockEntityThreadGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Guards {@link LevelChunk}'s block-entity access against off-thread callers.
 *
 * <ul>
 *   <li>{@code getBlockEntity} is made read-only off-thread: the result comes from
 *       {@link ClientBlockEntityThreadGuard#readOnly}.</li>
 *   <li>{@code setBlockEntity} and {@code removeBlockEntity} are deferred to the render thread, so the map is never
 *       mutated off-thread.</li>
 * </ul>
 *
 * Every change is gated on {@link ClientBlockEntityThreadGuard#isOffThreadAccess}; other access behaves as vanilla.
 */
@Mixin(LevelChunk.class)
public abstract class LevelChunkThreadGuardMixin {

    /**
     * The vanilla lookup, which uses the creation type, is skipped off-thread, so the creation
     * type has no effect there.
     */
    @Inject(method = "getBlockEntity(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/chunk/LevelChunk$EntityCreationType;)Lnet/minecraft/world/level/block/entity/BlockEntity;",
            at = @At("HEAD"), cancellable = true)
    private void arcadia$readOnlyOffThread(BlockPos pos, LevelChunk.EntityCreationType creationType,
            CallbackInfoReturnable<BlockEntity> cir) {
        // The double cast lets the mixin class reach its target instance as a LevelChunk; the
        // other two handlers use the same step.
        LevelChunk self = (LevelChunk) (Object) this;
        if (ClientBlockEntityThreadGuard.isOffThreadAccess(self)) {
            // Setting a return value on a cancellable callback ends the call here, so the vanilla
            // map lookup never runs off-thread.
            cir.setReturnValue(ClientBlockEntityThreadGuard.readOnly(self, pos));
        }
    }

    @Inject(method = "setBlockEntity(Lnet/minecraft/world/level/block/entity/BlockEntity;)V",
            at = @At("HEAD"), cancellable = true)
    private void arcadia$deferSetOffThread(BlockEntity blockEntity, CallbackInfo ci) {
        LevelChunk self = (LevelChunk) (Object) this;
        if (ClientBlockEntityThreadGuard.isOffThreadAccess(self)) {
            // The lambda calls setBlockEntity on the same chunk again, which re-enters this
            // handler. It reaches the vanilla body only if the guard reports no off-thread access
            // at the moment it runs. The position is taken from the block entity itself and passed
            // alongside the operation name.
            ClientBlockEntityThreadGuard.deferToRenderThread("setBlockEntity", self, blockEntity.getBlockPos(),
                    () -> self.setBlockEntity(blockEntity));
            // Cancelling after queuing leaves the map unchanged for now; the queued lambda carries
            // the whole change.
            ci.cancel();
        }
    }

    @Inject(method = "removeBlockEntity(Lnet/minecraft/core/BlockPos;)V",
            at = @At("HEAD"), cancellable = true)
    private void arcadia$deferRemoveOffThread(BlockPos pos, CallbackInfo ci) {
        LevelChunk self = (LevelChunk) (Object) this;
        if (ClientBlockEntityThreadGuard.isOffThreadAccess(self)) {
            // A caller may pass a MutableBlockPos it keeps reusing, so copying it first fixes the
            // position the later remove will use.
            BlockPos immutablePos = pos.immutable();
            ClientBlockEntityThreadGuard.deferToRenderThread("removeBlockEntity", self, immutablePos,
                    () -> self.removeBlockEntity(immutablePos));
            // As with set, nothing is removed until the queued call runs.
            ci.cancel();
        }
    }
}
