/*
 * Shows magnet search results for one query on one engine, chosen by the engineIndex argument.
 * jsJson reads that engine's entry from MainActivity.dataJson to get a base url, format strings
 * for each ordering, a regex, and the capture-group numbers for name, info and hash. Each request
 * URL is the base url plus the active format string filled with the query and page number.
 * Responses are matched with the regex, cleaned, and filtered by size, then appended as rows whose
 * buttons build a magnet link from the hash.
 */
package com.app.GuangToXa.Fm;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.app.GuangToXa.Activity.MainActivity;
import com.app.GuangToXa.Entity.Data;
import com.app.GuangToXa.R;
import com.app.GuangToXa.T;
import com.app.GuangToXa.adapter.RvAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultFm extends ListFm {
    /**
     * Current result page, counting from 1. It goes up before a load-more request and steps back
     * when that request fails.
     */
    private int page = 1;
    /**
     * Apart from name, all of these come from jsJson. moren, size, hot and time are format strings
     * filled with the query name and then the page; an empty size, hot or time means the engine
     * lacks that ordering.
     */
    private String name, url = "", regex, moren, hot, time, size;
    /**
     * Active format string. jsJson sets it to moren, and mCheckedChanged switches it between
     * orderings.
     */
    private String urltype = "search";
    /**
     * Capture-group numbers as text: element 0 is the name group, 1 the info group, 2 the hash
     * group.
     */
    private String[] infos;
    private RefreshLayout refreshlayout;
    private RvAdapter mAdapter;
    private List<Data> mList;

    @Override
    public void getData(final RefreshLayout refreshlayout, final int isLoadMore, final RvAdapter mAdapter, final List<Data> mList) {
        this.refreshlayout = refreshlayout;
        this.mAdapter = mAdapter;
        this.mList = mList;
        // isLoadMore 1 fetches the next page and appends it; any other value restarts at page 1.
        // For example, a load-more while on page 2 formats and requests page 3.
        if (isLoadMore == 1) {
            page = page + 1;
            String url2 = String.format(urltype, name, page);
            e("url2==>" + url2);
            okGetHtml(url + url2, mAdapter, mList);
        } else {
            shuaXinData(mList.size(), mAdapter, mList);
        }
    }

    /**
     * Clears shown rows only when there are some, then requests page 1. getWebData then does a
     * full notify because page is 1.
     */
    private void shuaXinData(int size, final RvAdapter mAdapter, final List<Data> mList) {
        if (size > 0) {
            mList.removeAll(mList);
            mAdapter.notifyDataSetChanged();
        }
        page = 1;
        String url2 = String.format(urltype, name, page);
        e("url2==>" + url2);
        okGetHtml(url + url2, mAdapter, mList);
    }

    @Override
    public String getName() {
        // Both getters read the Bundle built by Instance.
        return getArguments().getString("name");
    }

    @Override
    public int getEngineIndex() {
        return getArguments().getInt("engineIndex");
    }

    @Override
    public void monItemClick(List<Data> mList, int position) {
        // A tap only shows a toast with the name; the row's buttons act on the result.
        t(mList.get(position).name);
    }

    /**
     * Each button prefixes the stored hash with the btih magnet scheme and passes the link to
     * getxf, get115 or fz.
     */
    @Override
    public void monButtonClick(View view, List<Data> mList, int position) {
        switch (view.getId()) {
            case R.id.item3_xl:
                getxf(getActivity(), "magnet:?xt=urn:btih:" + mList.get(position).url);
                break;
            case R.id.item3_115:
                get115(getActivity(), "magnet:?xt=urn:btih:" + mList.get(position).url);
                break;
            case R.id.item3_fz:
                fz("magnet:?xt=urn:btih:" + mList.get(position).url);
                break;
        }
    }

    /**
     * A new ordering resets to page 1 and calls autoRefresh, so the list reloads with the new
     * format. An ordering whose string is empty falls back to moren with a toast; for example, an
     * engine with an empty hot requests its default order.
     */
    @Override
    public void mCheckedChanged(int checkedId) {
        page = 1;
        switch (checkedId) {
            case R.id.rb_mr:
                urltype = moren;
                break;
            case R.id.rb_dx:
                if (!size.equals("")) {
                    urltype = size;
                } else {
                    t("没有大小分类 已为你切换到默认");
                    urltype = moren;
                }
                break;
            case R.id.rb_zr:
                if (!hot.equals("")) {
                    urltype = hot;
                } else {
                    t("没有最热分类 已为你切换到默认");
                    urltype = moren;
                }
                break;
            case R.id.rb_zx:
                if (!time.equals("")) {
                    urltype = time;
                } else {
                    t("没有最新分类 已为你切换到默认");
                    urltype = moren;
                }
                break;
        }
        // Stored by getData, so it is only set once a load has started.
        refreshlayout.autoRefresh();
    }

    @Override
    public void setSearchName(String name) {
        this.name = name;
    }

    @Override
    public int getRadioGroupVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int injectContentViewId() {
        //返回Fragment的布局文件id
        return 0;
    }

    /**
     * Stores the query and engine index in the arguments, which Android keeps across fragment
     * recreation, for getName and getEngineIndex.
     */
    public static SearchResultFm Instance(String name, int engineIndex) {
        SearchResultFm f = new SearchResultFm();
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putInt("engineIndex", engineIndex);
        f.setArguments(b);
        return f;
    }

    /**
     * Tagged with the activity and cached under the full URL. The network is tried first, and the
     * cached copy is used when it fails.
     */
    private void okGetHtml(String url, final RvAdapter mAdapter, final List<Data> mList) {
        OkGo.<String>get(url).tag(getActivity())
                .cacheKey(url)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)//缓存策略 先请求网络
                .headers("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.110 Safari/537.36")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        getWebData(response);
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        getWebData(response);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Undoes a load-more's page increment. Math.max keeps the page at 1 or
                        // more, so a failed first page stays 1.
                        page = Math.max(1, page - 1);
                        refreshlayout.finishRefresh();
                        refreshlayout.finishLoadMore();
                    }
                });
    }

    /**
     * size is the row count before appending, so a load-more can report only the new range. For
     * example, with 20 rows and 15 new matches it reports 15 inserts starting at 20.
     */
    private void getWebData(Response<String> response) {
        int size = mList.size();
        refreshlayout.finishRefresh();
        refreshlayout.finishLoadMore();
        Matcher matcher = z(response.body(), regex);
        // Each match is one result; infos says which capture group holds the hash, the name and
        // the info.
        while (matcher.find()) {

            String magnet = matcher.group(Integer.valueOf(infos[2]));
            magnet = magnet.trim();

            String name = matcher.group(Integer.valueOf(infos[0]));
            // Strips tags, non-breaking-space entities and a protected-email placeholder from the
            // name.
            name = name.replaceAll("<[\\s\\S]*?>", "");
            name = name.replaceAll("&nbsp;", " ");
            name = name.replaceAll("\\[email&#160;protected\\]", "");
            name = name.trim();

            String info = matcher.group(Integer.valueOf(infos[1]));
            // Reduces info to compact text by removing tags, entities, spaces and tabs and turning
            // full-width colons into ASCII ones, so the label checks below see one form.
            info = info.replaceAll("<[\\s\\S]*?>", "");
            info = info.replaceAll("&nbsp;", "");
            info = info.replaceAll(" ", "");
            info = info.replaceAll("：", ":");
            info = info.replaceAll("\\t", "");
            info = info.trim();
            Log.e("aaa", "info==>" + info);

            // T.zjstring receives the info, the size label and MB. A non-empty result is stripped
            // of colons, parsed, and truncated to an int, and any row under 300 is skipped: a
            // result of ":250.5" gives 250 and drops the row.
            if (info.indexOf("文档大小") != -1 || info.indexOf("文件大小") != -1) {
                String zjstring = T.zjstring(info, "大小", "MB");
                if (!zjstring.equals("")) {
                    int i = Double.valueOf(zjstring.replaceAll(":", "").trim().replaceAll("：", "").trim()).intValue();
                    if (i < 300) {
                        continue;
                    }
                }
            }

            // This broader label test also covers rows already checked above, and those rows get
            // the same result again.
            if (info.indexOf("大小") != -1) {
                String zjstring = T.zjstring(info, "大小", "MB");
                if (!zjstring.equals("")) {
                    int i = Double.valueOf(zjstring.replaceAll(":", "").trim().replaceAll("：", "").trim()).intValue();
                    if (i < 300) {
                        continue;
                    }
                }
            }
            mList.add(new Data(name, magnet, info, 1, 3));
        }
        // The first page gets a full notify because the list was cleared; later pages notify only
        // the appended range.
        if (page == 1) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.notifyItemRangeInserted(size, mList.size() - size);
        }
    }

    /**
     * Loads this engine's settings from element getEngineIndex of the dataJson array. Any parsing
     * error is swallowed, and fields not yet assigned keep their earlier values.
     */
    @Override
    public void jsJson() {
        try {
            JSONObject data = new JSONArray(MainActivity.dataJson).getJSONObject(getEngineIndex());
            url = data.getString("url");
            // The default ordering becomes the active format right away.
            urltype = moren = data.getString("moren");
            time = data.getString("time");
            hot = data.getString("hot");
            size = data.getString("size");
            regex = data.getString("regex");
            // A comma-separated list of group numbers in name, info, hash order. For example,
            // "1,3,2" takes the name from group 1, the info from group 3 and the hash from group
            // 2.
            infos = data.getString("info").split(",");
        } catch (Exception e) {

        }
    }

}
