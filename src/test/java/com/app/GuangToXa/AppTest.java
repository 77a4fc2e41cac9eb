/*
 * Robolectric tests that drive MainActivity, the search and channel tabs and FmActivity against a
 * local HTTP server. serve starts one server for the whole run and routes plain-HTTP traffic to it
 * through the http.proxy properties, then before each test refills pages, the map from request
 * path to response body, and clears MainActivity.dataJson. The helpers start activities, pump the
 * main looper with real sleeps so background fetches finish, and read visible text from views,
 * dialogs and toasts.
 */
package com.app.GuangToXa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.GuangToXa.Activity.*;
import com.app.GuangToXa.Fm.*;
import com.app.GuangToXa.Fm.GuoDong.GuoDongConf;
import com.app.GuangToXa.Fm.ShiLiu.HomeConf;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * BIG is the expected text of the Big Movie result row as texts() joins it: cleaned name, size
     * without spaces, then the three button labels; DOWNLOAD is the page the app opens when update
     * info fails.
     */
    static final String INFO = "/gtx/gtxappinfo.json", ENGINES = "/gtx/gtxandroid.json", CHANNELS = "/gtx/ChannelList.json", BIG = "Big Movie|大小:1024MB|迅雷|115|复制|", DOWNLOAD = "https://downloads.example/latest";
    /**
     * Path plus query mapped to response body, refilled before each test.
     */
    static final Map<String, String> pages = new HashMap<>();
    static HttpServer server;

    @Before
    public void serve() throws IOException {
        if (server == null) {
            // Port 0 lets the OS choose a free port; the static field keeps one server for every
            // test in the run.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // Proxied requests carry the absolute URL, so stripping the host leaves the path
                // and query used as keys, e.g. "/s?q=k&p=1".
                String key = exchange.getRequestURI().toString().replace("http://203.0.113.1", "");
                // Every .png request gets the same icon file, read relative to the working
                // directory.
                byte[] body = key.endsWith(".png") ? Files.readAllBytes(Path.of("stubs/server/icon/1.png")) : pages.getOrDefault(key, "").getBytes("UTF-8");
                // A key present with an empty body answers 200 with no body (length -1), which the
                // app treats as an empty config; an absent key gives 404, which it treats as a
                // failed fetch.
                exchange.sendResponseHeaders(body.length > 0 || pages.containsKey(key) ? 200 : 404, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        }
        pages.clear();
        // With v at 10 only the notice shows; the update test raises it to 11 to trigger the
        // update offer.
        pages.put(INFO, "{'v':10,'tz':'公告','url':'http://new/','nr':'新版'}");
        // %%s and %%d come out of String.format as %s and %d for the app's own formatting; engine
        // A gets a size pattern and B an empty one, and both have an empty hot pattern.
        String engine = "{'name':'%s','url':'http://203.0.113.1/s','moren':'?q=%%s&p=%%d','size':'%s','hot':'','time':'?t','regex':'<i>(.*?)[|](.*?)[|](.*?)</i>','info':'1,2,3'}";
        pages.put(ENGINES, "[" + String.format(engine, "A", "?q=%s&p=%d&s=size") + "," + String.format(engine, "B", "") + "]");
        // Page 1 for "k": the first row carries tags and &nbsp; that the tests expect cleaned to
        // "Big Movie", and the 100 MB row is expected to be dropped.
        pages.put("/s?q=k&p=1", "<i><b>Big</b>&nbsp;Movie|大小：1024 MB|AAA</i><i>Small|大小：100 MB|BBB</i>");
        pages.put("/s?q=k&p=2", "<i>Next|大小：500 MB|CCC</i>");
        pages.put("/s?q=k&p=1&s=size", "<i>Huge|大小：9000 MB|DDD</i>");
        pages.put("/s?q=none&p=1", "<p>none</p>");
        // %1$s reuses the id, so channel 1 gets icon /1.png, url u1 and videopath v1.
        String channel = "{'id':%s,'name':'%s','icon':'http://203.0.113.1/%1$s.png','class':'%s','url':'u%1$s','videopath':'v%1$s'}";
        // Channel 8's class x.None does not exist, which drives FmActivity's failure path.
        pages.put(CHANNELS, "{'data':[" + String.format(channel, 1, "石榴", "com.app.GuangToXa.test") + "," + String.format(channel, 8, "果冻", "x.None") + "]}");
        MainActivity.dataJson = null;
    }

    /**
     * Alternates 50 ms real sleeps, letting HTTP and icon threads run, with 200 ms of
     * paused-looper time to run what they posted; 30 rounds take about 1.5 s of wall time.
     */
    static void settle() {
        for (int i = 0; i < 30; i++) {
            LockSupport.parkNanos(50_000_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        settle();
        return activity;
    }

    /**
     * Depth-first join of every TextView's text, each followed by "|"; a view that is not visible
     * drops its whole subtree. Buttons count as TextViews, which is why button labels appear in
     * row text.
     */
    static String texts(View view) {
        String texts = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return view.getVisibility() == View.VISIBLE ? texts : "";
    }

    /**
     * Message text of every dialog shown so far in the test, in show order, across all activities
     * started.
     */
    static String dialogs() {
        String texts = "";
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            texts += texts(dialog.findViewById(android.R.id.message));
        }
        return texts;
    }

    /**
     * The dialog index counts all dialogs shown in the test, not only the current activity's.
     */
    static void answer(int dialog, int button) {
        ((AlertDialog) ShadowDialog.getShownDialogs().get(dialog)).getButton(button).performClick();
        settle();
    }

    /**
     * Pops the next started intent, so each call consumes one, and returns its data URI.
     */
    static String opened(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static RecyclerView list(Fragment fragment) {
        return fragment.requireView().findViewById(R.id.recycler_view);
    }

    static String rows(Fragment fragment) {
        return texts(list(fragment));
    }

    /**
     * Returns engine A's tab, the first item of the new adapter.
     */
    static Fragment search(MainActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(keyword);
        activity.findViewById(R.id.bt_search).performClick();
        settle();
        return ((FragmentStatePagerAdapter) ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter()).getItem(0);
    }

    /**
     * Index 1 for the list tab and 0 otherwise, following the order of the fragments in the
     * activity's fragment manager.
     */
    static Fragment tab(MainActivity activity, int id) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(id);
        settle();
        return activity.getSupportFragmentManager().getFragments().get(id == R.id.tab_list ? 1 : 0);
    }

    static void tap(View view, int id) {
        view.findViewById(id).performClick();
        settle();
    }

    @Test
    public void startLoadsSearchConfigOrToastsShowsSearchTabThenSwitchesTabs() {
        // With no engine file the server answers 404, giving the failure toast; an empty 200 body
        // gives the empty toast and leaves dataJson null.
        String engines = pages.remove(ENGINES);
        start();
        assertEquals("获取磁力搜索配置文件失败", toast());
        pages.put(ENGINES, "");
        start();
        assertEquals("获取磁力搜索配置文件为空", toast());
        assertNull(MainActivity.dataJson);
        pages.put(ENGINES, engines);
        MainActivity activity = start();
        assertEquals(engines, MainActivity.dataJson);
        // The second selection returns the same Search instance, so tabs are hidden and shown
        // rather than replaced.
        Fragment search = tab(activity, R.id.tab_search), channels = tab(activity, R.id.tab_list);
        assertTrue(channels instanceof ChannelFm && channels.isVisible() && search.isHidden());
        assertSame(search, tab(activity, R.id.tab_search));
        assertTrue(search instanceof Search && search.isVisible() && channels.isHidden());
    }

    @Test
    public void updateCheckShowsNoticeOffersNewVersionOrOpensDownloadPage() {
        start();
        assertEquals("公告|", dialogs());
        pages.put(INFO, pages.get(INFO).replace("10", "11"));
        MainActivity activity = start();
        // Three dialogs by now: the first run's notice, then the second run's update offer and its
        // notice, so index 1 is the offer.
        assertEquals("公告|检测到更新\n新版|公告|", dialogs());
        answer(1, DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://new/", opened(activity));
        assertTrue(activity.isFinishing());
        activity = start();
        // The third run adds its offer at index 3 and its notice at 4; declining finishes without
        // starting anything.
        answer(3, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing() && shadowOf(activity).getNextStartedActivity() == null);
        pages.remove(INFO);
        activity = start();
        // A 404 and an unparsable body both open DOWNLOAD, but only the 404 finishes the activity;
        // neither shows a dialog, so the count stays at five.
        assertEquals("解析更新文件出错 已为你跳转到最新最新版本下载地址", toast());
        assertEquals(DOWNLOAD, opened(activity));
        assertTrue(activity.isFinishing());
        pages.put(INFO, "<html>");
        activity = start();
        assertEquals("解析更新文件出错", toast());
        assertEquals(DOWNLOAD, opened(activity));
        assertTrue(!activity.isFinishing() && ShadowDialog.getShownDialogs().size() == 5);
    }

    @Test
    public void searchListsEachEnginesRowsOver300MB() {
        MainActivity activity = start();
        // Only Big Movie survives page 1 for "k", and the tab strip lists both engines.
        assertEquals(BIG, rows(search(activity, "k")));
        assertEquals("A|B|", texts(activity.findViewById(R.id.tab_layout)));
        assertEquals("", rows(search(activity, "none")));
    }

    @Test
    public void pullingUpAppendsTheNextPage() {
        Fragment page = search(start(), "k");
        List<Integer> inserted = new ArrayList<>();
        list(page).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.addAll(List.of(start, count));
            }
        });
        ((RefreshLayout) page.requireView().findViewById(R.id.refresh_layout)).autoLoadMore();
        settle();
        assertEquals(BIG + "Next|大小:500MB|迅雷|115|复制|", rows(page));
        assertEquals(List.of(1, 1), inserted);
    }

    @Test
    public void sortAsksPageOneWithTheEnginesPatternOrTheDefault() {
        Fragment page = search(start(), "k");
        // Size sort uses engine A's pattern on page 1; hot has no pattern, so the default query
        // runs after a toast; the time pattern "?t" requests a path with no page, which gets a 404
        // and no rows.
        tap(page.requireView(), R.id.rb_dx);
        assertEquals("Huge|大小:9000MB|迅雷|115|复制|", rows(page));
        tap(page.requireView(), R.id.rb_zr);
        assertEquals("没有最热分类 已为你切换到默认", toast());
        assertEquals(BIG, rows(page));
        tap(page.requireView(), R.id.rb_zx);
        assertEquals("", rows(page));
    }

    @Test
    public void rowActionsHandOnTheMagnetLink() {
        MainActivity activity = start();
        View row = list(search(activity, "k")).getChildAt(0);
        row.performClick();
        assertEquals("Big Movie", toast());
        tap(row, R.id.item3_115);
        assertEquals("com.ylmf.androidclient", shadowOf(activity).peekNextStartedActivity().getPackage());
        // The link is magnet:?xt=urn:btih: followed by the row's third regex group, AAA.
        assertEquals("magnet:?xt=urn:btih:AAA", opened(activity));
        tap(row, R.id.item3_fz);
        assertEquals("magnet:?xt=urn:btih:AAA", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        // With checkActivities on, startActivity throws when no activity matches, so the item3_xl
        // button reaches its not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(row, R.id.item3_xl);
        assertEquals("没有安装迅雷", toast());
    }

    @Test
    public void channelTabListsChannelsFillsTheirConfigsOrToasts() {
        String list = pages.remove(CHANNELS);
        tab(start(), R.id.tab_list);
        assertEquals("获取配置文件失败", toast());
        pages.put(CHANNELS, "");
        // An empty body yields no rows plus the empty toast; a 404 earlier yields the failure
        // toast.
        assertEquals("", rows(tab(start(), R.id.tab_list)));
        assertEquals("获取配置文件为空", toast());
        pages.put(CHANNELS, list);
        Fragment channels = tab(start(), R.id.tab_list);
        assertEquals("石榴|果冻|", rows(channels));
        assertEquals("u1 v1 u8 v8", HomeConf.url + " " + HomeConf.videoPath + " " + GuoDongConf.url + " " + GuoDongConf.videoPath);
        // The icon thread has finished within settle, so the first row's image is set.
        assertNotNull(((ImageView) list(channels).findViewById(R.id.item5_icon)).getDrawable());
        // A later refresh with an empty config clears the rows.
        pages.put(CHANNELS, "");
        ((RefreshLayout) channels.requireView().findViewById(R.id.refresh_layout)).autoRefresh();
        settle();
        assertEquals("", rows(channels));
    }

    @Test
    public void tappingChannelOpensItsClassInFmActivity() {
        MainActivity activity = start();
        RecyclerView channels = list(tab(activity, R.id.tab_list));
        // Row 0's class test opens in fm_content; row 1's x.None makes FmActivity toast and finish
        // with no fragment.
        for (int i = 0; i < 2; i++) {
            channels.getChildAt(i).performClick();
            FmActivity opened = Robolectric.buildActivity(FmActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            Fragment shown = opened.getSupportFragmentManager().findFragmentById(R.id.fm_content);
            assertTrue(i == 0 ? shown instanceof test : shown == null && opened.isFinishing());
        }
        assertEquals("无法打开频道 x.None", toast());
    }
}
