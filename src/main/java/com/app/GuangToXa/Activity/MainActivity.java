/*
 * Hosts the main screen, where a bottom navigation bar switches between fragments kept in
 * mFragments, starting with the search fragment. On a fresh start it also requests the
 * magnet-search engine configuration and stores the raw text in the static dataJson, which
 * SearchResultFm.jsJson later parses. A background thread fetches an app info document, compares
 * its version number with the installed one, and posts update and notice dialogs to the main
 * thread. If the activity is recreated from saved state, it relaunches the app and kills its own
 * process instead of rebuilding the fragments.
 */
package com.app.GuangToXa.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.GuangToXa.BottomNavigationViewHelper;
import com.app.GuangToXa.Fm.ChannelFm;
import com.app.GuangToXa.Fm.Search;
import com.app.GuangToXa.R;
import com.app.GuangToXa.T;
import com.app.GuangToXa.dialog.MyDialog;
import com.app.GuangToXa.test;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private static final String TAB_INDEX_2 = "2";
    private static final String TAB_INDEX_3 = "3";
    private static final String TAB_INDEX_4 = "4";
    private static final String HOME_FRAGMENT_KEY = "a";

    /**
     * Position in mFragments of the fragment now shown. It starts at 0 because onCreate adds the
     * search fragment first.
     */
    private int mCurrentIndex = 0;
    /**
     * Fragments the navigation can switch to, filled in onCreate in a fixed order. The listener
     * only ever reaches indexes 0 and 1.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();
    private Fragment fragment5;
    private Fragment fragment4;
    private Fragment fragment3;
    private Fragment fragment2;
    private Fragment fragment1;

    /**
     * Raw JSON text of the engine configuration, set by jxBtJsonData from the network or the
     * cache. It stays null until that happens, and SearchResultFm.jsJson reads it as an array
     * indexed by engine.
     */
    public static String dataJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only a fresh start builds the UI. A restore takes the else branch, which restarts the
        // whole app.
        if (savedInstanceState == null) {
            BottomNavigationView navigationView = findViewById(R.id.nav_view);
            BottomNavigationViewHelper.disableShiftMode(navigationView);
            navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                    // Any item other than tab_list maps to index 0, the search fragment, so only
                    // two of the four fragments are ever shown.
                    int index = 0;
                    if (item.getItemId() == R.id.tab_list) {
                        index = 1;
                    }

                    // Reselecting the current tab does nothing. Otherwise fragments are hidden and
                    // shown rather than replaced, so each keeps its view. For example, the first
                    // tap on tab_list adds ChannelFm to the container and hides Search; tapping
                    // back then hides ChannelFm and shows Search.
                    if (mCurrentIndex != index) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        Fragment to = mFragments.get(index);
                        Fragment from = mFragments.get(mCurrentIndex);
                        if (to.isAdded()) {
                            transaction.hide(from).show(to);
                        } else {
                            transaction.add(R.id.layout_content, to).hide(from);
                        }
                        // Allowing state loss lets the switch commit even after the activity state
                        // has been saved.
                        transaction.commitAllowingStateLoss();
                        mCurrentIndex = index;
                    }
                    return true;
                }
            });

            // Order matters because the listener selects by position: Search must sit at 0 and
            // ChannelFm at 1.
            mFragments.add(new Search());
            mFragments.add(new ChannelFm());
            mFragments.add(new test());
            mFragments.add(new test());
            // Only the first fragment is attached now. The others are added the first time the
            // listener selects them.
            getSupportFragmentManager().beginTransaction().add(R.id.layout_content, mFragments.get(0)).commitAllowingStateLoss();
            // Starts the asynchronous engine configuration request. The UI does not wait for it.
            getBtJsonData();
            // T.httpget returns the body directly, so the version check runs on its own thread,
            // and every UI action it triggers is posted to the main looper.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String http_get = T.httpget(MainActivity.this, "http://203.0.113.1/gtx/gtxappinfo.json");
                    // An empty body counts as a failed check: the browser is opened on the
                    // download page and this activity finishes.
                    if (http_get.equals("")) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                T.t(MainActivity.this, "解析更新文件出错 已为你跳转到最新最新版本下载地址");
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://downloads.example/latest"));
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        // Installed version from T.getVersionInfo, compared as an int with the
                        // document's v field.
                        int v = T.getVersionInfo(MainActivity.this);
                        try {
                            // The document must hold v, tz, url and nr. Malformed JSON or a
                            // missing key throws and lands in the catch below.
                            JSONObject json = new JSONObject(http_get);
                            int v2 = json.getInt("v");
                            String tz = json.getString("tz");
                            String url = json.getString("url");
                            String nr = json.getString("nr");
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Equal versions show no update dialog. Any difference, older
                                    // or newer, builds one offering url, and both of its buttons
                                    // end the activity. A second MyDialog carrying tz is created
                                    // in either case, so a mismatch creates both.
                                    if (v == v2) {

                                    } else {
                                        new MyDialog(MainActivity.this, "检测到更新\n" + nr, "使用浏览器下载", "退出", new MyDialog.OnDialogListener() {
                                            @Override
                                            public void onOk() {
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(url));
                                                startActivity(intent);
                                                finish();
                                            }

                                            @Override
                                            public void onNo() {
                                                finish();
                                            }
                                        });
                                    }
                                    new MyDialog(MainActivity.this, tz, "知道了", "明白", new MyDialog.OnDialogListener() {
                                        @Override
                                        public void onOk() {

                                        }

                                        @Override
                                        public void onNo() {

                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            // A parse error opens the download page, but unlike the empty-body
                            // case this activity is not finished.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    T.t(MainActivity.this, "解析更新文件出错");
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://downloads.example/latest"));
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }).start();
        } else {
            // On a restored instance, the app's launch intent is started with CLEAR_TOP and the
            // current process is killed, so the next start always runs the fresh branch above.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Requests the engine configuration through OkGo, tagged with this activity and cached under
     * its URL. REQUEST_FAILED_READ_CACHE tries the network first and falls back to the stored copy
     * through onCacheSuccess, so both paths feed jxBtJsonData, while onError only shows a toast.
     */
    private void getBtJsonData() {
        String url1 = "http://203.0.113.1/gtx/gtxandroid.json";
        OkGo.<String>get(url1).tag(this)
                .cacheKey(url1)
                .headers("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko)" + " Chrome/97.0.4692.71 Safari/537.36 Edg/97.0.1072.62")
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)//缓存策略 先请求网络
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        jxBtJsonData(response.body());
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        jxBtJsonData(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        T.t(MainActivity.this, "获取磁力搜索配置文件失败");
                    }
                });
    }

    /**
     * Stores a non-empty body without parsing it, so its validity is only tested later in
     * SearchResultFm. An empty body leaves any earlier value in dataJson.
     */
    private void jxBtJsonData(String body) {
        try {
            if (body.equals("")) {
                T.t(MainActivity.this, "获取磁力搜索配置文件为空");
            } else {
                MainActivity.dataJson = body;
            }
        } catch (Exception e) {
            T.t(MainActivity.this, "解析磁力搜索配置文件异常");
        }
    }
}
