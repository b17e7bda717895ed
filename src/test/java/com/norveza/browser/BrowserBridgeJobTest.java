package com.norveza.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.norveza.appwall.AppWallWebActivity;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.download.file.ApkDownloadManager;
import com.norveza.launch.Launcher;
import com.norveza.security.Md5Util;
import com.norveza.security.SecurityHelper;
import com.norveza.service.AppInstalledReceiver;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.ActivityStack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import server.NorvezaServer;

/**
 * A web page from the server opens in the app's browser ("webpage" route), and its bridge
 * (anNorvezaForSqWebJS, what the page's script calls) answers: a service's action, 301 for an
 * unknown service, 302 for an unknown action, and an async result through the page's callback;
 * then a tabbed page switches its tabs; then the app wall page lists the installed apps, downloads
 * an app's apk and, once the app is installed, reports the install and opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserBridgeJobTest {

    @Test
    public void serverPageOpensAndItsBridgeAnswers() throws Exception {
        Launcher launcher = new Launcher();
        // the phone state is refused at the start (its notice put away), so the app still lacks it below
        launcher.run(null, "click:同意;allow;deny;click:取消;until:以后再说;click:以后再说");
        WebView web = launcher.openWebPage("freeReadAct", "限免活动");
        String screen = launcher.step("until:限免活动");
        assertTrue(screen, screen.startsWith("[com.norveza.browser.BrowserActivity]") && screen.contains("限免活动"));
        BrowserActivity browser = (BrowserActivity) ActivityStack.getTopActivity();
        String page = AppConfigManager.getWebUrl("freeReadAct");
        assertTrue(browser.getCurrentUrl(), browser.getCurrentUrl().startsWith(page + "?"));

        SqWebJsApiBase bridge = (SqWebJsApiBase) shadowOf(web).getJavascriptInterface(SqWebJsApiBase.JS_OBJECT);
        assertEquals(301, new JSONObject(bridge.exec("nosuch", "x", "{}", "")).getInt("code"));
        assertEquals(302, new JSONObject(bridge.exec("basic", "nosuch", "{}", "")).getInt("code"));
        // the guest's user info goes back to the page through the callback it names
        assertEquals(200, new JSONObject(bridge.exec("basic", "get-user-info", "{}", "onUser")).getInt("code"));
        launcher.step("wait:1");
        assertEquals("javascript:onUser('{}')", shadowOf(web).getLastLoadedUrl());
        // the page's own GET through the app, a Chinese word in its fields: the server's answer comes back
        String keywords = AppConfigManager.getServerUrls("aggregate", "/jsan/sqliteapi/bff/api/v1/search/keywords")[0];
        bridge.exec("basic", "call-net-request", "{\"params\":{\"url\":\"" + keywords
                + "\",\"otherParams\":{\"keyword\":\"雾港\"}}}", "onWords");
        for (int i = 0; i < 100 && !shadowOf(web).getLastLoadedUrl().startsWith("javascript:onWords"); i++) {
            Thread.sleep(100);
            launcher.step("wait:1");
        }
        String words = shadowOf(web).getLastLoadedUrl();
        assertTrue(words, words.startsWith("javascript:onWords('")
                && SecurityHelper.decode(words.substring(20, words.length() - 2)).contains("雾港来信"));

        // a tabbed page (BrowserTabActivity, by its own opener, from the tabs a page names): the
        // first tab's page loads, and a tap on the second tab's name shows its page
        String faq = AppConfigManager.getWebUrl("feedbackIndex");
        assertTrue(BrowserTabActivity.open(browser, "{\"title\":\"活动\",\"tabInfos\":["
                + "{\"id\":\"free\",\"name\":\"限免\",\"url\":\"" + page + "\"},"
                + "{\"id\":\"faq\",\"name\":\"常见问题\",\"url\":\"" + faq + "\"}]}"));
        screen = launcher.step("wait:1");
        assertTrue(screen, screen.startsWith("[com.norveza.browser.BrowserTabActivity]\n活动\n限免\n常见问题"));
        BrowserTabActivity tabs = (BrowserTabActivity) ActivityStack.getTopActivity();
        assertTrue(tabUrl(tabs), tabUrl(tabs).startsWith(page + "?"));
        launcher.step("click:常见问题");
        launcher.step("wait:1"); // the tab bar hands the selection on once the pager settles (600 ms at most)
        assertTrue(tabUrl(tabs), tabUrl(tabs).contains("/files/web/feedbackIndex.html?"));

        // the app wall (AppWallWebActivity, by its own launch intent; nothing else opens it): its
        // page from the server loads, and its bridge (norvezaAppWall) answers the page's calls
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo provider = new PackageInfo(); // the device's own download provider
        provider.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(provider);
        NorvezaServer server = NorvezaServer.startShared();
        String wallPage = server.getUrl() + "/files/web/appWall.html";
        tabs.startActivity(AppWallWebActivity.createLaunchIntent(new Intent(tabs, AppWallWebActivity.class),
                wallPage, "应用推荐", 500, "{}"));
        screen = launcher.step("wait:1");
        assertTrue(screen, screen.startsWith("[com.norveza.appwall.AppWallWebActivity]\n应用推荐"));
        AppWallWebActivity wall = (AppWallWebActivity) ActivityStack.getTopActivity();
        assertTrue(wall.getCurrentUrl(), wall.getCurrentUrl().startsWith(wallPage + "?"));
        Object js = shadowOf(Launcher.findWebView(wall.getWindow().getDecorView()))
                .getJavascriptInterface("norvezaAppWall");
        String apps = "{\"apps\":[\"" + app.getPackageName() + "\",\"com.example.game\"]}";
        assertEquals("{\"installed\":[\"" + app.getPackageName() + "\"]}", call(js, "getInstalledApps", apps));

        // the page has the app download the game's apk through the app's apk download manager
        String apk = server.getUrl() + "/files/apk/norveza-update.apk";
        String game = "{\"action\":\"download\",\"package\":\"com.example.game\",\"appId\":\"7\","
                + "\"appName\":\"示例游戏\",\"versionName\":\"1.0\",\"versionCode\":1,\"downloadUrl\":\"" + apk + "\"}";
        call(js, "callClickDownloadApp", game);
        call(js, "downloadApp", game);
        // the download asks first for the permissions the app still lacks (the phone's, here)
        screen = launcher.step("wait:1");
        assertTrue(screen, screen.contains("[permissions] android.permission.READ_PHONE_STATE"));
        launcher.step("allow");
        File saved = new File(ApkDownloadManager.getApkPath(Md5Util.md5(apk)));
        for (int i = 0; i < 120 && saved.length() < 141; i++) {
            Thread.sleep(100);
            launcher.step("wait:1");
        }
        assertEquals(141, saved.length());

        // the game gets installed: the install is reported as the app wall's, and the page opens it
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launch);
        // the system's install broadcast, to the receiver the manifest registers (Robolectric's
        // registration keeps a manifest filter's actions but not its data scheme, so it is handed on here)
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
        boolean delivered = false;
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.getBroadcastReceiver() instanceof AppInstalledReceiver
                    && registered.getIntentFilter().hasAction(added.getAction())) {
                registered.getBroadcastReceiver().onReceive(app, added);
                delivered = true;
            }
        }
        assertTrue(delivered);
        JsonArray stats = server.getData().list("stats", "anonymous");
        for (int i = 0; i < 100 && !stats.toString().contains("com.example.game"); i++) {
            Thread.sleep(100);
            launcher.step("wait:0");
        }
        assertTrue(stats.toString(), stats.toString().contains("\"type\":\"3\""));
        assertTrue(call(js, "getInstalledApps", apps).contains("com.example.game"));
        call(js, "openApp", "{\"package\":\"com.example.game\"}");
        Intent opened = shadowOf(app).peekNextStartedActivity();
        assertEquals(main, opened == null ? null : opened.getComponent());
    }

    /**
     * A page's calendar (ui.showCalendar): the picker shows year, month and day wheels, each at today,
     * and OK hands the page that date in the page's format.
     */
    @Test
    public void pageCalendarOffersTheDay() throws Exception {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说");
        WebView web = launcher.openWebPage("freeReadAct", "限免活动");
        launcher.step("until:限免活动");
        SqWebJsApiBase bridge = (SqWebJsApiBase) shadowOf(web).getJavascriptInterface(SqWebJsApiBase.JS_OBJECT);
        assertEquals(200, new JSONObject(bridge.exec("ui", "showCalendar",
                "{\"format\":\"yyyy-MM-dd\",\"minDate\":\"2000-01-01\",\"maxDate\":\"2100-12-31\"}", "onDate")).getInt("code"));
        String screen = launcher.step("wait:1");
        Calendar today = Calendar.getInstance();
        assertTrue(screen, screen.contains("\n" + today.get(Calendar.YEAR) + "年\n"));
        assertTrue(screen, screen.contains("\n" + (today.get(Calendar.MONTH) + 1) + "月\n"));
        assertTrue(screen, screen.contains("\n" + today.get(Calendar.DATE) + "日\n"));
        launcher.step("click:OK");
        launcher.step("wait:1");
        String date = new SimpleDateFormat("yyyy-MM-dd").format(today.getTime());
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("\"date\":\"" + date + "\""));
    }

    /** Calls the app wall bridge's method NAME with the page's JSON, as the page's script does. */
    private static String call(Object bridge, String name, String json) throws Exception {
        Method method = bridge.getClass().getMethod(name, String.class);
        method.setAccessible(true);
        Object answer = method.invoke(bridge, json);
        return answer == null ? null : answer.toString();
    }

    /** The address of the page the tabbed page's selected tab shows. */
    private static String tabUrl(BrowserTabActivity tabs) {
        return ((BrowserTabState) tabs.getCurrentPageState()).getBrowserState().getCurrentUrl();
    }
}
