/** Stand-in for FastSuite's StreamUtils: runs a search on its pool and waits for it a bounded time. */
package dev.shadowsoffire.fastsuite;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import org.slf4j.LoggerFactory;

public final class StreamUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "FastSuite Recipe Search");
        thread.setDaemon(true);
        return thread;
    });

    private StreamUtils() {
    }

    /** The task's answer, or {@code fallback} once {@code maxTime} has passed (logging the message). */
    public static <T> T executeUntil(Callable<T> task, long maxTime, TimeUnit unit, T fallback, Supplier<String> timeoutMessage) {
        Future<T> future = POOL.submit(task);
        try {
            return future.get(maxTime, unit);
        } catch (TimeoutException e) {
            future.cancel(true);
            LoggerFactory.getLogger("fastsuite").warn(timeoutMessage.get());
            return fallback;
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}
