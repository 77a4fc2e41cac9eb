/*
 * Search tab: pressing the button reads the engine list from MainActivity.dataJson, builds one
 * SearchResultFm per engine with the typed keyword, and installs a new pager adapter so each
 * engine gets a tab titled with its name. A parse failure only toasts and leaves the previous tabs
 * in place.
 */
package com.app.GuangToXa.Fm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.GuangToXa.Activity.MainActivity;
import com.app.GuangToXa.R;
import com.app.GuangToXa.T;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Search extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_search, container, false);
        EditText editText = view.findViewById(R.id.et_search);
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        ((TabLayout) view.findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        // The keyword is read at click time and not checked, so an empty box still searches.
        view.findViewById(R.id.bt_search).setOnClickListener(v -> search(editText.getText().toString(), viewPager));
        return view;
    }

    //每个搜索引擎一个标签页 新的搜索替换旧的
    private void search(String keyword, ViewPager viewPager) {
        List<SearchResultFm> fms = new ArrayList<>();
        try {
            JSONArray engines = new JSONArray(MainActivity.dataJson);
            for (int i = 0; i < engines.length(); i++) {
                SearchResultFm fm = SearchResultFm.Instance(engines.getJSONObject(i).getString("name"), i);
                fm.setSearchName(keyword);
                fms.add(fm);
            }
        } catch (Exception e) {
            // Any parse error, including a config that was never loaded, ends here before the
            // pager is touched.
            T.t(getActivity(), "获取磁力搜索配置文件失败");
            return;
        }
        // A new adapter per search replaces all old tabs; with
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, so through
        // ListFm's onResume only that engine's first page loads until another tab is opened.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fms.get(position);
            }

            @Override
            public int getCount() {
                return fms.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return fms.get(position).getName();
            }
        });
    }
}
