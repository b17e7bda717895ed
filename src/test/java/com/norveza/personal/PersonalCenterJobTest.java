package com.norveza.personal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norveza.home.MainActivity;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The personal tab from the app's start: the guest's header and the items the server lists. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterJobTest {

    @Test
    public void personalTabShowsTheGuestAndTheServersItems() {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow");
        // the personal tab, as the app opens it (MainActivity.startWithTab)
        MainActivity.startWithTab(ActivityStack.getTopActivity(), "tag_personal");
        String screen = launcher.step("wait:1");
        // the guest's header, then the tabs and the list the server's personal page gives
        assertTrue(screen, screen.contains("点击登录"));
        assertTrue(screen, screen.contains("我的金币"));
        assertTrue(screen, screen.contains("帮助与反馈"));
        assertFalse(screen, screen.contains("福利中心"));
    }
}
