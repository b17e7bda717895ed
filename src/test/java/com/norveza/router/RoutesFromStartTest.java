package com.norveza.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norveza.common.CommonParams;
import com.norveza.launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

/**
 * App URLs, resolved by the manifest and the app's router (RouteRegistry) after a first start, open their
 * screens; an unknown page and a page whose address no activity declares leave the current screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutesFromStartTest {

    private final Launcher launcher = new Launcher();

    private String open(String page, String biz) throws Exception {
        return launcher.step("url:" + SchemeConfig.pageUrlPrefix + page
                + (biz == null ? "" : "?biz=" + URLEncoder.encode(biz, "UTF-8")));
    }

    @Test
    public void eachRouteOpensItsScreen() throws Exception {
        launcher.run(null, "click:同意;allow;allow;click:以后再说");
        String[][] routes = {
                {"search", null, "search.SearchActivity"},
                {"setting", null, "user.settings.SettingsActivity"},
                {"readhistory", null, "bookshelf.readhistory.ReadHistoryActivity"},
                {"vip", null, "member.home.MemberHomeActivity"},
                {"booksubpage", null, "bookstore.BookStoreSubTabActivity"},
                {"categoryranklist", null, "category.CategoryTabActivity"},
                {"categorysubpage", null, "category.HomeCategoryTabActivity"},
                {"readpreference", null, "user.preference.ReadingPreferenceActivity"},
                {"webpage", "{\"url\":\"about:blank\"}", "browser.BrowserActivity"},
                {"patchupdate", "{\"from\":\"devtools\"}", "hotfix.HotFixDebugActivity"},
                {"dynamicinfo", null, "dynamic.DynamicDebugActivity"},
                {"personalrecom", null, "preference.PersonalizedRecomActivity"},
                {"bindphone", null, "user.bind.PhoneBindActivity"}};
        for (String[] route : routes) {
            String screen = open(route[0], route[1]);
            assertTrue(route[0] + ": " + screen, screen.startsWith("[com.norveza." + route[2] + "]"));
            launcher.step("back");
        }
        String home = open("personalcenter", null);
        assertTrue(home, home.startsWith("[com.norveza.home.MainActivity]") && home.contains("我的金币"));
        // no activity declares the developer page's address; an unknown page goes to the fallback
        assertTrue(open("developer", null).startsWith("[com.norveza.home.MainActivity]"));
        assertTrue(open("nosuchpage", null).startsWith("[com.norveza.home.MainActivity]"));
        // a page that needs a later version than the app's 2.0.4.15 goes to the fallback too
        assertTrue(open("search?min_version=10.0", null).startsWith("[com.norveza.home.MainActivity]"));
    }

    @Test
    public void linkFromGoesOutAsOneValue() throws Exception {
        launcher.run(null, "click:同意;allow;allow;click:以后再说");
        String from = URLEncoder.encode("news&sports", "UTF-8");
        assertTrue(open("search?from=" + from, null).startsWith("[com.norveza.search.SearchActivity]"));
        // the link's from is sent in the public parameters whole, as one parameter
        assertEquals(from, CommonParams.getExtraParams().get("from"));
    }
}
