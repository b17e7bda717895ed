package com.norveza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.bravadex.android.audio.aidl.OnSpeakerDownloadListener;
import com.bravadex.android.audio.bean.SpeakerInfo;
import com.norveza.ListenBookController;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.bean.ListenBookInfo;
import com.norveza.controller.listen_book.R;
import com.norveza.listen.ListenBookInfoBuilder;
import com.norveza.reader.speech.SpeechSettings;
import com.norveza.support.global.app.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The listen player page as the reader's listen controller builds it: book, catalog and speakers
 * shown, taps handed to the controller.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {

    private final List<String> calls = new ArrayList<>();
    private PlayerView playerView;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        com.bravadex.android.utils.AppContextHolder.setAppContext(context);

        ReadBookInfo book = new ReadBookInfo(null);
        book.setBookId("b1");
        book.setBookName("The Lighthouse");
        List<CatalogInfo> catalog = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            CatalogInfo entry = new CatalogInfo();
            entry.setChapterId("c" + i);
            entry.setChapterName("Chapter " + i);
            catalog.add(entry);
        }
        book.setCatalogInfoList(catalog);
        List<SpeakerInfo> speakers = Arrays.asList(speaker("xiaoyu", "Xiaoyu"), speaker("aiqi", "Aiqi"));
        ListenBookInfo info = ListenBookInfoBuilder.buildListenBookInfo(book, 0, speakers, SpeechSettings.getVoiceSpeech());
        info.setSpeedList(SpeechSettings.SPEED_OPTIONS);

        playerView = new PlayerView(context);
        playerView.setPlayerActionListener(controller);
        playerView.setListenBookInfo(info);
    }

    @Test
    public void showsTheBookAndHandsTapsToTheController() {
        assertEquals(context().getString(R.string.listen_book_view_catalog, 3), text(R.id.play_view_category_text));
        // The stored speaker ("aiqi" until the user picks another) is the one named.
        assertEquals("Aiqi", text(R.id.listen_speaker_text));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        playerView.findViewById(R.id.play_state).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        playerView.findViewById(R.id.play_next).performClick();

        assertEquals(Arrays.asList("switchPlayState", "onNextChapter"), calls);
    }

    @Test
    public void speakerChangeIsRefusedOfflineForAnOnlineBook() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        playerView.onSpeakerChanged("xiaoyu", "Xiaoyu");
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(calls.isEmpty());
        assertEquals("Aiqi", text(R.id.listen_speaker_text));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.norveza.controller.ui.R.id.tvTextToast);
        assertEquals(context().getString(R.string.net_error), toast.getText().toString());
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private String text(int id) {
        return ((TextView) playerView.findViewById(id)).getText().toString();
    }

    private static SpeakerInfo speaker(String id, String name) {
        SpeakerInfo info = new SpeakerInfo();
        info.setSpeakerId(id);
        info.setSpeakerName(name);
        return info;
    }

    private final ListenBookController controller = new ListenBookController() {
        @Override public boolean isLastChapter() { return false; }
        @Override public boolean isFirstChapter() { return true; }
        @Override public void onClickBack() { calls.add("onClickBack"); }
        @Override public void onPreChapter() { calls.add("onPreChapter"); }
        @Override public void onNextChapter() { calls.add("onNextChapter"); }
        @Override public int getCurrentChapterIndex() { return 0; }
        @Override public void jumpSpecificChapter(int index) { calls.add("jump " + index); }
        @Override public void switchPlayState() { calls.add("switchPlayState"); }
        @Override public void onStartTrack() { }
        @Override public void addBookMarkInfo() { calls.add("addBookMarkInfo"); }
        @Override public void onStopTrack() { }
        @Override public void gotoReaderPage(ListenBookInfo listenBookInfo) { calls.add("gotoReaderPage"); }
        @Override public void changeAudioSpeaker(String type) { calls.add("speaker " + type); }
        @Override public void changeAudioSpeed(float speed) { calls.add("speed " + speed); }
        @Override public void trackProgress(int time) { }
        @Override public void startCountDownTime(int mode, int from) { }
        @Override public void stopCountDownTime(int stopCause, boolean showListener) { }
        @Override public void startDownloadSpeaker(SpeakerInfo speakerInfo, OnSpeakerDownloadListener listener) { }
    };
}
