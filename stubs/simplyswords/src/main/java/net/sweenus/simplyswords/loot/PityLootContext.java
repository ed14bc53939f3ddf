/** Stand-in for Simply Swords' PityLootContext: per thread, the stack of loot tables being unpacked, read by the pity loot. */
package net.sweenus.simplyswords.loot;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.resources.ResourceLocation;

public final class PityLootContext {
    private static final ThreadLocal<Deque<Frame>> FRAMES = ThreadLocal.withInitial(ArrayDeque::new);

    /** One unpack in progress; its table may be null (a container without one). */
    private record Frame(ResourceLocation lootTable) {
    }

    private PityLootContext() {
    }

    public static void capture(ResourceLocation lootTable) {
        FRAMES.get().push(new Frame(lootTable));
    }

    /** The table of the innermost unpack in progress, or null. */
    public static ResourceLocation current() {
        Frame top = FRAMES.get().peek();
        return top == null ? null : top.lootTable();
    }

    /** Pops the innermost frame, dropping the thread's entry once none is left; its table, or null. */
    public static ResourceLocation take() {
        Deque<Frame> frames = FRAMES.get();
        Frame top = frames.poll();
        if (frames.isEmpty()) {
            FRAMES.remove();
        }
        return top == null ? null : top.lootTable();
    }
}
