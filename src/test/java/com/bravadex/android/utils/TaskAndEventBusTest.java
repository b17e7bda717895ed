package com.bravadex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TaskAndEventBusTest {

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tasksRunInOrderOnTheirThreadsAndPassResultsOn() throws Exception {
        final List<String> steps = new CopyOnWriteArrayList<>();
        final Thread main = Thread.currentThread();
        TaskManager manager = new TaskManager("test").addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult previous) {
                assertNotSame(main, Thread.currentThread());
                previous.setResult("loaded");
                steps.add("work");
                return previous;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult previous) {
                assertSame(main, Thread.currentThread());
                steps.add("ui " + previous.getResult());
                // A null return hands the same result on.
                return null;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult previous) {
                steps.add("last " + previous.getResult());
                return previous;
            }
        });
        manager.execute();
        assertEquals(TaskManager.State.RUNNING, manager.getState());
        waitFor(() -> manager.isFinished());
        assertEquals("[work, ui loaded, last loaded]", steps.toString());
    }

    public static class Subscriber {
        final List<String> received = new CopyOnWriteArrayList<>();
        Thread thread;

        @Subscribe
        public void onEventMainThread(String event) {
            thread = Thread.currentThread();
            received.add(event);
        }
    }

    @Test
    public void eventsReachRegisteredSubscribersOnTheMainThreadUntilUnregistered() throws Exception {
        Subscriber subscriber = new Subscriber();
        EventBus.register(subscriber);
        Thread poster = new Thread(() -> EventBus.post("from worker"));
        poster.start();
        poster.join();
        waitFor(() -> !subscriber.received.isEmpty());
        assertEquals("[from worker]", subscriber.received.toString());
        assertSame(Looper.getMainLooper().getThread(), subscriber.thread);

        EventBus.post(42);
        EventBus.unregister(subscriber);
        EventBus.post("after");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[from worker]", subscriber.received.toString());
    }
}
