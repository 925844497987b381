package mobius.seedrenderer.dh;

import com.seibel.distanthorizons.core.config.Config;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Watches Distant Horizons' world generation: the queue depth WorldGenerationQueueMixin reports (the
 * queueProbe switch), and how busy DH's world-gen threads are.
 */
public final class QueueDepthProbe {
    /** DH's world-gen threads are named from this. */
    static final String WORKER_PREFIX = "DH-World Gen Thread";
    private static final AtomicInteger DEPTH = new AtomicInteger();
    private static final AtomicInteger PEAK = new AtomicInteger();

    private QueueDepthProbe() {
    }

    /** Records DH's queue depth as the mixin sees it. */
    public static void record(int depth) {
        DEPTH.set(depth);
        PEAK.accumulateAndGet(depth, Math::max);
    }

    public static String summary() {
        if (!Boolean.getBoolean("seedrenderer.applied.WorldGenerationQueueMixin")) {
            return "queue probe off";
        }
        return "queue " + DEPTH.get() + " (peak " + PEAK.get() + ") of " + Config.worldGenQueueSize.get();
    }

    /** CPU time of DH's world-gen threads against that of every live thread. */
    public static String threadUsage() {
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        if (!bean.isThreadCpuTimeSupported()) {
            return "thread CPU unavailable";
        }
        long busy = 0, total = 0;
        int workers = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // -1 when the thread ended meanwhile.
            long cpu = Math.max(0, bean.getThreadCpuTime(thread.getId()));
            total += cpu;
            if (thread.getName().startsWith(WORKER_PREFIX)) {
                busy += cpu;
                workers++;
            }
        }
        return String.format(Locale.ROOT, "%d DH workers: %.1f s CPU, %.0f%% of all", workers, busy / 1e9,
                100.0 * busy / Math.max(1, total));
    }
}
