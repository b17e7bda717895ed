package com.norveza.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdapterLinearLayoutTest {

    @Test
    public void childrenFollowTheAdapterAndClicksReportTheirPosition() {
        AdapterLinearLayout layout = new AdapterLinearLayout(RuntimeEnvironment.getApplication());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setSpace(12);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("书架", "书城")));
        layout.setAdapter(adapter);
        assertEquals(2, layout.getChildCount());
        assertEquals(12, ((LinearLayout.LayoutParams) layout.getChildAt(1).getLayoutParams()).leftMargin);

        final int[] clicked = {-1};
        layout.setOnItemClickListener((parent, view, position) -> clicked[0] = position);
        layout.getChildAt(1).performClick();
        assertEquals(1, clicked[0]);

        layout.setSelectedPosition(1);
        assertTrue(layout.getChildAt(1).isSelected());

        adapter.add("分类");
        assertEquals(3, layout.getChildCount());
        assertEquals("分类", ((TextView) layout.getChildAt(2)).getText().toString());
    }
}
