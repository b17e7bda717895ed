package com.norveza.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.bravadex.android.audio.VoiceServiceManager;
import com.bravadex.android.audio.aidl.EmptyVoicePlaybackListener;
import com.bravadex.android.audio.aidl.IVoiceDataProvider;
import com.bravadex.android.audio.aidl.VoiceDataProviderListener;
import com.bravadex.android.audio.bean.Sentence;
import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.gaea.core.ServiceRegistryImpl;
import com.norveza.controller.api.ui.ShareUiHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Listening from the reader: the reader's menu binds the TTS voice service through VoiceServiceManager
 * with the book's page provider; the service speaks the page's sentences in
 * order, highlights each, turns the page when it runs out and closes at the end; the player's play
 * button pauses and resumes the sentence being spoken.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsVoiceServiceTest {

    @Test
    public void speaksPagesSentenceBySentenceWithPauseAndResume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.norveza.support.global.app.AppContextHolder.init(app);
        com.bravadex.android.utils.AppContextHolder.setAppContext(app);
        installShareUiHandler(app);

        final List<String> events = new ArrayList<>();
        final VoiceServiceManager manager = VoiceServiceManager.getInstance();
        manager.addListener(new EmptyVoicePlaybackListener() {
            @Override
            public void onVoicePlayStart(String bookId) {
                events.add("start " + bookId);
            }

            @Override
            public void onPlaySentence(Sentence sentence) {
                events.add(sentence.getContent());
                // The listener taps pause while the second sentence comes up.
                if (sentence.getContent().equals("A2")) {
                    manager.switchPlayState();
                }
            }

            @Override
            public void onVoicePlayPause() {
                events.add("pause");
            }

            @Override
            public void onVoicePlayResume() {
                events.add("resume");
            }

            @Override
            public void onTurnNextPage(boolean turn) {
                events.add("turn");
            }

            @Override
            public void onVoicePlayClose(String bookId) {
                events.add("close " + bookId);
            }
        }, "book1");

        TtsVoiceService service = Robolectric.buildService(TtsVoiceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TtsVoiceService.class),
                service.onBind(new Intent()));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        Pages pages = new Pages(Arrays.asList(Arrays.asList("A1", "A2"), Collections.singletonList("B1")));
        manager.bindVoiceService(app, "book1", TtsVoiceService.class, pages);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("start book1", "A1", "A2", "pause"), events);
        assertEquals(Collections.singletonList("A1"), tts.getSpokenTextList());
        assertFalse(manager.isVoicePlaying());

        manager.switchPlayState();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("start book1", "A1", "A2", "pause", "resume", "turn", "B1", "close book1"), events);
        assertEquals(Arrays.asList("A1", "A2", "B1"), tts.getSpokenTextList());
        assertEquals(1, pages.page);
        assertTrue(pages.initialized);
    }

    private static void installShareUiHandler(Application app) throws Exception {
        Field instance = ServiceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ServiceRegistryImpl registry = new ServiceRegistryImpl();
        final ShareUiHandler handler = (ShareUiHandler) Proxy.newProxyInstance(
                TtsVoiceServiceTest.class.getClassLoader(), new Class<?>[]{ShareUiHandler.class},
                (proxy, method, args) -> null);
        registry.registerService("online_voice_service", ShareUiHandler.class,
                new ServiceRegistryImpl.SingletonProvider<ShareUiHandler>() {
                    @Override
                    public ShareUiHandler createService() {
                        return handler;
                    }
                });
        ServiceManager.initialize(app, registry);
    }

    /**
     * A book's pages as the reader hands them to the voice service: the first frame starts playback,
     * a page turn destroys the old page and creates the new one.
     */
    private static class Pages extends IVoiceDataProvider.Stub {
        final List<List<String>> texts;
        int page;
        boolean initialized;
        VoiceDataProviderListener listener;

        Pages(List<List<String>> texts) {
            this.texts = texts;
        }

        @Override
        public void init() {
            initialized = true;
            try {
                listener.onPlayStart();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void registerCallback(VoiceDataProviderListener cb) {
            listener = cb;
        }

        @Override
        public List<Sentence> getSentenceList() {
            List<Sentence> list = new ArrayList<>();
            for (String text : texts.get(page)) {
                list.add(new Sentence(text, Collections.singletonList(new Rect(0, 0, 10, 10))));
            }
            return list;
        }

        // 翻到下一页
        @Override
        public boolean isPlaying() {
            if (page + 1 >= texts.size()) {
                return false;
            }
            page++;
            try {
                listener.onPlayStop();
                listener.onPlayPause();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return true;
        }

        @Override public boolean isPaused() { return false; }
        @Override public boolean isReadyToPlay() { return false; }
        @Override public void destroy() { }
        @Override public String getChapterContent() { return ""; }
        @Override public float getSpeed() { return 1f; }
        @Override public boolean isChapterLoadError() { return false; }
        @Override public boolean isLastChapter() { return true; }
        @Override public boolean isFirstChapter() { return true; }
        @Override public boolean isLoadingChapterContent() { return false; }
        @Override public void jumpSpecificChapter(int chapterIndex) { }
        @Override public void jumpSpecificCatalog(int chapterIndex) { }
        @Override public int getCurrentChapterIndex() { return 0; }
        @Override public int getCurrentCatalogIndex() { return 0; }
        @Override public void setTtsVoice(String voiceType) { }
        @Override public void setSpeed(float rate) { }
        @Override public String getBookId() { return "book1"; }
        @Override public String getBookName() { return ""; }
        @Override public String getCoverUrl() { return ""; }
        @Override public String getAuthor() { return ""; }
        @Override public String getChapterTitle() { return ""; }
        @Override public void reloadChapter() { }
        @Override public String getChapterName(int chapterIndex) { return ""; }
        @Override public void addBookMarkInfo() { }
        @Override public boolean setAutoNext(boolean isUserPaused) { return true; }
        @Override public boolean setAutoPlayEnabled(boolean isUserPaused) { return true; }
        @Override public void pause() { }
        @Override public void seekToPosition(int chapterIndex, int pageIndex) { }
        @Override public void resume() { }
        @Override public void play() { }
        @Override public void stop() { }
    }
}
