/*
 * Holds work grouped by integer token until the token is flushed; after the first flush, new tasks
 * for that token are dispatched at once. resetAndRegister sets the tokens, postTaskDelayed queues
 * StepHandler tasks and flush releases them; both post and flush send messages that handleMessage
 * acts on in the main looper. Tasks with a zero startStep run one after another on the main thread
 * in 250 ms slices, while the others run every step on a lazily started worker thread. A
 * low-priority background handler, a main handler and runOnUiThread are also offered.
 */
package com.norveza.support.global.scheduler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * 全局任务调度器，按token分组执行任务：
 * <h2>API 说明</h2>
 * <br><code>resetAndRegister</code> 注册token
 * <br><code>postTaskDelayed</code> 添加待执行任务
 * <br><code>flush</code> 触发对应token的任务执行（post到msg队列）
 */
public class TaskScheduler implements Handler.Callback {

    /**
     * tasks holds posts awaiting dispatch, and runningTasks is the main-thread queue whose head is
     * being executed. pending becomes true on the first flush and stays true until the slots are
     * re-registered.
     */
    static class TokenSlot {
        public final int token;
        public boolean pending;
        final LinkedList<Task2> tasks;
        final LinkedList<Task2> runningTasks;

        public TokenSlot(int token) {
            this.token = token;
            tasks = new LinkedList<Task2>();
            runningTasks = new LinkedList<Task2>();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TokenSlot)) {
                return super.equals(o);
            }

            TokenSlot slot = (TokenSlot) o;
            return this.token == slot.token;
        }

        @Override
        public int hashCode() {
            return token;
        }

        @Override
        public String toString() {
            return "token: " + token;
        }
    }

    /**
     * Steps run from 0 through getMaxStep in order, and true from handleToken skips the rest and
     * finishes the task.
     */
    public interface StepHandler {
        int getMaxStep();
        boolean handleToken(int token, int step);
    }

    /**
     * Only whether startStep is zero is used, and both modes begin at step 0; nextStep is where a
     * task resumes after the budget stops it.
     */
    class Task2 implements Runnable {
        public final TokenSlot slot;
        public final int startStep;
        /**
         * Reduced by the time since lastPostTime whenever the task is examined at the queue head.
         */
        public long delayMs;
        public long lastPostTime;
        public final StepHandler handler;
        private int nextStep;

        Task2(TokenSlot slot, int step, long time, StepHandler handler) {
            this.slot = slot;
            startStep = step;
            delayMs = time;
            this.handler = handler;
        }

        @Override
        public void run() {
            if (startStep != 0) {
                executeSteps(0);
            } else {
                long begin = SystemClock.uptimeMillis();
                // Whichever task was posted, the loop drains runningTasks from its head. Every
                // task in one pass shares the same begin time and so one 250 ms budget.
                LinkedList<Task2> tasks = this.slot.runningTasks;
                while (! tasks.isEmpty()) {
                    Task2 task = tasks.get(0);
                    long time = SystemClock.uptimeMillis();
                    // Example: A (100 ms) and B (300 ms) are dispatched at t=0; A runs at t=100
                    // and ends at t=110, leaving B 300-110=190 ms, so B is reposted and runs at
                    // t=300.
                    task.delayMs -= (time - task.lastPostTime);
                    if (task.delayMs > 0) {
                        task.lastPostTime = time;
                        callbackHandler.postDelayed(task, task.delayMs);
                        break;
                    } else {
                        boolean b = task.executeSteps(begin);
                        if (b) {
                            tasks.remove(0);
                        } else {
                            // The budget is used up, so the task is reposted at once to let other
                            // main-thread messages run; it stays at the head and resumes from
                            // nextStep.
                            callbackHandler.post(task);
                            break;
                        }
                    }
                }
            }
        }

        private boolean executeSteps(long begin) {
            if (handler == null) {
                return true;
            }
            final int token = slot.token;
            final int max = handler.getMaxStep();
            boolean b;
            long time;

            if (nextStep == 0) {
                trace("GlobalTaskScheduler.run", "Begin");
            }
            for (int i = nextStep; i <= max; i++) {
                if (startStep == 0) {
                    time = SystemClock.uptimeMillis();
                    time -= begin;
                    // Checked before each step only, so one slow step is never cut short and can
                    // overrun the budget.
                    if (time >= 250) {
                        nextStep = i;
                        trace("GlobalTaskScheduler.run", "Step");
                        return false;
                    }
                }

                b = handler.handleToken(token, i);
                if (b) {
                    trace("GlobalTaskScheduler.run", "Skip to over");
                    break;
                }
            }
            nextStep = max + 1;
            trace("GlobalTaskScheduler.run", "Over");
            return true;
        }
    }

    private static TaskScheduler INSTANCE = new TaskScheduler();

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * All access happens under this object's lock.
     */
    private ArrayList<TokenSlot> tokens;
    private Handler callbackHandler;
    private Handler workHandler;

    private TaskScheduler() {
        tokens = new ArrayList<TokenSlot>(16);
        tokens.add(new TokenSlot(0));
        // With this class as callback, messages 1000–1002 reach handleMessage, and posted Task2
        // runnables run on the main thread.
        callbackHandler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        int token;
        int index;
        TokenSlot slot;
        final int size;

        // 1000 flushes one token, 1001 flushes every slot, and 1002 dispatches only a slot that
        // was already flushed; unknown tokens are ignored.
        switch (msg.what) {
            case 1000:
                synchronized (this) {
                    token = msg.arg1;
                    index = indexOfToken(token);
                    if (index < 0) {
                        return true;
                    }
                    slot = tokens.get(index);
                    slot.pending = true;
                    dispatch(slot);
                }
                return true;
            case 1001:
                synchronized (this) {
                    size = tokens.size();
                    for (index = 0; index < size; index++) {
                        slot = tokens.get(index);
                        slot.pending = true;
                        dispatch(slot);
                    }
                }
                return true;
            case 1002:
                synchronized (this) {
                    token = msg.arg1;
                    index = indexOfToken(token);
                    if (index < 0) {
                        return true;
                    }
                    slot = tokens.get(index);
                    if (slot.pending) {
                        dispatch(slot);
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * Called only from handleMessage, so runningTasks is touched only on the main thread, as in
     * Task2.run.
     */
    private void dispatch(TokenSlot slot) {
        if (slot == null) {
            return;
        }
        for (Task2 task: slot.tasks) {
            task.lastPostTime = SystemClock.uptimeMillis();
            if (task.startStep == 0) {
                // Only the task entering an empty queue is posted; later ones are reached by the
                // running loop.
                if (slot.runningTasks.isEmpty()) {
                    callbackHandler.postDelayed(task, task.delayMs);
                    trace("GlobalTaskScheduler.dispatchTask", "postDelayed: " + String.valueOf(task.delayMs) + " ms");
                }
                slot.runningTasks.add(task);
            } else {
                // Each worker task is posted on its own, with no budget.
                getWorkHandler().postDelayed(task, task.delayMs);
                trace("GlobalTaskScheduler.dispatchTask", "postDelayed: " + String.valueOf(task.delayMs) + " ms");
            }
        }
        slot.tasks.clear();
    }

    public synchronized void resetAndRegister(int[] tokens) {
        if (tokens == null) {
            throw new RuntimeException("tokens is null!");
        }
        // Validation ends before the list is cleared, so a bad array throws and keeps the old
        // registration; {1, 2, 1} throws at the second 1.
        HashSet<Integer> set = new HashSet<Integer>(tokens.length);
        for (int token: tokens) {
            if (token < 0) {
                throw new RuntimeException("Token is negative number!");
            }
            if (! set.add(token)) {
                throw new RuntimeException("Token " + token + " is already registered!");
            }
        }
        // Tasks still awaiting a flush are dropped with their slots. The new slots start
        // unflushed, and the constructor's token 0 remains only if listed.
        this.tokens.clear();
        for (int token: tokens) {
            this.tokens.add(new TokenSlot(token));
        }
        trace("GlobalTaskScheduler.resetAndRegister", "");
    }

    /**
     * 通知对应token的任务可以执行了
     * @param token 任务所属的token
     */
    public void flush(int token) {
        // Takes effect when the main looper reaches the message, after the messages already
        // queued.
        Message msg = callbackHandler.obtainMessage(1000, token, 0);
        msg.sendToTarget();
    }

    /**
     * 在当前线程立即同步执行任务
     * @param token 任务所属的token
     * @param handler 具体执行
     */
    public void runSync(int token, StepHandler handler) {
        // Runs steps 0 to max on the caller's thread, with no time budget.
        final int max = handler.getMaxStep();
        for (int i = 0; i <= max; i++) {
            if (handler.handleToken(token, i)) {
                break;
            }
        }
    }

    public void postTask(int token, int startStep, StepHandler handler) {
        postTaskDelayed(token, startStep, 0L, handler);
    }

    /**
     * 添加一个待执行的任务
     * @param token 任务所属的token
     * @param startStep 开始执行的阶段
     * @param delayMills 延时（毫秒）
     * @param handler 具体执行
     */
    public synchronized void postTaskDelayed(int token, final int startStep,
                                             long delayMills, StepHandler handler) {
        // The 1002 message dispatches the task at once if the token was already flushed; otherwise
        // the task waits for flush.
        int index = indexOfToken(token);
        if (index < 0) {
            throw new RuntimeException("Token " + token + " is not registered!");
        }
        TokenSlot slot = tokens.get(index);
        slot.tasks.add(new Task2(slot, startStep, delayMills, handler));

        Message msg = callbackHandler.obtainMessage(1002, token, 0);
        msg.sendToTarget();
    }

    private synchronized Handler getWorkHandler() {
        if (workHandler == null) {
            HandlerThread ht = new HandlerThread("GlobalTaskScheduler-Work");
            ht.start();
            workHandler = new Handler(ht.getLooper());
        }
        return workHandler;
    }

    private int indexOfToken(int token) {
        final int size = tokens.size();
        for (int i = 0; i < size; i++) {
            if (tokens.get(i).token == token) {
                return i;
            }
        }
        return -1;
    }

    private Handler asyncHandler;
    private HandlerThread asyncThread;

    private Handler mMainHandler;

    /**
     * Lazily starts one minimum-priority HandlerThread, separate from the worker used by
     * nonzero-step tasks.
     */
    public Handler getAsyncHandler() {
        if (asyncHandler == null) {
            synchronized (TaskScheduler.class) {
                if (asyncHandler == null) {
                    asyncThread = new HandlerThread("DealNojHurriedAsyncWork");
                    asyncThread.start();
                    asyncThread.setPriority(Thread.MIN_PRIORITY);
                    asyncHandler = new Handler(asyncThread.getLooper());
                }
            }
        }

        return asyncHandler;
    }

    public Handler getMainHandler() {
        if (mMainHandler == null) {
            synchronized (TaskScheduler.class) {
                if (mMainHandler == null) {
                    mMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        return mMainHandler;
    }

    /**
     * On the main looper the runnable finishes before this returns; on any other thread it is
     * queued.
     */
    public void runOnUiThread(Runnable runnable) {
        Looper l = Looper.myLooper();
        if (l == Looper.getMainLooper()) {
            runnable.run();
        } else {
            Handler mainHandler = getMainHandler();
            mainHandler.post(runnable);
        }
    }

    // 调度过程跟踪点，当前为空实现
    static void trace(String method, String step) {
    }
}
