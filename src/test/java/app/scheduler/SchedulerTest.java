/*
 * Exercises the event-delivery scheduler against Robolectric's JobScheduler and an SQLite event
 * store driven by a hand-set clock. Each test persists events through `SqliteEventRepository`,
 * runs a delivery attempt or a callable through `DeliveryWorker`, and then checks three things:
 * what `UploadEndpoint` received, what drop records were written, and what job is pending. The
 * backoff tests compare `SchedulerConfig.computeDelay` with the datatransport library's own
 * `SchedulerConfig`, and also check its minimum and maximum clamping. The last test covers how
 * `TaskRunnable` either finishes a job or hands a task to a handler.
 */
package app.scheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.billing.BillingHelper;
import app.emulation.SubscriptionManager;
import app.persistence.SqliteEventRepository;
import app.retry.Task;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
    /**
     * One day in milliseconds. It is the store's retention window and also the maximum backoff
     * delay in `setUp`, so an event two days old counts as expired.
     */
    private static final long DAY = 86_400_000L;
    private static final Priority DEFAULT = Priority.DEFAULT;

    /**
     * A one-element array so the `clock` lambda reads whatever value a test has advanced it to. It
     * starts at 1,000,000 ms.
     */
    private final long[] now = {1_000_000L};
    private final Clock clock = () -> now[0];
    private final TransportContext target =
            TransportContext.builder().setBackendName("backend").setPriority(DEFAULT).build();
    private final UploadEndpoint endpoint = new UploadEndpoint();
    /**
     * Counts how many times an attempt's completion callback ran. Each test expects exactly one
     * per attempt, whether the attempt succeeded, failed or threw.
     */
    private final int[] callbacks = {0};
    private Context context;
    private SqliteEventRepository store;
    private DeliveryWorker worker;

    /**
     * Builds a backoff policy with a fixed base and maximum delay and no requirement flags.
     */
    private static SchedulerConfig.BackoffPolicy policy(long base, long max) {
        return new SchedulerConfig.BackoffPolicy() {
            @Override public long getBaseDelay() { return base; }
            @Override public Set<SchedulerConfig.Requirement> getFlags() { return Collections.emptySet(); }
            @Override public long getMaxDelay() { return max; }
        };
    }

    /**
     * Only `DEFAULT` has a policy, which is the priority `target` uses.
     */
    private SchedulerConfig config(long base, long max) {
        return new SchedulerConfigValue(clock, Collections.singletonMap(DEFAULT, policy(base, max)));
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = new SqliteEventRepository(context, null, clock, DAY);
        // The store is passed twice, once as the synchronization guard and once as the event
        // store. Scheduling uses a 1000 ms base and a one-day cap.
        worker = new DeliveryWorker(context, store, store, new JobInfoScheduler(context, config(1000, DAY)), endpoint);
    }

    @After
    public void tearDown() {
        // Closes the database so the next test opens a fresh store.
        store.close();
    }

    /**
     * Runs the connectivity check synchronously on the test thread, so the assertions can follow
     * straight after it.
     */
    private void attempt(DeliveryWorker worker, int attemptNumber) {
        new ConnectivityCheckRunnable(worker, target, attemptNumber, () -> callbacks[0]++).run();
    }

    /**
     * Robolectric's JobScheduler keeps the jobs scheduled by `JobInfoScheduler`, so they can be
     * inspected here.
     */
    private List<JobInfo> pendingJobs() {
        return context.getSystemService(JobScheduler.class).getAllPendingJobs();
    }

    @Test
    public void onlineAttemptPurgesExpiredEventsAndDeliversTheBatch() {
        // "old" is stored at 1,000,000 ms. The clock then moves two days ahead, past the one-day
        // retention, so only the two "log" events are still fresh.
        store.persist(target, "old", new byte[] {9});
        now[0] += 2 * DAY;
        store.persist(target, "log", new byte[] {1});
        store.persist(target, "log", new byte[] {2});

        attempt(worker, 1);

        // Delivery keeps insertion order, and the expired event is never sent.
        assertEquals(2, endpoint.received.size());
        assertArrayEquals(new byte[] {1}, endpoint.received.get(0));
        assertArrayEquals(new byte[] {2}, endpoint.received.get(1));
        assertEquals(1, store.countDropped("old", LogEventDropped.Reason.MESSAGE_TOO_OLD));
        assertTrue(store.loadEvents(target).isEmpty());
        // A fully delivered batch leaves no retry job behind.
        assertTrue(pendingJobs().isEmpty());
        assertEquals(1, callbacks[0]);
    }

    @Test
    public void offlineAttemptSchedulesTheNextOneAfterTheBackoff() {
        // Clearing the active network makes the check see the device as offline.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        store.persist(target, "log", new byte[] {1});

        attempt(worker, 2);

        assertTrue(endpoint.received.isEmpty());
        assertEquals(1, store.loadEvents(target).size());
        JobInfo job = pendingJobs().get(0);
        // The retry job carries the next attempt number, which is the current attempt (2) plus
        // one.
        assertEquals(3, job.getExtras().getInt("attemptNumber"));
        // 3^2 * 1000 * ln(1e4) / ln(2000)
        assertEquals(10905L, job.getMinLatencyMillis());
        assertEquals(1, callbacks[0]);
    }

    @Test
    public void guardFailureSchedulesTheNextAttemptAndOtherFailuresStillRunTheCallback() {
        store.persist(target, "log", new byte[] {1});
        // A guard that always fails to take the lock.
        SynchronizationGuard locked = new SynchronizationGuard() {
            @Override
            public <T> T runCriticalSection(CriticalSection<T> section) {
                throw new SynchronizationException("locked", null);
            }
        };
        attempt(new DeliveryWorker(context, locked, store, worker.workScheduler, endpoint), 4);

        // A lock failure on attempt 4 is treated like being offline: the undelivered event waits
        // for attempt 5.
        assertEquals(5, pendingJobs().get(0).getExtras().getInt("attemptNumber"));
        assertTrue(endpoint.received.isEmpty());
        assertEquals(1, callbacks[0]);

        SynchronizationGuard broken = new SynchronizationGuard() {
            @Override
            public <T> T runCriticalSection(CriticalSection<T> section) {
                throw new IllegalStateException("broken");
            }
        };
        // Any exception other than `SynchronizationException` propagates out of the attempt.
        assertThrows(IllegalStateException.class,
                () -> attempt(new DeliveryWorker(context, broken, store, worker.workScheduler, endpoint), 1));
        // The callback still ran for the failing attempt, taking the count from 1 to 2.
        assertEquals(2, callbacks[0]);
    }

    @Test
    public void expiredRowsBecomeDropRecords() {
        store.persist(target, "old", new byte[] {1});
        store.persist(target, "old", new byte[] {2});
        // Both "old" rows are now two days old; "new" is stored at the advanced time.
        now[0] += 2 * DAY;
        store.persist(target, "new", new byte[] {3});

        // `execute` returns how many expired rows it turned into drop records, here 2.
        assertEquals(2, new MessageExpirer(store).execute());
        assertEquals(2, store.countDropped("old", LogEventDropped.Reason.MESSAGE_TOO_OLD));
        assertEquals(0, store.countDropped("new", LogEventDropped.Reason.MESSAGE_TOO_OLD));
        assertEquals(1, store.loadEvents(target).size());

        // `apply` takes rows of (count, source) and adds each count to that source's
        // `MESSAGE_TOO_OLD` tally.
        MatrixCursor rows = new MatrixCursor(new String[] {"count", "source"});
        rows.addRow(new Object[] {3, "old"});
        rows.addRow(new Object[] {4, "tape"});
        assertNull(new MessageExpirer(store).apply(rows));
        rows.close();
        // The 2 drops already recorded for "old" plus 3 from the cursor give 5. "tape" had none,
        // so it becomes 4.
        assertEquals(5, store.countDropped("old", LogEventDropped.Reason.MESSAGE_TOO_OLD));
        assertEquals(4, store.countDropped("tape", LogEventDropped.Reason.MESSAGE_TOO_OLD));
    }

    @Test
    public void loadsTheStoredEventsAndSchedulesARetry() {
        store.persist(target, "log", new byte[] {7});
        store.persist(TransportContext.builder().setBackendName("other").setPriority(DEFAULT).build(), "log",
                new byte[] {8});

        // Only events for `target`'s backend are loaded. The event stored under "other" is
        // excluded.
        List<?> events = (List<?>) store.runCriticalSection(new PersistCallable(worker, target));
        assertEquals(1, events.size());

        // `RetryLaterCallable` returns null and schedules attempt 2. Its 4000 ms latency is 3 ×
        // 1000 × ln(10⁴)/ln(1000) for attempt 1.
        assertNull(store.runCriticalSection(new RetryLaterCallable(worker, target, 1)));
        JobInfo job = pendingJobs().get(0);
        assertEquals(2, job.getExtras().getInt("attemptNumber"));
        assertEquals(4000L, job.getMinLatencyMillis());
    }

    @Test
    public void delayMatchesTheDeliveryLibrary() {
        // Bases of 1, 1000 and 30,000 ms, each checked for attempts 1 to 5, must give the same
        // delay as the library's computation for the same clock and cap.
        for (long base : new long[] {1L, 1000L, 30_000L}) {
            com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.Builder builder =
                    com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.builder()
                            .setClock(() -> now[0]);
            for (Priority priority : Priority.values()) {
                builder.addConfig(priority, com.google.android.datatransport.runtime.scheduling.jobscheduling
                        .SchedulerConfig.ConfigValue.builder().setDelta(base).setMaxAllowedDelay(DAY).build());
            }
            com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig oracle = builder.build();
            SchedulerConfig config = config(base, DAY);
            for (int attemptNumber = 1; attemptNumber <= 5; attemptNumber++) {
                assertEquals(oracle.getScheduleDelay(Priority.DEFAULT, now[0], attemptNumber),
                        config.computeDelay(DEFAULT, now[0], attemptNumber));
            }
        }
    }

    @Test
    public void delayIsRaisedToTheMinimumAndCappedAtTheMaximum() {
        SchedulerConfig config = config(1000, 50_000);
        // The minimum timestamp is 20,000 ms ahead, which is more than the 4000 ms backoff for
        // attempt 1, so the delay is raised to 20,000.
        assertEquals(20_000L, config.computeDelay(DEFAULT, now[0] + 20_000, 1));
        // Attempt 5 backs off by far more than 50,000 ms, so the maximum caps it.
        assertEquals(50_000L, config.computeDelay(DEFAULT, now[0], 5));
        // The cap also applies when the minimum timestamp alone is 90,000 ms away.
        assertEquals(50_000L, config.computeDelay(DEFAULT, now[0] + 90_000, 1));
    }

    @Test
    public void configsAreEqualByClockAndValues() {
        Map<Priority, SchedulerConfig.BackoffPolicy> values = Collections.singletonMap(DEFAULT, policy(1, 2));
        SchedulerConfig config = new SchedulerConfigValue(clock, values);
        // A `HashMap` copy with the same entries still compares equal, so equality goes by map
        // contents.
        SchedulerConfig same = new SchedulerConfigValue(clock, new HashMap<>(values));
        assertEquals(config, same);
        assertEquals(config.hashCode(), same.hashCode());
        assertNotEquals(config, new SchedulerConfigValue(clock, Collections.emptyMap()));
        // A different clock instance makes the configs unequal even when the values are the same.
        assertNotEquals(config, new SchedulerConfigValue(() -> 0L, values));
    }

    @Test
    public void configRejectsANullArgument() {
        Map<Priority, SchedulerConfig.BackoffPolicy> values = Collections.emptyMap();
        // When both arguments are null, the clock is reported, so it is checked before the values.
        assertEquals("Null clock",
                assertThrows(NullPointerException.class, () -> new SchedulerConfigValue(null, null)).getMessage());
        assertEquals("Null values",
                assertThrows(NullPointerException.class, () -> new SchedulerConfigValue(clock, null)).getMessage());
        assertEquals("Null clock",
                assertThrows(NullPointerException.class, () -> new SchedulerConfigValue(null, values)).getMessage());
    }

    @Test
    public void finishesTheJobOrDispatchesARetry() {
        JobInfoSchedulerService service = Robolectric.buildService(JobInfoSchedulerService.class).get();
        // The library hands in the job's parameters; the shadowed service does not read them.
        new TaskRunnable(0, service, null).run();
        // The shadow records whether `jobFinished` was called and with which reschedule flag.
        ShadowJobService job = shadowOf(service);
        assertTrue(job.getIsJobFinished());
        // Case 0 finishes the job and asks for no reschedule.
        assertFalse(job.getIsRescheduleNeeded());

        List<Task> attached = new ArrayList<>();
        // A handler whose `attach` records the task instead of running it.
        SubscriptionManager handler = new SubscriptionManager(0) {
            @Override
            public BillingHelper getHelper() {
                return new BillingHelper() {};
            }

            @Override
            public synchronized void attach(Task task) {
                attached.add(task);
            }
        };
        handler.setHandler(handler);
        Task task = handler.getTask();
        // Case 1 attaches the given task to the handler exactly once.
        new TaskRunnable(1, handler, task).run();
        assertEquals(Collections.singletonList(task), attached);

        // Runs without arguments and is only expected not to throw.
        new AlarmReceiverTask().run();
    }
}
