package com.norveza.msgcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.msgcenter.msgnotice.NoticeAdapter;
import com.norveza.msgcenter.msgnotice.NoticeItem;
import com.norveza.support.global.app.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The message center's notices tab: the adapter shows each notice as a row; a notice with a link
 * says so and opens it on a tap, one without is not clickable.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeListTest {

    private Context context;
    private NoticeAdapter adapter;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        com.bravadex.android.utils.AppContextHolder.setAppContext(context);
        adapter = new NoticeAdapter(context);
        NoticeItem linked = new NoticeItem().setTitle("New book").setDesc("A new book is on the shelf.").setJumpUrl("http://127.0.0.1/book");
        linked.setMessageId("m2");
        NoticeItem plain = new NoticeItem().setTitle("Welcome").setDesc("Thanks for reading.");
        plain.setMessageId("m1");
        adapter.initData(Arrays.asList(linked, plain));
    }

    @Test
    public void rowsShowTheNoticesAndOnlyLinkedOnesAreClickable() {
        FrameLayout parent = new FrameLayout(context);
        View first = adapter.getView(0, null, parent);
        View second = adapter.getView(1, null, parent);

        assertEquals(2, adapter.getCount());
        assertEquals("New book", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("A new book is on the shelf." + context.getString(R.string.msg_detail),
                ((TextView) first.findViewById(R.id.content)).getText().toString());
        assertTrue(first.hasOnClickListeners());
        assertEquals("Thanks for reading.", ((TextView) second.findViewById(R.id.content)).getText().toString());
        assertFalse(second.hasOnClickListeners());
    }

    @Test
    public void linkedNoticeTappedOfflineSaysTheNetworkIsDown() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        adapter.getView(0, null, new FrameLayout(context)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.norveza.controller.ui.R.id.tvTextToast);
        assertEquals(context.getString(R.string.net_error_text), toast.getText().toString());
    }
}
