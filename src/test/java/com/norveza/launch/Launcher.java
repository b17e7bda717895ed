package com.norveza.launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norveza.account2.AccountUtil;
import com.norveza.router.SchemeConfig;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.user.LoginManager;
import com.norveza.user.data.UserInfo;
import com.norveza.user.data.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The start command (README "Start"): under Robolectric, the host (TestNorvezaApplicationShellApp)
 * installs the app and starts its server stand-in, the Application named in the manifest runs, then
 * the launcher activity opens, or the activity that an app URL (-Dstart.url, resolved by the app's
 * own manifest and router) names. After each step the looper
 * runs to idle and the texts the screen shows are printed. -Dstart.input takes the steps, separated
 * by ';': "click:TEXT" (a finger's tap on the view showing TEXT), "back", "url:ADDRESS", "wait:SECONDS" (the clock
 * moves on), "until:TEXT" (the clock moves on while worker threads answer, until TEXT shows),
 * "background:SECONDS" (the app leaves the screen for that long, then returns), "allow" or
 * "deny" (the answer to the system's permission request that the screen shows as [permissions]),
 * "swipe" (a finger moves across the screen from right to left: the next page of a pager),
 * "signin:PHONE" (the app's phone sign-in with that number, until the app holds its user).
 * A showing dialog or popup window is printed after the screen, and clicks look there first.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.url=...] [-Dstart.input=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private final Set<Activity> stopped = new HashSet<>();

    @Test
    public void start() {
        run(System.getProperty("start.url"), System.getProperty("start.input", ""));
    }

    /** Starts the app and runs the steps; returns the screen's texts after the last one. */
    public String run(String url, String input) {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application " + app.getClass().getName());
        if (url == null || url.isEmpty()) {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            open(launch);
        } else {
            open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        String screen = show("start");
        for (String step : input.split(";")) {
            if (!step.trim().isEmpty()) {
                screen = step(step.trim());
            }
        }
        return screen;
    }

    /** Runs one step on the started app; returns the screen's texts after it. */
    public String step(String step) {
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("click:")) {
            click(arg);
        } else if (step.equals("back")) {
            if (!stack.isEmpty()) {
                // the back key, pressed and released, to the top activity's showing dialog or else to it
                Dialog dialog = topDialog();
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dispatchKeyEvent(key);
                    } else {
                        top().dispatchKeyEvent(key);
                    }
                }
            }
        } else if (step.startsWith("url:")) {
            open(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)));
        } else if (step.equals("allow") || step.equals("deny")) {
            answer(step.equals("allow"));
        } else if (step.equals("swipe")) {
            swipe(top().getWindow().getDecorView());
        } else if (step.startsWith("until:")) {
            // the clock moves on a second at a time, while worker threads answer, until TEXT shows (30 s at most)
            long end = System.currentTimeMillis() + 30_000;
            while (!show(step).contains(arg) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } else if (step.startsWith("signin:")) {
            signIn(arg);
        } else if (step.startsWith("wait:")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(arg)));
        } else if (step.startsWith("background:")) {
            ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
            c.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(arg)));
            sleep(Long.parseLong(arg)); // the wall clock that the app reads moves on as well
            c.restart().resume(); // restart() starts it again
        } else {
            System.out.println("unknown step: " + step);
        }
        return show(step);
    }

    /**
     * Signs in with the phone number through the app's own phone sign-in (the server stand-in takes any
     * code of 4 to 6 digits; a new number is a new user), then moves the clock on while worker threads
     * answer until the app holds the user that the sign-in answered (30 s at most).
     */
    private void signIn(String phone) {
        List<UserInfo> user = new ArrayList<>();
        UserRepository.obtain().phoneLogin(phone, "1234", result -> user.add(result.getData()));
        long end = System.currentTimeMillis() + 30_000;
        while (!(!user.isEmpty() && user.get(0) != null && LoginManager.isLogin()
                && user.get(0).getUserId().equals(AccountUtil.getCurrentUserId()))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            sleepMillis(100);
        }
    }

    /** Moves a finger from 90% to 10% of the view's width at mid height, in ten moves of 20 ms. */
    private static void swipe(View view) {
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            float x = view.getWidth() * (0.9f - 0.08f * i);
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
        frames(view.getRootView(), 1000);
    }

    private static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void sleep(long seconds) {
        try {
            Thread.sleep(seconds * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Answers the permission request of the top activity as the user would in the system's dialog. */
    private void answer(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null || request == answered) {
            System.out.println("no permission request");
            return;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // as the system hands the answer back: through the activity's dispatch, which also ends its request
        // (an activity has one request at a time; one made while another is open is answered empty at once)
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, top(), "dispatchRequestPermissionsResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Starts the activity that the intent resolves to in the app's manifest. */
    private void open(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null) {
                System.out.println("no activity for " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setComponent(component);
        }
        int launchMode;
        try {
            // as on a device, only the activities that the manifest declares start
            launchMode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("not declared in the manifest: " + component.getClassName());
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            for (int i = stack.size() - 1; launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && i >= 0; i--) {
                if (stack.get(i).get().getClass() == type && !stack.get(i).get().isFinishing()) {
                    // as on a device, a single-task activity in the task takes the intent: the screens over it close
                    for (int j = i + 1; j < stack.size(); j++) {
                        stack.get(j).get().finish();
                    }
                    stack.get(i).newIntent(intent);
                    return;
                }
            }
            ActivityController<? extends Activity> covered =
                    stack.isEmpty() || top().isFinishing() ? null : stack.get(stack.size() - 1);
            if (covered != null) {
                covered.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            if (controller.get().isFinishing()) {
                // as on a device, an activity that finishes in onCreate is destroyed, never started
                controller.destroy();
                if (!stack.isEmpty() && !top().isFinishing()) {
                    stack.get(stack.size() - 1).resume();
                }
                return;
            }
            stack.add(controller);
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            if (covered != null) { // as on a device, the screen the new one covers stops
                stopped.add(covered.stop().get());
            }
        } catch (ClassNotFoundException e) {
            System.out.println("no class " + component.getClassName());
        }
    }

    /** Runs the looper to idle, follows the activities started and finished, prints the screen. */
    private String show(String step) {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 20; i++) {
            settle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    Activity caller = stack.isEmpty() ? null : top();
                    ShadowActivity.IntentForResult forResult =
                            caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
                    open(next); // the system's permission request is answered by the steps allow and deny
                    if (forResult != null && top() != caller) {
                        requestCodes.put(top(), forResult.requestCode);
                    }
                }
                continue;
            }
            boolean finished = false;
            for (int j = stack.size() - 1; j >= 0; j--) {
                if (stack.get(j).get().isFinishing()) {
                    Activity done = stack.get(j).get();
                    Integer requestCode = requestCodes.remove(done);
                    if (requestCode != null && j > 0) { // its result goes to the one that started it for one
                        shadowOf(stack.get(j - 1).get()).callOnActivityResult(requestCode,
                                shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    }
                    boolean wasTop = j == stack.size() - 1;
                    ActivityController<? extends Activity> c = stack.remove(j);
                    boolean wasStopped = stopped.remove(done);
                    if (!wasStopped) {
                        c.pause();
                    }
                    if (wasTop && !stack.isEmpty()) { // the screen below shows before this one stops
                        ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
                        (stopped.remove(back.get()) ? back.restart() : back).resume();
                    }
                    (wasStopped ? c : c.stop()).destroy();
                    finished = true;
                }
            }
            if (!finished) {
                break;
            }
        }
        StringBuilder texts = new StringBuilder();
        if (stack.isEmpty()) {
            texts.append("(no activity: the app has exited)\n");
        } else {
            texts.append("[").append(top().getClass().getName()).append("]\n");
            collect(top().getWindow().getDecorView(), texts);
            ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            if (request != null && request != answered) {
                texts.append("[permissions] ").append(String.join(" ", request.requestedPermissions)).append('\n');
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                texts.append("[dialog]\n");
                collect(dialog.getWindow().getDecorView(), texts);
            }
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                texts.append("[popup]\n");
                collect(popup.getContentView(), texts);
            }
        }
        System.out.println("== " + step + "\n" + texts);
        return texts.toString();
    }

    /**
     * Runs the main looper to idle until the app's other threads (requests to the server stand-in, its
     * answers, the app's executors) have nothing running, at most 30 s: on a loaded machine an answer
     * can take longer than the steps between it and the screen that shows it.
     */
    private static void settle() {
        long end = System.currentTimeMillis() + 30_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (busy() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether a thread other than this one runs Java code (one blocked in a native read or accept does not). */
    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = entry.getValue();
            if (entry.getKey() != Thread.currentThread() && entry.getKey().getState() == Thread.State.RUNNABLE
                    && stack.length > 0 && !stack[0].isNativeMethod()) {
                return true;
            }
        }
        return false;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The latest showing dialog of the top activity (made on it), or null: one of a screen underneath is not its. */
    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context context = shown.get(i).getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == top() && shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The window a finger meets first, as clicks look: a showing dialog, else a showing popup, else the top screen. */
    public View window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView().getRootView();
        }
        return stack.isEmpty() ? null : top().getWindow().getDecorView();
    }

    /** Taps the shown view whose text (or, for an image, description) is TEXT (the dialog first), as a finger does. */
    private void click(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = null;
        if (dialog != null && dialog.isShowing()) {
            view = find(dialog.getWindow().getDecorView(), text);
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (view == null && popup != null && popup.isShowing()) {
            view = find(popup.getContentView(), text);
        }
        if (view == null && !stack.isEmpty()) {
            view = find(top().getWindow().getDecorView(), text);
        }
        if (view == null) {
            System.out.println("nothing shows " + text);
            return;
        }
        tap(view);
    }

    /**
     * Taps as a finger does: the view is scrolled into its window's sight (as the user scrolls to it), then a
     * touch down and up at its centre goes through its window, so the topmost view there takes it. When that
     * is not the view or a view holding it, the step prints which view took the tap.
     */
    public static void tap(View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle();
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View taker = hit(root, x, y);
        if (!reaches(taker, view)) {
            System.out.println("the tap on " + name(view) + " at " + (int) x + "," + (int) y + " went to "
                    + (taker == null ? "no view" : name(taker)));
        }
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a list's item click and a view's pressed state run a moment after the finger lifts
        frames(root, 300);
    }

    /** The clock moves on frame by frame, each frame drawing the window, as the display does (a scroller settles in its draw). */
    public static void frames(View root, long millis) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /**
     * A start of its own: runs the test class in a process of its own (the app keeps statics across starts in
     * one), with the given system properties; its output is printed, and its failure fails with the message.
     */
    public static void runInOwnProcess(String failure, Class<?> test, String... properties) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-Xmx2g", "-Drobolectric.usePreinstrumentedJars=false"));
        command.addAll(Arrays.asList(properties));
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", test.getName()));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        System.out.println(new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(failure, 0, process.waitFor());
    }

    /** The topmost shown view under the point (window coordinates) that takes touches, or null. */
    static View hit(View view, float x, float y) {
        if (view.getVisibility() != View.VISIBLE || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                View found = hit(child, x + group.getScrollX() - child.getLeft() - child.getTranslationX(),
                        y + group.getScrollY() - child.getTop() - child.getTranslationY());
                if (found != null) {
                    return found;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() || view instanceof AdapterView ? view : null;
    }

    /** Whether a touch that the taker takes reaches the view: the taker is the view, holds it or is held by it. */
    static boolean reaches(View taker, View view) {
        return taker != null && (taker == view || taker instanceof ViewGroup && isAncestor((ViewGroup) taker, view)
                || view instanceof ViewGroup && isAncestor((ViewGroup) view, taker));
    }

    private static boolean isAncestor(ViewGroup group, View view) {
        for (android.view.ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p == group) {
                return true;
            }
        }
        return false;
    }

    static String name(View view) {
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + " ";
        return id + view.getClass().getSimpleName();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())
                || text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The analytics SDK's last hit whose action (its _field_arg1) is the one given, or null. */
    public static org.json.JSONObject lastAnalyticsHit(String action) {
        java.util.List<org.json.JSONObject> hits = analyticsHits(action);
        return hits.isEmpty() ? null : hits.get(hits.size() - 1);
    }

    /** The analytics SDK's hits whose action (their _field_arg1) is the one given, in order. */
    public static java.util.List<org.json.JSONObject> analyticsHits(String action) {
        java.util.List<org.json.JSONObject> hits = new java.util.ArrayList<>();
        for (org.robolectric.shadows.ShadowLog.LogItem item
                : org.robolectric.shadows.ShadowLog.getLogsForTag("UTAnalytics")) {
            try {
                org.json.JSONObject hit = new org.json.JSONObject(item.msg);
                if (action.equals(hit.optString("_field_arg1"))) {
                    hits.add(hit);
                }
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        }
        return hits;
    }

    /**
     * The first WebView the screen shows under root, or null: a hidden view, and all under it, is passed
     * over, as the steps' clicks pass it over (the home's tab pages can each hold a web view; the shown
     * tab's is the page).
     */
    public static android.webkit.WebView findWebView(View root) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof android.webkit.WebView) {
            return (android.webkit.WebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            android.webkit.WebView found = findWebView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** {@link #openWebPage(String, String)} with no title. */
    public android.webkit.WebView openWebPage(String name) {
        return openWebPage(name, null);
    }

    /**
     * Opens the app's web page NAME (its address is AppConfigManager's web URL by that key) in the app's
     * browser, as a link does: the router's "webpage" address, whose biz names the page's url and, if not
     * null, the title. Moves the clock on while worker threads answer until a new screen is on top and
     * shows a WebView (30 s at most), and returns that WebView (null if none showed); the page's bridge is
     * its JavaScript interface SqWebJsApiBase.JS_OBJECT.
     */
    public android.webkit.WebView openWebPage(String name, String title) {
        String page = AppConfigManager.getWebUrl(name);
        String biz = (title == null ? "{" : "{\"title\":\"" + title + "\",") + "\"url\":\"" + page + "\"}";
        Activity before = stack.isEmpty() ? null : top();
        step("url:" + SchemeConfig.pageUrlPrefix + "webpage?biz=" + URLEncoder.encode(biz, StandardCharsets.UTF_8));
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            android.webkit.WebView web = stack.isEmpty() || top() == before ? null
                    : findWebView(top().getWindow().getDecorView());
            if (web != null || System.currentTimeMillis() >= end) {
                return web;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            sleepMillis(100);
            show("web page " + name);
        }
    }
}
