package com.norveza.launch;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens within three touches of the start, on a phone of 360 by 740 dp, drawn with native graphics: after each
 * touch, every control and text that the shown window holds has a size, lies on the screen (or in a list, pager or
 * scroll view that brings it there) and takes a finger's touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkJobTest {

    @Test
    public void everyControlNearTheStartIsReached() {
        Launcher launcher = new Launcher();
        List<String> faults = new ArrayList<>();
        launcher.run(null, "");
        check(launcher, "start", faults);
        for (String step : new String[] {"click:同意", "allow", "allow", "until:以后再说", "click:以后再说",
                "click:书架", "back", "click:分类", "click:我的", "click:设置", "click:账号与安全", "back", "back", "click:书城",
                "click:更多"}) {
            launcher.step(step);
            check(launcher, step, faults);
        }
        assertEquals("", String.join("\n", faults));
    }

    private static void check(Launcher launcher, String step, List<String> faults) {
        View root = launcher.window();
        if (root != null) {
            check(root, root, false, step, faults);
        }
    }

    private static void check(View view, View root, boolean scrolled, String step, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean text = view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0;
        if (view.isClickable() || text) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            String fault = null;
            Rect shown = new Rect();
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                fault = "is 0 px";
            } else if (!scrolled && (at[0] < -1 || at[1] < -1 || at[0] + view.getWidth() > root.getWidth() + 1
                    || at[1] + view.getHeight() > root.getHeight() + 1)) {
                fault = "is off the screen";
            } else if (view.isClickable() && view.getGlobalVisibleRect(shown)
                    && shown.contains(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2)) {
                View taker = Launcher.hit(root, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
                if (!Launcher.reaches(taker, view)) {
                    fault = "gives its touch to " + (taker == null ? "no view" : Launcher.name(taker));
                }
            }
            if (fault != null) {
                faults.add(step + ": " + Launcher.name(view) + (text ? " '" + ((TextView) view).getText() + "'" : "")
                        + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() + " " + fault);
            }
        }
        if (view instanceof ViewGroup) {
            boolean scrolls = scrolled || view instanceof ScrollView || view instanceof HorizontalScrollView
                    || view instanceof AbsListView || view instanceof RecyclerView || view instanceof ViewPager;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(((ViewGroup) view).getChildAt(i), root, scrolls, step, faults);
            }
        }
    }
}
