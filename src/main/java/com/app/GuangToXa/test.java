/*
 * Empty fragment; the test opens it as channel 1's class in FmActivity.
 */
package com.app.GuangToXa;

import androidx.fragment.app.Fragment;

public class test extends Fragment {
}
