/*
 * Demo screen for the shared view-pager base activity: it picks the hovering tab mode, the tab
 * effect and a 20dp indicator width, then supplies three tabs that each show their own title as
 * large centred text.
 */
package com.norveza.debug;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.app.PreloadableContentFragment;
import com.norveza.app.ViewPagerBaseActivity;
import com.norveza.app.ViewPagerBaseState;
import com.norveza.app.ViewPagerBaseState.ViewPagerInfo;

import java.util.ArrayList;
import java.util.List;

public class DemoViewPagerActivity extends ViewPagerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These setters run before super.onCreate, so whatever setup the base class does there
        // already sees these values.
        setPagerTabMode(ViewPagerBaseState.PagerTabMode.HOVER);
        setPagerTabMagicEffect(true);
        setPageIndicatorWidth(DisplayUtils.dip2px(this, 20f));

        super.onCreate(savedInstanceState);
    }

    @Override
    public List<ViewPagerInfo> getViewPagerInfos() {
        // List order is tab order; each tab's title and displayed text are the same string.
        List<ViewPagerInfo> infoList = new ArrayList<ViewPagerInfo>();
        ViewPagerInfo info0 = new ViewPagerInfo("推荐", new TextTabContent("推荐"));
        ViewPagerInfo info1 = new ViewPagerInfo("男生", new TextTabContent("男生"));
        ViewPagerInfo info2 = new ViewPagerInfo("女生", new TextTabContent("女生"));

        infoList.add(info0);
        infoList.add(info1);
        infoList.add(info2);

        return infoList;
    }

    /**
     * 测试Tab页面.
     */
    public static class TextTabContent extends PreloadableContentFragment {
        private final String text;

        public TextTabContent(final String text) {
            this.text = text;
        }

        @Override
        protected View onCreateContentView(final LayoutInflater inflater, final ViewGroup container,
                                           final Bundle bundle) {
            // Builds the page in code with no layout file: one TextView centred in its area, size
            // 40 in scaled pixels since setTextSize(float) uses sp.
            TextView textView = new TextView(getContext());
            textView.setText(text);
            textView.setTextSize(40);
            textView.setGravity(Gravity.CENTER);

            return textView;
        }
    }
}
