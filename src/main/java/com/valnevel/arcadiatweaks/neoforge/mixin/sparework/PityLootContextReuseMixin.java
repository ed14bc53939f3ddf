package com.valnevel.arcadiatweaks.neoforge.mixin.sparework;

import com.valnevel.arcadiatweaks.common.modules.sparework.SpareWorkFlags;

import java.util.ArrayDeque;
import java.util.Deque;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Simply Swords brackets every chest-slot read with a capture and a take. Each pair created a new
 * frame stack and a thread-local entry, then removed both. On the server thread one stack is kept
 * instead; the frames pushed and popped on it are the same, so every answer is unchanged.
 */
@Pseudo
@Mixin(targets = "net.sweenus.simplyswords.loot.PityLootContext")
public abstract class PityLootContextReuseMixin {
    /** Touched by the server thread only, so it needs no synchronization. */
    @Unique
    private static final Deque<Object> arcadia$serverFrames = new ArrayDeque<>();

    /**
     * The flags change only at the start of a server tick, never inside a read, so a capture and
     * its take always use the same stack.
     */
    @Redirect(method = {"capture", "current", "take"},
            at = @At(value = "INVOKE", target = "Ljava/lang/ThreadLocal;get()Ljava/lang/Object;"))
    private static Object arcadia$frames(final ThreadLocal<?> frames) {
        return arcadia$reuse() ? arcadia$serverFrames : frames.get();
    }

    /** The kept stack has no thread-local entry to remove; other threads remove theirs as before. */
    @Redirect(method = "take", at = @At(value = "INVOKE", target = "Ljava/lang/ThreadLocal;remove()V"))
    private static void arcadia$keepEntry(final ThreadLocal<?> frames) {
        if (!arcadia$reuse()) {
            frames.remove();
        }
    }

    @Unique
    private static boolean arcadia$reuse() {
        return SpareWorkFlags.simplySwordsReusePityStack() && SpareWorkFlags.onServerThread();
    }
}
