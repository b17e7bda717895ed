/*
 * Keeps a stack of in-activity screens (State2 objects) inside one FrameLayout and gives them an
 * activity-like lifecycle: creation, pause and resume, key dispatch, results and launch modes.
 * Starting a state pauses the old top, builds the new state's view into the container and pushes
 * it; finishing pops the top, destroys it, resumes the state below and removes the old view.
 * Optional enter and exit animations run on two overlay AnimateViews, and the transitionDone flag
 * rejects new starts and finishes until they end. The resumed flag follows the host's
 * pause()/resume() calls and decides whether pushed or popped states are paused or resumed.
 * overridePendingTransition must be called just before a start or finish, because each view
 * transition resets the animation ids.
 */
package com.norveza.android.ui.state;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;
import com.norveza.support.global.app.AppConfig;

import java.util.Stack;

/**
 * Acts as its own StateHost, so every state it creates is initialized with this manager as host
 * and reaches the context, the system bar tint manager and the manager itself through it.
 */
public class StateManager implements StateHost {
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "StateManager";

    private final Context mContext;
    private final StateContainer container;

    private final StateHost host;
    /**
     * When true, finishing the only remaining state finishes the hosting Activity, so the context
     * must then be an Activity.
     */
    private final boolean finishActivityOnLast;

    /**
     * Mirrors the host's lifecycle and is changed only by resume() and pause(); states get
     * pause()/resume() calls during push and pop only while it is true.
     */
    private boolean resumed;

    /**
     * Overlay views that draw a state's view while its animation runs; they sit in the container
     * beside the state views.
     */
    private AnimateView enterAnimView;
    private AnimateView exitAnimView;

    /**
     * False from the moment an animation starts until both overlays are hidden or the delayed end
     * runnable fires; while false, start and finish calls are dropped.
     */
    private boolean transitionDone = true;
    /**
     * Largest animation duration seen so far, used as the delay before the transition is marked
     * done.
     */
    private long maxAnimDuration = 0;

    private final Stack<StackEntry> stateStack = new Stack<StackEntry>();
    private final SystemBarTintManager mSystemBarTintManager;

    /**
     * Animation resource ids for the next push or pop only; 0 means no animation, and both are
     * reset to 0 once a view transition has run.
     */
    private int mEnterAnim;
    private int mExitAnim;
    /**
     * Result object of a state started for result on an empty stack; it is handed to
     * Activity.setResult when that last state finishes.
     */
    private State2.StateResult mResult;

    public StateManager(Context context, StateContainer sc, SystemBarTintManager systemBarTintManager, boolean aFinishActivityOnLast) {
        mContext = context;
        container = sc;
        finishActivityOnLast = aFinishActivityOnLast;
        mSystemBarTintManager = systemBarTintManager;
        host = this;
        // The container must already supply its FrameLayout here, since init adds the overlays to
        // it.
        init(mContext);
    }

    public StateManager(Context context, StateContainer sc, SystemBarTintManager systemBarTintManager) {
        this(context, sc, systemBarTintManager, false);
    }

    /**
     * The overlays are added before any state view, so they start beneath every state view and are
     * hidden until an animation brings them to the front.
     */
    private void init(Context context) {
        enterAnimView = new AnimateView(context);
        exitAnimView = new AnimateView(context);
        FrameLayout frameLayout = getContainerLayout();
        frameLayout.addView(enterAnimView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frameLayout.addView(exitAnimView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frameLayout.setAnimationCacheEnabled(true);

        enterAnimView.setVisibility(View.GONE);
        exitAnimView.setVisibility(View.GONE);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public SystemBarTintManager getSystemBarTintManager() {
        return mSystemBarTintManager;
    }

    /**
     * Matches by isInstance, so a subclass instance also counts as a match for klass.
     */
    public boolean hasState(Class<? extends State2> klass) {
        for (StackEntry entry : stateStack) {
            if (klass.isInstance(entry.state)) {
                return true;
            }
        }
        return false;
    }

    public int getStateCount() {
        return stateStack.size();
    }

    public State2 getTopState() {
        return !stateStack.isEmpty() ? stateStack.peek().state : null;
    }

    /**
     * Pops from the top down and calls only onDestroy on each state, with no pause, then removes
     * each root view from the container.
     */
    public void destroy() {
        if (DEBUG) {
            Log.i(TAG, "StateManager#destroy()=====");
        }
        ViewGroup root = getContainerLayout();
        while (!stateStack.isEmpty()) {
            StackEntry entry = stateStack.pop();
            State2 state = entry.state;
            state.onDestroy();
            View view = state.getRootView();
            if (null != view) {
                root.removeView(view);
            }
        }
        stateStack.clear();
    }

    /**
     * Forwards an activity result to whichever state is currently on top.
     */
    public void activityResult(final int requestCode, final int resultCode,
                               final Intent data) {
        if (DEBUG) {
            Log.i(TAG, "StateManager#activityResult()=====");
        }
        getTopState().onStateResult(requestCode, resultCode, data);
    }

    /**
     * Repeated calls do nothing until pause() runs, so the top state never gets two onResume calls
     * in a row.
     */
    public void resume() {
        if (resumed) {
            return;
        }
        if (DEBUG) {
            Log.i(TAG, "StateManager#resume()=====");
        }
        resumed = true;
        if (!stateStack.isEmpty()) {
            getTopState().onResume();
        }
    }

    public void pause() {
        if (!resumed) {
            return;
        }
        if (DEBUG) {
            Log.i(TAG, "StateManager#pause()=====");
        }
        resumed = false;
        if (!stateStack.isEmpty()) {
            getTopState().onPause();
        }
    }

    /**
     * Only a resumed top state receives the key; returning false lets the activity handle the key
     * itself.
     */
    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        if (DEBUG) {
            Log.d(TAG, "StateManager#keyDown, keyCode = " + keyCode);
        }
        if (!stateStack.isEmpty()) {
            State2 state = getTopState();
            if (state != null && state.isResumed()) {
                return state.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    public boolean dispatchKeyUp(int keyCode, KeyEvent event) {
        if (DEBUG) {
            Log.d(TAG, "StateManager#keyDown, keyUp = " + keyCode);
        }
        if (!stateStack.isEmpty()) {
            State2 state = getTopState();
            if (state != null && state.isResumed()) {
                return state.onKeyUp(keyCode, event);
            }
        }
        return false;
    }

    /**
     * The class needs a public no-argument constructor; if reflective creation fails, the
     * exception is wrapped in an AssertionError. A call made during a transition is silently
     * ignored.
     */
    public void startState(Class<? extends State2> klass, Bundle data) {
        if (DEBUG) {
            Log.d(TAG, "StateManager#startActivityState(), class = " + klass.getCanonicalName());
        }
        if (isTransitioning()) {
            if (DEBUG) {
                Log.e(TAG, "StateManager#startState(),  transition animation does NOT finished ");
            }
            return;
        }

        // An existing single-top or single-task instance may take the launch instead of a new
        // object being created.
        if (handleLaunchMode(klass, data)) {
            return;
        }

        State2 state;
        try {
            state = klass.newInstance();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        pushState(state, data);
    }

    /**
     * The order matters: the old top is paused first, then the new state is initialized with the
     * host and created, its view is added and animated, and only after it is pushed is it resumed.
     * pushState repeats the transition and launch mode checks, so it can be called directly with a
     * ready-made instance.
     */
    public void pushState(State2 state, Bundle data) {
        if (DEBUG) {
            Log.d(TAG, "StateManager#startState(),  begin ========  class = " + state.getClass());
        }
        if (isTransitioning()) {
            if (DEBUG) {
                Log.e(TAG, "StateManager#startState(),  transition animation does NOT finished ");
            }
            return;
        }

        if (handleLaunchMode(state.getClass(), data)) {
            return;
        }

        State2 oldTop = getTopState();
        if (DEBUG) {
            Log.d(TAG, "    StateManager#startState(), top state = " + oldTop + ",   mIsResumed = " + resumed);
        }
        if (null != oldTop) {
            if (resumed) {
                oldTop.pause();
            }
        }

        state.initialize(host, data);
        state.onCreate(data, null);
        // Receives the old top explicitly because the new state has not been pushed yet, so
        // getTopState still returns the old top here.
        pushStateView(oldTop, state);

        stateStack.push(new StackEntry(data, state));

        if (resumed) {
            state.resume();
        }
        printStateStack();

        if (DEBUG) {
            Log.d(TAG, "StateManager#startState(),  end ========  class = " + state.getClass());
        }
    }

    /**
     * Follows the same steps as pushState, but first links a new StateResult carrying requestCode
     * between the new state and the state that started it.
     */
    public void startStateForResult(Class<? extends State2> klass,
                                    int requestCode, Bundle data) {
        if (DEBUG) {
            Log.d(TAG, "StateManager#startStateForResult(), class = " + klass.getCanonicalName());
        }
        if (isTransitioning()) {
            if (DEBUG) {
                Log.e(TAG, "StateManager#startState(),  transition animation does NOT finished ");
            }
            return;
        }

        if (handleLaunchMode(klass, data)) {
            return;
        }

        State2 state;
        try {
            state = klass.newInstance();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        state.initialize(host, data);
        state.mResult = new State2.StateResult();
        state.mResult.requestCode = requestCode;
        State2 oldTop = getTopState();
        if (null != oldTop) {
            // The caller and the new state share one StateResult object, so whatever the new state
            // writes into it is visible to the caller when it resumes.
            oldTop.mReceivedResults = state.mResult;
            if (resumed) {
                oldTop.pause();
            }
        } else {
            // First state: its result is handed to the activity
            mResult = state.mResult;
        }
        state.onCreate(data, null);
        pushStateView(oldTop, state);

        stateStack.push(new StackEntry(data, state));

        if (resumed) {
            state.resume();
        }
        printStateStack();
    }

    /**
     * Only the top state can be finished; the call is ignored while a transition runs or the stack
     * is empty.
     */
    public void finishState2(State2 state) {
        if (null == state) {
            return;
        }
        if (DEBUG) {
            Log.d(TAG, "StateManager#finishState(),  begin ========  class = " + state.getClass());
        }
        if (isTransitioning()) {
            if (DEBUG) {
                Log.e(TAG, "StateManager#finishState(),  transition animation does NOT finished ");
            }
            return;
        }

        if (stateStack.isEmpty()) {
            if (DEBUG) {
                Log.d(TAG, "StateManager#finishState   stack is empty, size = 0");
            }
            return;
        }
        // Example: with finishActivityOnLast true and one state left, the stored result is passed
        // to Activity.setResult, and finish() is called; if isFinishing() is still false
        // afterwards, the state stays on the stack.
        if (finishActivityOnLast && stateStack.size() == 1) {

            Activity activity = (Activity) host.getContext();
            if (mResult != null) {
                activity.setResult(mResult.resultCode, mResult.resultData);
            }
            // finish may be rejected; then the last state is kept
            activity.finish();

            if (!activity.isFinishing()) {
                if (DEBUG) {
                    Log.w(TAG, "StateManager#finishState(), finish is rejected, keep the last state");
                }
                return;
            }
            if (DEBUG) {
                Log.v(TAG, "no more state, finish activity");
            }
        }
        // 可以finish.
        if (DEBUG) {
            Log.v(TAG, "StateManager#finishState(), finishState " + state);
        }

        // A state below the top that is already destroyed is ignored; any other state below the
        // top throws in debug builds and is ignored otherwise.
        if (state != stateStack.peek().state) {
            if (state.isDestroyed()) {
                if (DEBUG) {
                    Log.d(TAG, "StateManager#finishState(), The state is already destroyed");
                }
                return;
            } else {
                if (DEBUG) {
                    throw new IllegalArgumentException("The stateview to be finished"
                            + " is not at the top of the stack: " + state
                            + ", " + stateStack.peek().state);
                } else {
                    return;
                }
            }
        }

        // The state is popped before it is paused and destroyed, so during those callbacks
        // getTopState already returns the state below it.
        stateStack.pop();
        if (resumed) {
            state.pause();
        }
        state.onDestroy();

        if (!stateStack.isEmpty()) {
            StackEntry top = stateStack.peek();

            State2 oldTop = top.state;
            if (DEBUG) {
                Log.d(TAG, "StateManager#finishState(),  after pop, the top state = " + oldTop);
            }
            // The state below is resumed before its view is restored by popStateView.
            if (resumed) {
                oldTop.resume();
            }
        }
        popStateView(state, getTopState());

        printStateStack();
        if (DEBUG) {
            Log.d(TAG, "StateManager#finishState(),  end ========  class = " + state.getClass());
        }
    }

    /**
     * Applies only to the next push or pop; pass 0 for either id to skip that half of the
     * animation.
     */
    public final void overridePendingTransition(int enterAnim, int exitAnim) {
        mEnterAnim = enterAnim;
        mExitAnim = exitAnim;
    }

    /**
     * Returns true if the launch is handled.
     */
    private boolean handleLaunchMode(Class<? extends State2> klass,
                                     Bundle data) {
        // Any match anywhere in the stack lets the launch-mode checks run; with no match a new
        // instance is always created.
        if (!hasState(klass)) {
            return false;
        }

        if (DEBUG) {
            Log.d(TAG, "StateManager#handleLaunchMode, klass = " + klass.getCanonicalName());
        }

        State2 top = getTopState();
        // Launch mode 1 or 2 on a matching top re-delivers the top's own intent through
        // onNewIntent and calls resume() on it, even when the manager is paused.
        if (top != null && klass.isInstance(top)) {
            int mode = top.getLaunchMode();
            // 1: single top, 2: single task
            if (1 == mode
                    || 2 == mode) {
                top.onNewIntent(top.getIntent());
                top.resume();
                if (DEBUG) {
                    Log.i(TAG, "The top state is LAUNCH_SINGLE_TOP"
                            + " or LAUNCH_SINGLE_TASK, state = " + top);
                    printStateStack();
                }
                return true;
            }
        }

        // findStateEntry returns the lowest matching entry; only launch mode 2 there reuses it,
        // and any other mode returns false so a new instance is pushed.
        StackEntry entry = findStateEntry(klass);
        if (null != entry) {
            State2 state = entry.state;
            if (2 == state.getLaunchMode()) {
                state.onNewIntent(state.getIntent());
                if (DEBUG) {
                    Log.i(TAG, "The state launch mode"
                            + " is LAUNCH_SINGLE_TASK, state = " + state
                            + ", pop these states out stack.");
                }

                // Pop all the states above the matched state
                while (!stateStack.isEmpty()) {
                    StackEntry top2 = stateStack.peek();
                    if (top2 == entry) {
                        break;
                    }
                    if (DEBUG) {
                        Log.i(TAG, "Pop state out stack, state = " + top2.state);
                    }
                    popState2(top2.state);
                }
                if (resumed) {
                    state.resume();
                }
                printStateStack();
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the Stack from bottom to top, since a Stack iterates in insertion order, so the oldest
     * match wins.
     */
    private StackEntry findStateEntry(Class<? extends State2> klass) {
        for (StackEntry entry : stateStack) {
            if (klass.isInstance(entry.state)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Used only by the single-task path; unlike finishState2, it never resumes the state that
     * becomes the new top, and it throws in every build when the state is neither on top nor
     * destroyed.
     */
    private void popState2(State2 state) {
        if (DEBUG) {
            Log.v(TAG, "StateManager#popState(), state " + state);
        }
        if (state != stateStack.peek().state) {
            if (state.isDestroyed()) {
                Log.d(TAG, "StateManager#finishState(), The state is already destroyed");
            } else {
                throw new IllegalArgumentException("The stateview to be finished"
                        + " is not at the top of the stack: " + state
                        + ", " + stateStack.peek().state);
            }
            return;
        }

        stateStack.pop();
        if (resumed) {
            state.pause();
        }
        state.onDestroy();

        popStateView(state, getTopState());
    }

    /**
     * Builds the new state's view against the container and calls onStateCreated, then adds the
     * view at full size and runs the animations at once.
     */
    private void pushStateView(State2 oldState, final State2 newState) {
        if (DEBUG) {
            Log.d(TAG, "StateManager#pushStateView" +
                    "  exitState = " + oldState +
                    ",  enterState = " + newState);
        }

        final ViewGroup container = getContainerLayout();

        View tmpView = newState.realCreateView(container,
                newState.getData());
        final View enterView = tmpView;

        final View exitView = (null != oldState) ? oldState.getRootView() : null;
        newState.onStateCreated(null);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        if (DEBUG) {
            Log.d(TAG, "StateManager#pushStateView  add view =====" +
                    " mExitAnim = " + mExitAnim +
                    ",  mEnterAnim = " + mEnterAnim);
        }

        // A view handed back by realCreateView that already has a parent is detached first,
        // because addView fails for a view that has a parent.
        if (enterView.getParent() != null) {
            ((ViewGroup) enterView.getParent()).removeView(enterView);
        }
        container.addView(enterView, lp);

        postOrRun(new Runnable() {
            @Override
            public void run() {
                boolean postEnter = false;

                // When animating, the enter overlay is brought to the front last so the incoming
                // screen draws above the outgoing one.
                if (mExitAnim != 0 || mEnterAnim != 0) {
                    exitAnimView.bringToFront();
                    enterAnimView.bringToFront();
                    enterAnimView.setVisibility(View.GONE);
                    exitAnimView.setVisibility(View.GONE);
                }
                postEnter = doAnimation(enterView, mEnterAnim, enterAnimView);
                boolean postExit = doAnimation(exitView, mExitAnim,
                        exitAnimView);

                mExitAnim = 0;
                mEnterAnim = 0;

                // The transition ends at once when neither animation started; otherwise it ends
                // after maxAnimDuration.
                scheduleTransitionEnd(postEnter || postExit);
            }
        }, false);
    }

    /**
     * Here the exit overlay is brought forward last, so the leaving screen draws over the one
     * being revealed. Without animation ids the swap is posted to the container's queue; with them
     * it runs at once.
     */
    private void popStateView(State2 oldState, State2 newState) {
        if (DEBUG) {
            Log.d(TAG, "StateManager#popStateView" +
                    "  exitState = " + oldState +
                    ",  enterState = " + newState);
        }

        final ViewGroup container = getContainerLayout();

        final View exitView = oldState.getRootView();

        final View enterView = (null != newState) ? newState.getRootView() : null;
        boolean performTransition = mExitAnim == 0 && mEnterAnim == 0;
        if (DEBUG) {
            Log.d(TAG, "    StateManager#popStateView   performTransition" +
                    "  post = " + performTransition);
        }

        postOrRun(new Runnable() {
            @Override
            public void run() {
                if (mExitAnim != 0 || mEnterAnim != 0) {
                    enterAnimView.bringToFront();
                    exitAnimView.bringToFront();
                    enterAnimView.setVisibility(View.GONE);
                    exitAnimView.setVisibility(View.GONE);
                }
                boolean postExit = doAnimation(exitView, mExitAnim,
                        exitAnimView);


                boolean postEnter = doAnimation(enterView, mEnterAnim,
                        enterAnimView);

                if (DEBUG) {
                    Log.d(TAG, "    StateManager#popStateView   remove exit view " +
                            " view = " + exitView);
                }
                // The exit view is removed right after its animation starts; the exit overlay
                // keeps drawing it until the animation ends.
                container.removeView(exitView);

                mExitAnim = 0;
                mEnterAnim = 0;

                scheduleTransitionEnd(postEnter || postExit);
            }
        }, performTransition);
    }

    /**
     * Returns true only when an animation really started, which needs a non-zero id and a non-null
     * view.
     */
    private boolean doAnimation(final View view, int animId,
                                final AnimateView animView) {
        if (DEBUG) {
            Log.d(TAG, "StateManager#doAnimation, animId = " + animId
                    + ", view = " + view);
        }

        if (animId != 0 && view != null) {
            if (DEBUG) {
                Log.d(TAG, "StateManager#doAnimation, "
                        + "do the state transition animation.");
            }
            final int oldVisibility = view.getVisibility();
            Animation animation = AnimationUtils.loadAnimation(
                    host.getContext(), animId);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (DEBUG) {
                        boolean visible = oldVisibility == View.VISIBLE;
                        int curVisibility = view.getVisibility();
                        Log.e(TAG, "    StateManager#doAnimation,  onAnimationEnd()  , set view visibility, "
                                + " visible = " + visible
                                + ", current visibility = " + curVisibility
                                + ", old visibility = " + oldVisibility
                                + ",   view = " + view);
                    }

                    // Hides this overlay and drops its view; the transition counts as done only
                    // when both overlays are hidden, so when both animate the longer one ends it.
                    animView.setVisibility(View.GONE);
                    animView.setDrawingView(null);
                    if (enterAnimView.getVisibility() == View.GONE
                            && exitAnimView.getVisibility() == View.GONE) {
                        transitionDone = true;
                    }
                }
            });
            long duration = animation.getDuration();
            // Example: with earlier durations of at most 200 ms, a 300 ms enter and a 250 ms exit
            // leave maxAnimDuration at 300, and the end runnable is delayed 300 ms.
            if (duration >= maxAnimDuration) {
                maxAnimDuration = duration;
            }

            transitionDone = false;
            //set visible to true to display the content
            animView.setVisibility(View.VISIBLE);
            animView.setDrawingView(view);
            animView.startAnimation(animation);
            return true;
        }
        return false;
    }

    private boolean isTransitioning() {
        return !transitionDone;
    }

    /**
     * A second way to end the transition, beside the animation listener; whichever runs first sets
     * transitionDone.
     */
    private void scheduleTransitionEnd(boolean post) {
        if (post) {
            getContainerLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    transitionDone = true;
                }
            }, maxAnimDuration);
        } else {
            transitionDone = true;
        }
    }

    private FrameLayout getContainerLayout() {
        return container.getContainerView();
    }

    /**
     * Posting defers the runnable until the container's message queue handles it; otherwise it
     * runs in the caller's thread at once.
     */
    private void postOrRun(Runnable r, boolean post) {
        if (post) {
            getContainerLayout().post(r);
        } else {
            r.run();
        }
    }

    /**
     * Prints from the top down, so the top state carries the highest number, equal to the stack
     * size.
     */
    private void printStateStack() {
        if (DEBUG) {
            Log.e(TAG, "===== Print state stack begin =====");
            Log.e(TAG, "      StateManager = " + this);
            for (int i = stateStack.size() - 1; i >= 0; --i) {
                Log.i(TAG, "      state #" + (i + 1)
                        + " : " + stateStack.get(i).state);
            }
            Log.e(TAG, "===== Print state stack end =====");
        }
    }

    @Override
    public StateManager getStateManager() {
        return this;
    }

    /**
     * Pairs each state with the Bundle it was started with.
     */
    private static class StackEntry {
        public final Bundle arguments;
        public final State2 state;

        public StackEntry(Bundle args, State2 state) {
            this.arguments = args;
            this.state = state;
        }
    }
}
