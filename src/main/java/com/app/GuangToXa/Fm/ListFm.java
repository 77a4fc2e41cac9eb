/*
 * Base fragment for a pull-to-refresh list whose subclasses supply the rows. onCreateView wires
 * one shared list, the adapter and the refresh layout, so a refresh calls getData with 0 and a
 * load-more with 1, passing the adapter and list for the subclass to fill. The first refresh waits
 * for onResume, so only a fragment that is actually shown loads. Row clicks come back through
 * monItemClick and monButtonClick, and the helpers log, toast, copy a magnet link or hand it to a
 * download app.
 */
package com.app.GuangToXa.Fm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.GuangToXa.Entity.Data;
import com.app.GuangToXa.R;
import com.app.GuangToXa.T;
import com.app.GuangToXa.adapter.RvAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ListFm extends Fragment {
    /**
     * Rows shown by the adapter; the same instance goes to getData and the click callbacks, so
     * subclasses must change it in place and then notify the adapter.
     */
    private final List<Data> mList = new ArrayList<>();
    /**
     * Refresh layout still waiting for its first automatic refresh; onResume clears it after one
     * use so later resumes do not reload.
     */
    private RefreshLayout firstLoad;

    public abstract int injectContentViewId();

    public abstract void getData(RefreshLayout refreshlayout, int isLoadMore, RvAdapter mAdapter, List<Data> mList);

    public abstract String getName();

    public abstract int getEngineIndex();

    public abstract void setSearchName(String name);

    public abstract int getRadioGroupVisibility();

    public abstract void mCheckedChanged(int checkedId);

    public abstract void monItemClick(List<Data> mList, int position);

    public abstract void monButtonClick(View view, List<Data> mList, int position);

    public abstract void jsJson();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A nonzero layout id replaces the standard list entirely, skipping all wiring below, so
        // firstLoad stays null and no automatic refresh or jsJson call happens.
        if (injectContentViewId() != 0) {
            return inflater.inflate(injectContentViewId(), container, false);
        }
        View view = inflater.inflate(R.layout.fm_list, container, false);
        RadioGroup radioGroup = view.findViewById(R.id.radio_group);
        // Subclasses return View.VISIBLE, INVISIBLE or GONE here to show or hide the sort buttons.
        radioGroup.setVisibility(getRadioGroupVisibility());
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> mCheckedChanged(checkedId));
        RvAdapter mAdapter = new RvAdapter(mList, this);
        ((RecyclerView) view.findViewById(R.id.recycler_view)).setAdapter(mAdapter);
        firstLoad = view.findViewById(R.id.refresh_layout);
        firstLoad.setOnRefreshListener(layout -> getData(layout, 0, mAdapter, mList));
        firstLoad.setOnLoadMoreListener(layout -> getData(layout, 1, mAdapter, mList));
        jsJson();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //显示时首次加载
        if (firstLoad != null) {
            firstLoad.autoRefresh();
            firstLoad = null;
        }
    }

    public void e(String msg) {
        Log.e(getClass().getSimpleName(), msg);
    }

    public void t(String text) {
        T.t(getActivity(), text);
    }

    public Matcher z(String text, String regex) {
        return Pattern.compile(regex).matcher(text);
    }

    /**
     * Replaces the clipboard with the text labelled magnet, then toasts it; the fragment must be
     * attached, since getActivity is used.
     */
    public void fz(String text) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("magnet", text));
        t("已复制 " + text);
    }

    public void getxf(Activity activity, String magnet) {
        openApp(activity, magnet, "com.xunlei.downloadprovider", "迅雷");
    }

    public void get115(Activity activity, String magnet) {
        openApp(activity, magnet, "com.ylmf.androidclient", "115");
    }

    /**
     * Restricts the view intent to one package; when that app is absent the system throws
     * ActivityNotFoundException and a toast names the app instead.
     */
    private void openApp(Activity activity, String magnet, String packageName, String appName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(magnet)).setPackage(packageName));
        } catch (ActivityNotFoundException e) {
            T.t(activity, "没有安装" + appName);
        }
    }
}
