package com.norveza.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norveza.controller.main.R;
import com.norveza.launch.Launcher;
import com.norveza.operation.home.HomeOperationPresenter;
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
        String screen = launcher.step("click:我的");
        // the guest's header, then the tabs and the list the server's personal page gives
        assertTrue(screen, screen.contains("点击登录"));
        assertTrue(screen, screen.contains("我的金币"));
        assertTrue(screen, screen.contains("帮助与反馈"));
        assertFalse(screen, screen.contains("福利中心"));
        // the start's operation answer holds no personal list: the app takes its preset's, the server's five rows
        assertEquals(5, HomeOperationPresenter.INSTANCE.getPersonalItemDatas().size());

        // a finger on the avatar (it has no word to tap by) opens the sign-in, as 点击登录 does
        View avatar = ((PullRoRefreshPersonalView) ActivityStack.getTopActivity()
                .findViewById(R.id.personal_view)).binding.ivProto;
        Launcher.tap(avatar);
        screen = launcher.step("wait:1");
        assertTrue(screen, screen.contains("[com.norveza.user.login.PhoneLoginActivity]"));
    }
}
