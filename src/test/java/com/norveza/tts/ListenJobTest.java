package com.norveza.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravadex.android.audio.VoiceServiceManager;
import com.bravadex.android.audio.aidl.EmptyVoicePlaybackListener;
import com.bravadex.android.audio.aidl.IVoiceListener;
import com.bravadex.android.audio.bean.Sentence;
import com.bravadex.android.readsdk.api.Reader;
import com.norveza.browser.jsapi.business.JsOpenPageBusiness;
import com.norveza.controller.listen_book.R;
import com.norveza.launch.Launcher;
import com.norveza.reader.ReaderStart;
import com.norveza.reader.SettingsMenuJobTest;
import com.norveza.reader.speech.SpeechSettings;
import com.norveza.router.SchemeConfig;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.y4.BookOpener;
import com.norveza.y4.download.FontDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Listening from the start: the "listenbook" app URL (what the reader and the shelf open) shows the
 * listening page; the voice service reads the book's chapter from the server sentence by sentence
 * through the reader and the system's text-to-speech, each chapter to its end and on into the next
 * (the reader fetches the catalog and each chapter); the play button pauses and resumes; the stop
 * timer set to the chapter's end stops the reading there. The speed dialog and the speaker dialog
 * change the engine's rate and voice, and the page's labels follow; an offline voice pack from the server
 * downloads from the speaker dialog and speaks. Listening to a second book then shows that book's catalog,
 * whose 目录 lists its chapters; a chapter tapped is read (the one being read, again from its start). Left and
 * opened again for the same book, the page shows the book being read. In the reader, 听书 shows the reader's
 * player, which reads; closed with its 返回, 听书 shows it again and it reads again.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenJobTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listenRouteReadsOnIntoTheNextChapterWithPauseAndResume() throws Exception {
        ReaderStart start = new ReaderStart();
        Launcher launcher = start.launcher;
        launcher.run(null, "click:同意;allow;allow");
        // the font the reader fetches on its first open on this host, which has no system fonts
        FontDownloader.startFontDownload();
        File fonts = new File(FontDownloader.fontDir);
        await(() -> fonts.list() != null && fonts.list().length == 1 && fonts.list()[0].endsWith(".otf"));

        // the device's part: its system binds the service and its speech engine is ready, with two voices
        Voice china = new Voice("zh-CN-a", Locale.CHINA, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false,
                Collections.emptySet());
        Voice taiwan = new Voice("zh-TW-b", Locale.TAIWAN, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false,
                Collections.emptySet());
        ShadowTextToSpeech.addVoice(china);
        ShadowTextToSpeech.addVoice(taiwan);
        TtsVoiceService service = bindVoiceService();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // the service has the server's offline voice packs beside the engine's voices
        IVoiceListener voices = IVoiceListener.VoiceListenerStub.asInterface(service.onBind(new Intent()));
        await(() -> {
            try {
                return voices.getSpeakerList().size() == 3;
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });
        // the listener taps pause as the second sentence comes up
        VoiceServiceManager.getInstance().addListener(new EmptyVoicePlaybackListener() {
            @Override
            public void onPlaySentence(Sentence sentence) {
                if (sentence.getContent().startsWith("邮差许青")) {
                    ActivityStack.getTopActivity().findViewById(R.id.play_state).performClick();
                }
            }
        }, "b1001");

        String biz = "{\"listenBookData\":{\"bookId\":\"b1001\",\"bookName\":\"雾港来信\",\"cId\":\"c1\","
                + "\"formats\":\"1\",\"offsetType\":1,\"offset\":0,\"type\":0}}";
        launcher.step("url:" + SchemeConfig.pageUrlPrefix + "listenbook?biz=" + Uri.encode(biz));
        await(() -> !tts.getSpokenTextList().isEmpty());
        List<String> spoken = tts.getSpokenTextList();
        String screen = launcher.step("wait:1");
        assertTrue(screen, screen.contains("[com.norveza.tts.TtsListenBookActivity]"));
        assertTrue(screen, screen.contains("第一章 没有邮票的信"));
        assertEquals(1, spoken.size());
        assertEquals("雾港的清晨总是来得很慢。", spoken.get(0));
        assertFalse(VoiceServiceManager.getInstance().isVoicePlaying());

        // the reader in the service has the book's catalog meanwhile
        for (int i = 0; i < 100 && !screen.contains("目录(共3章)"); i++) {
            Thread.sleep(50);
            screen = launcher.step("wait:0");
        }
        assertTrue(screen, screen.contains("目录(共3章)"));

        // the stop timer set to the end of this chapter: resumed, the reading stops there
        launcher.step("click:定时");
        screen = launcher.step("click:播完本章");
        assertTrue(screen, screen.contains("播完本章"));
        Activity page = ActivityStack.getTopActivity();
        page.findViewById(R.id.play_state).performClick();
        await(() -> !VoiceServiceManager.getInstance().isVoicePlaying());
        spoken = tts.getSpokenTextList();
        assertEquals("邮差许青推着旧自行车，从码头一路走到灯塔下。", spoken.get(1));
        assertTrue(spoken.toString(), spoken.get(spoken.size() - 1).endsWith("决定先去镇上的茶馆问一问。"));

        // an offline voice, chosen while the reading waits: the speaker dialog offers the server's voice
        // pack; tapped, it downloads and then shows as downloaded; tapped again, it is the speaker, and the
        // engine takes the pack's language and pitch
        screen = launcher.step("click:发音人");
        assertTrue(screen, screen.contains("温柔女声\n下载"));
        launcher.step("click:温柔女声");
        screen = launcher.step("until:温柔女声\n已下载");
        assertTrue(screen, screen.contains("温柔女声\n已下载"));
        screen = launcher.step("click:温柔女声");
        assertFalse(screen, screen.contains("[dialog]"));
        assertTrue(screen, screen.contains("温柔女声"));
        assertEquals("zh-CN-soft", SpeechSettings.getVoiceSpeech());
        Bundle engine = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(130, engine.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        // played again (in that voice), each chapter to its end, then on into the next one, whose title the page shows
        launcher.step("wait:1");
        page.findViewById(R.id.play_state).performClick();
        await(() -> tts.getSpokenTextList().contains("他终于拆开了那封信。"));
        spoken = tts.getSpokenTextList();
        int next = spoken.indexOf("茶馆的老板娘听完许青的话，手里的茶壶停在半空。");
        assertTrue(spoken.toString(), next > 0 && spoken.get(next - 1).endsWith("决定先去镇上的茶馆问一问。"));
        next = spoken.indexOf("夜里，许青独自登上灯塔。");
        assertTrue(spoken.toString(), next > 0 && spoken.get(next - 1).endsWith("比平时沉了许多。"));
        screen = launcher.step("wait:0");
        assertTrue(screen, screen.contains("第三章 守灯人"));
        assertEquals(Locale.CHINA, tts.getCurrentLanguage());
        assertEquals(130, engine.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        // the speed label shows the default rate as the speed dialog does; moved to 1.5x, the engine reads faster
        assertTrue(screen, screen.contains("1.0x"));
        launcher.step("click:1.0x");
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.voice_speed_seek_bar);
        assertEquals(1, bar.getProgress());
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 6f / bar.getMax();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        screen = launcher.step("click:关闭");
        assertTrue(screen, screen.contains("1.5x"));
        assertEquals(0.75f, SpeechSettings.getVoiceSpeed(), 0f);
        assertEquals(150, engine.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));

        // the speaker dialog lists the engine's voices; the one chosen speaks (at the engine's own pitch) and is kept
        screen = launcher.step("click:温柔女声");
        assertTrue(screen, screen.contains(Locale.CHINA.getDisplayName()));
        screen = launcher.step("click:" + Locale.TAIWAN.getDisplayName());
        assertFalse(screen, screen.contains("[dialog]"));
        assertTrue(screen, screen.contains(Locale.TAIWAN.getDisplayName()));
        assertEquals(taiwan, tts.getCurrentVoice());
        assertEquals(100, engine.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals("zh-TW-b", SpeechSettings.getVoiceSpeech());

        // listening to a second book in the same run (the engine takes its time now): its page shows that book's
        // chapters, and it reads
        Runnable said = sayInOwnTime(ShadowTextToSpeech.getLastTextToSpeechInstance());
        biz = "{\"listenBookData\":{\"bookId\":\"b1003\",\"bookName\":\"青竹剑谱\",\"cId\":\"c1\","
                + "\"formats\":\"1\",\"offsetType\":1,\"offset\":0,\"type\":0}}";
        launcher.step("url:" + SchemeConfig.pageUrlPrefix + "listenbook?biz=" + Uri.encode(biz));
        screen = launcher.step("until:目录(共4章)");
        assertTrue(screen, screen.contains("目录(共4章)"));
        await(() -> tts.getSpokenTextList().contains("青竹镇外有一片竹林，竹林深处住着一位不肯收徒的老剑客。"));
        // 目录 lists the chapters; the one tapped is the one the page names and the player reads
        screen = launcher.step("click:目录(共4章)");
        assertTrue(screen, screen.contains("[dialog]") && screen.contains("第三章 无字之谱"));
        screen = launcher.step("click:第三章 无字之谱");
        assertTrue(screen, !screen.contains("[dialog]") && screen.contains("第三章 无字之谱"));
        await(() -> tts.getSpokenTextList().contains("那伙恶人退走之后，老剑客第一次走出了竹林。"));
        assertTrue(tts.getSpokenTextList().contains("那伙恶人退走之后，老剑客第一次走出了竹林。"));
        assertFalse(tts.getSpokenTextList().contains("阿晏拿着竹枝，对着竹林挥了整整一个冬天。"));
        // 目录 again, 第三章 (the chapter read) tapped: the voice reads it again from its start
        int heard = tts.getSpokenTextList().size();
        launcher.step("click:目录(共4章)");
        launcher.step("click:第三章 无字之谱");
        await(() -> tts.getSpokenTextList().size() > heard);
        assertEquals(Collections.singletonList("那伙恶人退走之后，老剑客第一次走出了竹林。"),
                tts.getSpokenTextList().subList(heard, tts.getSpokenTextList().size()));

        // read on into 第四章 (to be bought), then left with back and opened again for the same book:
        // the page shows the book being read
        for (int i = 0; i < 20 && !screen.contains("第四章 十年"); i++) {
            said.run();
            screen = launcher.step("wait:1");
        }
        launcher.step("back");
        launcher.step("url:" + SchemeConfig.pageUrlPrefix + "listenbook?biz=" + Uri.encode(biz));
        screen = launcher.step("wait:0");
        assertTrue(screen, screen.contains("目录(共4章)") && screen.contains("第四章 十年"));
        assertEquals(VoiceServiceManager.getInstance().isVoicePlaying(),
                ActivityStack.getTopActivity().findViewById(R.id.play_state).isSelected());

        // the stop timer's last row, tapped by its label, counts down from what the label says
        Launcher.tap(ActivityStack.getTopActivity().findViewById(R.id.play_time_text));
        String label = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.voice_2sixty_stop)).getText().toString();
        launcher.step("click:" + label);
        String time = ((TextView) ActivityStack.getTopActivity().findViewById(R.id.play_time_text)).getText().toString();
        assertTrue(label + " " + time, time.startsWith((Integer.parseInt(label.replace("分钟", "")) - 1) + ":5"));

        // 雾港来信 in the reader: 听书 from its menu shows the reader's player, which reads (the engine taking its
        // time, it is still on the first sentence)
        File book = ReaderStart.sampleBook();
        start.openReader(() -> BookOpener.enterBookByPath(ActivityStack.getTopActivity(), book.getAbsolutePath(), -1));
        int read = tts.getSpokenTextList().size();
        SettingsMenuJobTest.menu(start);
        launcher.step("click:听书");
        View back = ActivityStack.getTopActivity().findViewById(R.id.listen_page_back);
        assertTrue(back != null && back.isShown());
        assertEquals(Collections.singletonList("雾港来信"), tts.getSpokenTextList().subList(read, tts.getSpokenTextList().size()));

        // its 返回 closes it, once the back key has put away the menu that 听书 leaves over it (the menu's
        // first close shows the reading guide, which back puts away and which opens the menu again); 听书
        // again shows it, and it reads again
        for (int i = 0; i < 3; i++) {
            launcher.step("back");
            launcher.step("wait:1");
        }
        launcher.step("click:返回");
        assertFalse(back.isShown());
        SettingsMenuJobTest.menu(start);
        launcher.step("click:听书");
        assertTrue(back.isShown());
        assertEquals(Arrays.asList("雾港来信", "雾港来信"), tts.getSpokenTextList().subList(read, tts.getSpokenTextList().size()));
    }

    /**
     * Listening from the reader, a start of its own: run in a process of its own, as each job test's start
     * is (the app keeps statics, its font folder and its voice service connection, across starts in one).
     */
    @Test
    public void readersPlayerGoesBackFromTheFirstChapterToItsStart() throws Exception {
        Launcher.runInOwnProcess("the reader's player failed (its output above)", ReaderPlayer.class);
    }

    /**
     * 雾港来信 opened on 第一章 from its catalog page: the menu's 听书 shows the player, which reads 第一章. Its
     * 上一章, enabled there (the title page before 第一章 counts as a chapter), reads 第一章 again from its
     * start under its title, and reading goes on in 第一章. Its 目录 takes the voice, the title and the page behind to
     * the chapter tapped (the one being read: its start), and they go on together when the voice turns the page.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class ReaderPlayer {

        @Test
        public void previousChapterOnTheFirstChapterReadsItAgainUnderItsTitle() throws Exception {
            ReaderStart start = new ReaderStart();
            start.startApp();
            start.launcher.step("click:以后再说");
            start.firstOpenFetchesTheFont(ReaderStart.sampleBook());
            // the catalog page, opened as a search hit opens it (the web page's bridge call), fetches the
            // book's info, which lets it be listened to; 第一章 tapped there opens the reader on it
            new JsOpenPageBusiness(ActivityStack.getTopActivity(), null).openAppBookCatalog(
                    "{\"bookId\":\"1001\",\"bookName\":\"雾港来信\",\"from\":\"aladdin\"}", null, null, null);
            start.launcher.step("until:第三章 守灯人");
            start.openReader(() -> start.launcher.step("click:第一章 没有邮票的信"));
            Reader reader = ReaderStart.reader();
            ReaderStart.await(reader::getSentenceList);

            // the device's part: its system binds the service; its engine says each sentence in its own time
            bindVoiceService();
            TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
            ShadowTextToSpeech tts = shadowOf(engine);
            Runnable done = sayInOwnTime(engine);
            Runnable said = () -> {
                done.run();
                start.launcher.step("wait:1");
            };

            SettingsMenuJobTest.menu(start);
            start.launcher.step("click:听书");
            ReaderStart.await(() -> tts.getSpokenTextList().isEmpty() ? null : tts);
            // the menu comes up over the player: back puts it away (its first close shows the reading guide,
            // which back puts away and which opens the menu again; back puts that away)
            for (int i = 0; i < 3; i++) {
                start.launcher.step("back");
                Launcher.frames(ActivityStack.getTopActivity().getWindow().getDecorView(), 1000);
            }
            Activity page = ActivityStack.getTopActivity();
            TextView title = page.findViewById(R.id.listen_chapter_name);
            assertEquals("第一章 没有邮票的信", title.getText().toString());
            said.run();
            said.run();
            List<String> spoken = tts.getSpokenTextList();
            assertEquals(List.of("雾港的清晨总是来得很慢。", "邮差许青推着旧自行车，从码头一路走到灯塔下。",
                    "灯塔的门上挂着一只铁皮信箱，已经三年没有人打开过。"), spoken);

            // 上一章, shown enabled, tapped while the third sentence is said
            assertTrue(page.findViewById(R.id.play_pre).isSelected());
            Launcher.tap(page.findViewById(R.id.play_pre));
            ReaderStart.await(() -> tts.getSpokenTextList().size() > 3 ? tts : null);
            said.run();
            said.run();
            spoken = tts.getSpokenTextList();
            assertEquals(spoken.subList(0, 3), spoken.subList(3, spoken.size()));
            assertEquals("第一章 没有邮票的信", title.getText().toString());

            // the player's 目录, 第三章 tapped: the voice, the title and the page behind are in 第三章
            Launcher.tap(page.findViewById(R.id.play_view_category_text));
            start.launcher.step("click:第三章 守灯人");
            ReaderStart.await(() -> tts.getSpokenTextList().size() > 6 ? tts : null);
            assertEquals("夜里，许青独自登上灯塔。", tts.getSpokenTextList().get(6));
            assertEquals("第三章 守灯人", title.getText().toString());
            assertTrue(ReaderStart.text(reader).startsWith("夜里，许青独自登上灯塔。"));
            // 目录 again, 第三章 (the chapter read, on its first page) tapped: the voice reads it again from its start
            Launcher.tap(page.findViewById(R.id.play_view_category_text));
            start.launcher.step("click:第三章 守灯人");
            ReaderStart.await(() -> tts.getSpokenTextList().size() > 7 ? tts : null);
            assertEquals(List.of("夜里，许青独自登上灯塔。"), tts.getSpokenTextList().subList(7, tts.getSpokenTextList().size()));
            // 目录 again, 第二章 (one page) tapped and read to its end: the voice turns the page into 第三章, and the
            // title and the page behind go on with it
            Launcher.tap(page.findViewById(R.id.play_view_category_text));
            start.launcher.step("click:第二章 七天的雾");
            ReaderStart.await(() -> tts.getSpokenTextList().size() > 8 ? tts : null);
            assertEquals("茶馆的老板娘听完许青的话，手里的茶壶停在半空。", tts.getSpokenTextList().get(8));
            assertEquals("第二章 七天的雾", title.getText().toString());
            assertTrue(ReaderStart.text(reader).startsWith("茶馆的老板娘听完许青的话"));
            for (int i = 0; i < 20 && !tts.getLastSpokenText().equals("夜里，许青独自登上灯塔。"); i++) {
                said.run();
            }
            // the page turns as the display draws it
            Launcher.frames(page.getWindow().getDecorView(), 1000);
            assertEquals("夜里，许青独自登上灯塔。", tts.getLastSpokenText());
            assertEquals("第三章 守灯人", title.getText().toString());
            assertTrue(ReaderStart.text(reader).startsWith("夜里，许青独自登上灯塔。"));
        }
    }

    /**
     * The device's part: its engine says each sentence in its own time, and tells the one being said done only
     * when the step answered runs (the host's engine tells each one said at once, a stopped one too).
     */
    static Runnable sayInOwnTime(TextToSpeech engine) {
        UtteranceProgressListener heard = shadowOf(engine).getUtteranceProgressListener();
        String[] saying = new String[1];
        engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                heard.onStart(utteranceId);
            }

            @Override
            public void onDone(String utteranceId) {
                saying[0] = utteranceId;
            }

            @Override
            public void onError(String utteranceId) {
                heard.onError(utteranceId);
            }
        });
        return () -> heard.onDone(saying[0]);
    }

    /** The device's part: its system binds the voice service and its speech engine is ready. */
    public static TtsVoiceService bindVoiceService() {
        Application app = RuntimeEnvironment.getApplication();
        TtsVoiceService service = Robolectric.buildService(TtsVoiceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TtsVoiceService.class),
                service.onBind(new Intent()));
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return service;
    }
}
