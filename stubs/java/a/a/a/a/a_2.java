// Stand-in for the CameraX version the code was built on (not here): its executor and thread checks.
package a.a.a.a;

import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Preconditions;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class a_2 {
    private static ScheduledExecutorService mainThreadExecutor;

    /** Runs tasks on the main thread. */
    public static synchronized ScheduledExecutorService T() {
        if (mainThreadExecutor == null) mainThreadExecutor = new MainThreadExecutor();
        return mainThreadExecutor;
    }

    /** Throws unless called on the main thread. */
    public static void h() {
        Preconditions.checkState(Looper.myLooper() == Looper.getMainLooper(), "Not in application's main thread");
    }

    private static final class MainThreadExecutor extends AbstractExecutorService implements ScheduledExecutorService {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            if (!handler.post(command)) throw new java.util.concurrent.RejectedExecutionException();
        }

        @Override public void shutdown() { throw new UnsupportedOperationException(); }
        @Override public List<Runnable> shutdownNow() { throw new UnsupportedOperationException(); }
        @Override public boolean isShutdown() { return false; }
        @Override public boolean isTerminated() { return false; }
        @Override public boolean awaitTermination(long timeout, TimeUnit unit) { throw new UnsupportedOperationException(); }
        /**
         * This stub throws on a delayed schedule, unlike CameraX's main-thread executor, which
         * posts the task to the handler after the delay.
         */
        @Override public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) { throw new UnsupportedOperationException(); }
        @Override public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) { throw new UnsupportedOperationException(); }
        @Override public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) { throw new UnsupportedOperationException(); }
        @Override public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) { throw new UnsupportedOperationException(); }
    }
}
