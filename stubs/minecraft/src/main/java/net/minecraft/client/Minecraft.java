/** Stand-in for Minecraft's Minecraft (the game client): its render thread and that thread's task queue. */
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Minecraft {
    private static Minecraft instance;

    private volatile Thread renderThread = Thread.currentThread();
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();

    /** The client, created on first use with the calling thread as its render thread. */
    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == renderThread;
    }

    /** Queues the task for the render thread. */
    public void execute(Runnable task) {
        pendingRunnables.add(task);
    }

    /** Makes the calling thread the render thread and runs every queued task on it. */
    public void runAllTasks() {
        renderThread = Thread.currentThread();
        Runnable task;
        while ((task = pendingRunnables.poll()) != null) {
            task.run();
        }
    }
}
