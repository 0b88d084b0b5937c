/*
 * Hosts the favorites and history fragments as two swipeable tabs and opens on favorites. Both
 * fragments come from their getInstance methods, so each creation of this activity gets the same
 * fragment objects again. setupWithViewPager fills the tabs from the adapter's pages.
 */
package com.sx.sxmvapp.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.sx.comon.util.Params;
import com.sx.downlib.view.CustomViewPager;
import com.sx.sxmvapp.Adapter.BookHistoryAdapter;
import com.sx.sxmvapp.R;

import java.util.ArrayList;
import java.util.List;

public class BookOrHis extends AppCompatActivity {
    CustomViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookorhis);
        tabLayout = findViewById(R.id.tl_tabs);
        viewPager = findViewById(R.id.vp_bookhis);
        // List order sets tab order: index 0 is favorites and index 1 is history.
        List<Fragment> fs = new ArrayList<>();

        fs.add(BookFragment.getInstance());
        fs.add(HistoryFragment.getInstance());
        FragmentManager supportFragmentManage = getSupportFragmentManager();
        BookHistoryAdapter adapter = new BookHistoryAdapter(supportFragmentManage, fs);
        viewPager.setAdapter(adapter);
        viewPager.setScanScroll(true);
        viewPager.setCurrentItem(0);//默认选中第一个
        tabLayout.setupWithViewPager(viewPager);//关联TabLayout
        // In night mode the bar turns black, with white text for unselected tabs and
        // colorPrimaryDark for the selected one.
        if (Params.isNight) {
            tabLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            tabLayout.setTabTextColors(ResourcesCompat.getColor(getResources(), R.color.white, null), ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
        }

    }


}
