/*
 * Creates single-thread executors and runs callables on them, either blocking with a timeout or
 * asynchronously. In the asynchronous case the reply is posted back to the looper of the thread
 * that made the call.
 */
package o;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class RequestExecutors {
    private RequestExecutors() {
    }

    static ExecutorService createExecutor(final String threadName, final int priority,
                                          int keepAliveMillis) {
        // Core size 0, maximum 1 and an unbounded queue mean tasks run one at a time on at most
        // one thread. That thread ends after keepAliveMillis idle, and the next task starts a new
        // one.
        return new ThreadPoolExecutor(0, 1, keepAliveMillis, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(), runnable -> new Thread(() -> {
                    // The priority is set inside the new thread because
                    // Process.setThreadPriority(int) applies to the calling thread.
                    Process.setThreadPriority(priority);
                    runnable.run();
                }, threadName));
    }

    static <T> T executeBlocking(ExecutorService executor, Callable<T> callable, int timeoutMillis)
            throws InterruptedException {
        Future<T> future = executor.submit(callable);
        try {
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // An exception thrown by the callable reaches the caller wrapped twice, in
            // ExecutionException and then RuntimeException. A timeout becomes
            // InterruptedException("timeout"); the future is not cancelled, so the task may keep
            // running.
            throw new RuntimeException(e);
        } catch (TimeoutException e) {
            throw new InterruptedException("timeout");
        }
    }

    // Runs the callable on the executor and replies on the calling thread's looper
    static <T> void executeAsync(Executor executor, final Callable<T> callable,
                                 final ReplyCallback<T> reply) {
        // The caller must be on a thread that has a Looper, because the reply is posted to that
        // looper.
        final Handler handler = new Handler(Looper.myLooper());
        executor.execute(() -> {
            T result;
            try {
                result = callable.call();
            } catch (Exception e) {
                // Any exception is caught and the reply receives null, so a failed call and a
                // callable that returned null look the same to the callback.
                result = null;
            }
            final T value = result;
            handler.post(() -> reply.accept(value));
        });
    }
}
