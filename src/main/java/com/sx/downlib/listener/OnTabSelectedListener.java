/*
 * Callbacks for when a tab is selected, selected again, or unselected.
 */
package com.sx.downlib.listener;

import com.google.android.material.tabs.TabLayout;

public interface OnTabSelectedListener {
    void onTabSelected(TabLayout.Tab tab);

    void onTabReselected(TabLayout.Tab tab);

    void onTabUnselected(TabLayout.Tab tab);
}
