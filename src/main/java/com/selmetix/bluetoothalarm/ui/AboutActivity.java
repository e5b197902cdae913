/*
 * Shows the about screen by inflating the activity_about layout when it is created; the table
 * holds string resource ids for the help and about-us labels, in that order.
 */
package com.selmetix.bluetoothalarm.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selmetix.bluetoothalarm.R;

import java.util.List;

public class AboutActivity extends BaseActivity {


    TabLayout tabLayout;

    ViewPager viewPager;

    List<Fragment> fragments;

    int table[] = {
            R.string.help,
            R.string.about_us,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
