/*
 * Hosts one fragment whose class name comes in the intent's "class" extra: the fragment factory
 * builds it into fm_content, and a name that cannot be instantiated shows a toast and closes the
 * activity.
 */
package com.app.GuangToXa.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.app.GuangToXa.R;
import com.app.GuangToXa.T;

public class FmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm);
        // Skipped on recreation because the fragment manager restores the earlier fragment itself,
        // and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            String xclass = getIntent().getStringExtra("class");
            try {
                Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), xclass);
                getSupportFragmentManager().beginTransaction().add(R.id.fm_content, fragment).commit();
            } catch (Exception e) {
                T.t(this, "无法打开频道 " + xclass);
                finish();
            }
        }
    }
}
