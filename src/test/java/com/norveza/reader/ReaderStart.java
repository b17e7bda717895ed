package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.bean.SentenceInfo;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.y4.BookOpener;
import com.norveza.y4.download.FontDownloader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.Supplier;

/**
 * The reader's jobs start here: the app's start (protocol agreed, storage allowed, home shown with its
 * update dialog), then a book opened the way the app opens it, on the server stand-in. The host has no
 * system fonts, so the first open ends in the reader's font error and fetches the default font from the
 * server; the book then opens.
 */
public class ReaderStart {

    public final Launcher launcher = new Launcher();

    public void startApp() {
        launcher.run(null, "");
        launcher.step("click:同意");
        launcher.step("allow");
        String home = launcher.step("allow");
        assertTrue(home, home.contains("[com.norveza.home.MainActivity]"));
        // home's update dialog, once the start's answer has come: the tests close it when they need to
        launcher.step("until:以后再说");
        // The reader asks for the phone state once; the user has allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Opens the book and runs the app to idle. */
    public String openReader(Runnable open) {
        open.run();
        String screen = launcher.step("wait:1");
        assertTrue(screen, screen.contains("[com.norveza.reader.NorvezaReaderActivity]"));
        return screen;
    }

    /** Out of the reader to home: its menu closes, then a book not on the shelf asks first (取消). */
    public static String leaveReader(Launcher launcher) {
        String screen = "";
        for (int i = 0; i < 10 && !screen.startsWith("[com.norveza.home.MainActivity]"); i++) {
            launcher.step(screen.contains("喜欢这本书就加入书架吧") ? "click:取消" : "back");
            screen = launcher.step("wait:1");
        }
        return screen;
    }

    /**
     * The first open on this host, which has no system fonts: the reader ends in its font error and
     * fetches the default font from the server. (The reader finishes in onCreate, which Android follows
     * with onDestroy alone, so it is driven here rather than through the launcher's full start.)
     */
    public void firstOpenFetchesTheFont(File book) throws InterruptedException {
        BookOpener.enterBookByPath(ActivityStack.getTopActivity(), book.getAbsolutePath(), -1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<NorvezaReaderActivity> first = Robolectric.buildActivity(NorvezaReaderActivity.class, intent).create();
        assertTrue(first.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("字体加载失败", toast());
        first.destroy();
        File font = new File(FontDownloader.fontDir, "noto_sans_hans_demi_light.otf");
        long size = new File("stubs/server/data/files/fonts/noto_sans_hans_demi_light.otf").length();
        assertNotNull(await(() -> font.length() == size ? font : null));
    }

    /** From the start, the sample book opened from its file, as a local .txt book opens. */
    Reader openSampleBook() throws Exception {
        startApp();
        File book = sampleBook();
        firstOpenFetchesTheFont(book);
        openReader(() -> BookOpener.enterBookByPath(ActivityStack.getTopActivity(), book.getAbsolutePath(), -1));
        return reader();
    }

    /**
     * From the start, the sample book opened from its file at its first chapter, the chapter's text laid
     * out: where the reader's menu jobs begin.
     */
    Reader openSampleAtFirstChapter() throws Exception {
        Reader reader = openSampleBook();
        reader.jumpSpecifiedCatalog(1);
        await(reader::getSentenceList);
        return reader;
    }

    public static File sampleBook() throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "雾港来信.txt");
        Files.copy(Paths.get("stubs/server/data/sample/b1001.txt"), book.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return book;
    }

    public static Reader reader() throws Exception {
        return presenter().getReader();
    }

    static NorvezaReaderPresenter presenter() throws Exception {
        Activity top = ActivityStack.getTopActivity();
        Field field = NorvezaReaderActivity.class.getDeclaredField("mReaderPresenter");
        field.setAccessible(true);
        return (NorvezaReaderPresenter) field.get(top);
    }

    /** The text of the app's latest toast (its own toast view), or null before any. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(com.norveza.controller.ui.R.id.tvTextToast)).getText().toString();
    }

    /** The reader pages on its own thread: runs the app until the value shows (30 s at most). */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 300 && value.get() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value.get();
    }

    /** The text of the sentences the reader shows, once it shows them (await). */
    public static String text(Reader reader) throws InterruptedException {
        List<SentenceInfo> sentences = await(reader::getSentenceList);
        assertNotNull(sentences);
        return text(sentences);
    }

    static String text(List<SentenceInfo> sentences) {
        StringBuilder text = new StringBuilder();
        for (SentenceInfo sentence : sentences) {
            text.append(sentence.getContent());
        }
        return text.toString();
    }
}
