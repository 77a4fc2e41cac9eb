/*
 * Lists video channels read from a remote JSON document and opens FmActivity for the one tapped.
 * Each refresh clears the shared list, requests the document network-first with a cache fallback,
 * and parses its data array. Every entry becomes a row and also writes its url and videopath into
 * one of eight static configuration classes, chosen by its id. getData keeps the refresh layout,
 * adapter and list in fields, so it must run before the async callbacks and item clicks can use
 * them.
 */
package com.app.GuangToXa.Fm;

import android.content.Intent;
import android.view.View;

import com.app.GuangToXa.Activity.FmActivity;
import com.app.GuangToXa.Entity.Data;
import com.app.GuangToXa.Fm.CaoMei.CaoMeiConf;
import com.app.GuangToXa.Fm.GuoDong.GuoDongConf;
import com.app.GuangToXa.Fm.LaJiao.LaJiaoConf;
import com.app.GuangToXa.Fm.NanGua.NanGuaConf;
import com.app.GuangToXa.Fm.ShiLiu.HomeConf;
import com.app.GuangToXa.Fm.ShiLiu2.ShiLiu2Conf;
import com.app.GuangToXa.Fm.XiLan.XiLanConf;
import com.app.GuangToXa.Fm.YangTao.YangTaoConf;
import com.app.GuangToXa.T;
import com.app.GuangToXa.adapter.RvAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelFm extends ListFm {

    @Override
    public int injectContentViewId() {
        return 0;
    }

    @Override
    public void mCheckedChanged(int checkedId) {

    }

    @Override
    public void monButtonClick(View view, List<Data> mList, int position) {

    }

    @Override
    public void setSearchName(String name) {

    }

    @Override
    public int getEngineIndex() {
        return 0;
    }

    @Override
    public String getName() {
        return null;
    }

    /**
     * Set in getData and used by the request callbacks to stop the refresh and load-more
     * indicators.
     */
    private RefreshLayout mRefreshlayout;
    private RvAdapter mrvAdapter;
    /**
     * The same list the adapter shows. JxJson appends rows to it and monItemClick reads from it.
     */
    private List<Data> myList;

    @Override
    public void getData(final RefreshLayout refreshlayout, final int isLoadMore, final RvAdapter mAdapter, final List<Data> mList) {
        mRefreshlayout = refreshlayout;
        // Paging is switched off, so each refresh reloads the complete channel list in one
        // request.
        mRefreshlayout.setEnableLoadMore(false);
        mrvAdapter = mAdapter;
        myList = mList;
        // Clearing before the request means a failed request leaves the list empty rather than
        // showing old rows.
        mList.removeAll(mList);
        mAdapter.notifyDataSetChanged();
        getChannelJsonData();
    }

    @Override
    public int getRadioGroupVisibility() {
        return View.GONE;

    }

    /**
     * Sends the tapped row's url field to FmActivity as the class extra. JxJson fills that field
     * from the entry's class key, the second Data argument.
     */
    @Override
    public void monItemClick(List<Data> mList, int position) {
        Intent intent = new Intent();
        intent.putExtra("class", myList.get(position).url);
        intent.setClass(getActivity(), FmActivity.class);
        startActivity(intent);
    }

    @Override
    public void jsJson() {

    }

    /**
     * Network first, with the cached copy used when the network fails; both paths go to
     * jxChannelJsonData. onError stops the refresh spinner so it does not keep running.
     */
    private void getChannelJsonData() {
        String url1 = "http://203.0.113.1/gtx/ChannelList.json";
        OkGo.<String>get(url1).tag(this)
                .cacheKey(url1)
                .headers("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko)" + " Chrome/97.0.4692.71 Safari/537.36 Edg/97.0.1072.62")
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)//缓存策略 先请求网络
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        jxChannelJsonData(response.body());
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        jxChannelJsonData(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        mRefreshlayout.finishRefresh();
                        T.t(getActivity(), "获取配置文件失败");
                    }
                });
    }

    /**
     * An empty body only stops both indicators and shows a toast. Any other body goes to JxJson,
     * which catches its own parse errors.
     */
    private void jxChannelJsonData(String body) {
        try {
            if (body.equals("")) {
                T.t(getActivity(), "获取配置文件为空");
                mRefreshlayout.finishRefresh();
                mRefreshlayout.finishLoadMore();
            } else {
                JxJson(body);
            }
        } catch (Exception e) {
            T.t(getActivity(), "解析配置文件异常");
        }
    }

    /**
     * The indicators are stopped before parsing, so a parse failure still ends the refresh.
     */
    private void JxJson(String body) {
        try {
            mRefreshlayout.finishRefresh();
            mRefreshlayout.finishLoadMore();
            // Expects an object with a data array. Each element's row is added as soon as name,
            // icon and class are read, so an element missing url, videopath or id still shows its
            // row before the exception stops the loop.
            JSONArray data = new JSONObject(body).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                String name = item.getString("name");
                String icon = item.getString("icon");
                String xclass = item.getString("class");
                myList.add(new Data(name, xclass, icon, 4, 5));
                String url = item.getString("url");
                String videoPath = item.getString("videopath");
                int id = item.getInt("id");
                // The id picks which static config receives url and videopath: 1 goes to HomeConf,
                // 2 to LaJiaoConf, and so on up to 8 for GuoDongConf. Any other id only adds the
                // row, and a later duplicate id overwrites the earlier values.
                switch (id) {
                    case 1:
                        HomeConf.url = url;
                        HomeConf.videoPath = videoPath;
                        break;
                    case 2:
                        LaJiaoConf.url = url;
                        LaJiaoConf.videoPath = videoPath;
                        break;
                    case 3:
                        ShiLiu2Conf.url = url;
                        ShiLiu2Conf.videoPath = videoPath;
                        break;
                    case 4:
                        XiLanConf.url = url;
                        XiLanConf.videoPath = videoPath;
                        break;
                    case 5:
                        CaoMeiConf.url = url;
                        CaoMeiConf.videoPath = videoPath;
                        break;
                    case 6:
                        NanGuaConf.url = url;
                        NanGuaConf.videoPath = videoPath;
                        break;
                    case 7:
                        YangTaoConf.url = url;
                        YangTaoConf.videoPath = videoPath;
                        break;
                    case 8:
                        GuoDongConf.url = url;
                        GuoDongConf.videoPath = videoPath;
                        break;
                }
            }
            // One full notify after the loop, since getData emptied the list.
            mrvAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Notifies on failure too, so rows parsed before the error still appear.
            mrvAdapter.notifyDataSetChanged();
            T.t(getActivity(), "解析配置文件异常");
        }
    }

}
