/*
 * Action bar tab listener that shows the pager page of the selected tab.
 */
package com.fendetro.sportalyze.gui;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;

/**
 * Moves the pager when a tab is picked; unselect and reselect do nothing, so tab order has to
 * match page order.
 */
public class SimpleFragmentTabListener implements ActionBar.TabListener {

	private ViewPager pager;

	public SimpleFragmentTabListener(ViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The tab's index is used as the page index directly.
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
