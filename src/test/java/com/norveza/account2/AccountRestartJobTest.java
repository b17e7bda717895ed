package com.norveza.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.QueuedWork;
import android.content.Context;
import android.view.View;

import com.norveza.controller.app.TestNorvezaApplicationShellApp;
import com.norveza.controller.ui.R;
import com.norveza.database.model.DbUserInfo;
import com.norveza.launch.Launcher;
import com.norveza.user.UserManager;
import com.norveza.user.data.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import server.NorvezaServer;

/**
 * The signed-in user is kept across a restart: the app signs in, its process ends, and a second
 * start in a new process (a JVM of its own, started on the first one's data folder) shows the same
 * user, who then signs out from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRestartJobTest {

    private static final String PHONE = "13800000009";

    @Test
    public void signedInUserIsKeptAcrossARestartAndSignsOut() throws Exception {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow");
        UserRepository.obtain().phoneLogin(PHONE, "1234", resource -> { });
        // signed in once the account database holds the user (it is written after the answer)
        until(launcher, () -> AccountManagerProvider.getInstance().getCurrentUser2().getLoginState() == 1
                && RuntimeEnvironment.getApplication().getDatabasePath("account.db").exists());
        String userId = UserManager.getUserId();
        launcher.step("wait:1");

        // the process ends: as when an activity stops, the preferences' pending writes reach the disk
        QueuedWork.waitToFinish();
        Path data = Files.createTempDirectory("norveza-restart");
        copy(RuntimeEnvironment.getApplication().getDataDir().toPath(), data);
        Launcher.runInOwnProcess("the second start failed (its output above)", SecondStart.class,
                "-Drestart.data=" + data, "-Drestart.user=" + userId);
    }

    /** The second start, in a process of its own, on the data the first one left. */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = SecondStart.RestartedApp.class)
    public static class SecondStart {

        /** The host, with the app's data folder as the first process left it. */
        public static class RestartedApp extends TestNorvezaApplicationShellApp {
            @Override
            protected void attachBaseContext(Context base) {
                copy(Path.of(System.getProperty("restart.data")), base.getDataDir().toPath());
                super.attachBaseContext(base);
            }
        }

        @Test
        public void theUserIsStillSignedInAndSignsOut() throws Exception {
            // the server keeps its users: the phone's user is the one the first process signed in
            NorvezaServer.startShared().getData().signIn(PHONE, "1234");
            Launcher launcher = new Launcher();
            String screen = launcher.run(null, "");
            assertFalse(screen, screen.contains("同意"));
            String userId = System.getProperty("restart.user");
            assertTrue(UserManager.isLogin());
            DbUserInfo user = AccountManagerProvider.getInstance().getCurrentUser2();
            assertEquals(userId, user.getUserId());
            assertEquals(1, user.getLoginState());

            launcher.step("wait:4"); // the cold splash ad counts down
            launcher.step("click:我的");
            launcher.step("click:设置");
            launcher.step("wait:1");
            launcher.step("click:退出登录");
            // a finger on the confirmation's button (its title reads the same word, which click: finds first)
            Launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn));
            until(launcher, () -> !UserManager.isLogin());
            // the app goes on as the guest the server named
            DbUserInfo guest = AccountManagerProvider.getInstance().getCurrentUser2();
            assertFalse(guest.getUserId(), guest.getUserId().isEmpty() || guest.getUserId().equals(userId));
            assertEquals("", guest.getToken());
        }
    }

    private static void until(Launcher launcher, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            launcher.step("wait:1");
        }
        assertTrue(done.getAsBoolean());
    }

    private static void copy(Path from, Path to) {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
