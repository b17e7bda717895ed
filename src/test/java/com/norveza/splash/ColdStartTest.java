package com.norveza.splash;

import static org.junit.Assert.assertTrue;

import com.norveza.bookshelf.protocol.ProtocolDisplayManager;
import com.norveza.controller.app.NorvezaApplicationShellApp;
import com.norveza.launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the Application runs, the splash asks for the protocol; agreeing asks for the storage
 * permission, then for the phone state, and once they are allowed the home screen opens with its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ColdStartTest {

    @Test
    public void firstStartAsksForTheProtocolThenOpensHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NorvezaApplicationShellApp);
        Launcher launcher = new Launcher();
        String splash = launcher.run(null, "");
        assertTrue(splash, splash.contains("[com.norveza.splash.SplashActivity]"));
        assertTrue(splash, splash.contains("[dialog]"));

        String home = launcher.step("click:同意");
        assertTrue(home, home.contains("[permissions]"));
        home = launcher.step("allow");
        assertTrue(home, home.contains("[permissions] android.permission.READ_PHONE_STATE"));
        home = launcher.step("allow");
        assertTrue(home, home.contains("[com.norveza.home.MainActivity]"));
        assertTrue(home, home.contains("书架") && home.contains("书城") && home.contains("我的"));
    }

    @Test
    public void refusingTheProtocolAsksAgainThenExits() {
        ProtocolDisplayManager.resetShowCount(); // a new process counts from 0; this JVM ran other starts
        Launcher launcher = new Launcher();
        launcher.run(null, "");
        assertTrue(launcher.step("click:不同意").contains("仍不同意"));
        String again = launcher.step("click:仍不同意");
        assertTrue(again, again.contains("[com.norveza.splash.SplashActivity]") && again.contains("不同意并退出"));
        assertTrue(launcher.step("click:不同意并退出").contains("(no activity: the app has exited)"));
    }
}
