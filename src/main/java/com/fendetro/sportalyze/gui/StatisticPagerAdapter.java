/*
 * Feeds a fixed two-page pager. Position 0 is the StatsFragment and every other position is the
 * StatsGraphFragment. Both fragments are made by the caller and held for as long as the adapter
 * exists.
 */
package com.fendetro.sportalyze.gui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fendetro.sportalyze.fragments.StatsFragment;
import com.fendetro.sportalyze.fragments.StatsGraphFragment;

import java.io.Serializable;

public class StatisticPagerAdapter extends FragmentPagerAdapter implements Serializable{

	private static final long serialVersionUID = 2845487091325609034L;
	private StatsFragment	  statsFragment;
	private StatsGraphFragment statsGraphFragment;
	
	
	public StatisticPagerAdapter(FragmentManager fm, StatsFragment s, StatsGraphFragment sg) {
		super(fm);
		statsFragment = s;
		statsGraphFragment = sg;
	}

	@Override
	public Fragment getItem(int id) {
		// Since getCount is 2, only ids 0 and 1 are asked for; any id other than 0 gives the graph
		// fragment.
		return (id == 0) ? statsFragment : statsGraphFragment;
	}
	
	@Override
	public int getCount() {
		return 2;
	}
	
}
