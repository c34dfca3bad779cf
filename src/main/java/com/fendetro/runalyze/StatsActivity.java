/*
 * Shows the statistics and chart fragments either side by side, when the layout contains a graphs
 * container, or as two action-bar tabs over a ViewPager. Both fragments come from one
 * StatisticPagerAdapter. The range menu items pass a StatisticPeriod to both of them through
 * StatisticRefreshable. Fragment tags are saved in onSaveInstanceState so that after recreation
 * the existing fragments are found again instead of new ones being created.
 */
package com.fendetro.runalyze;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fendetro.sportalyze.domain.StatisticPeriod;
import com.fendetro.sportalyze.fragments.StatsFragment;
import com.fendetro.sportalyze.fragments.StatsGraphFragment;
import com.fendetro.sportalyze.gui.SimpleFragmentTabListener;
import com.fendetro.sportalyze.gui.StatisticPagerAdapter;

public class StatsActivity extends SherlockFragmentActivity {

	/**
	 * Both adapter items must implement this, because setRange casts them to it without checking.
	 */
	public static interface StatisticRefreshable {
		public void refresh(final StatisticPeriod range);
	}

	private StatisticPagerAdapter adapter = null;
	/**
	 * Tags restored from the saved state and used to look up the fragments the fragment manager
	 * kept.
	 */
	private String statsTag = null;
	private String graphsTag = null;
	boolean mTwoPane = false;
	private StatsFragment statsFragment;
	private StatsGraphFragment statsGraphFragment;

	private static final String STATSTAG = "statsTag";
    private static final String GRAPHSTAG = "graphsTag";

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.stats_twopane);
		// Show the Up button in the action bar.
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		//determine the layout, depending on screen size
		FrameLayout fl = (FrameLayout) findViewById(R.id.graphs_container);
		// Two-pane mode is chosen solely by whether the layout used on this screen includes the
		// graphs container.
		if (null != fl) { // two pane
			mTwoPane = true;
		}

		// ensure that the previously loaded fragments are used (when rotating
		// the screen, etc.)
		if (savedInstanceState == null) {
			// New fragments are only created on a fresh start. After recreation the manager
			// already holds the old ones.
			statsFragment = new StatsFragment();
			statsGraphFragment = new StatsGraphFragment();
		} else {
			if (savedInstanceState.containsKey(STATSTAG)) {
				statsTag = savedInstanceState.getString(STATSTAG);
			}
			if (savedInstanceState.containsKey(GRAPHSTAG)) {
				graphsTag = savedInstanceState.getString(GRAPHSTAG);
			}
			statsFragment = (StatsFragment) getSupportFragmentManager()
					.findFragmentByTag(statsTag);
			statsGraphFragment = (StatsGraphFragment) getSupportFragmentManager()
					.findFragmentByTag(graphsTag);
		}

		adapter = new StatisticPagerAdapter(getSupportFragmentManager(), statsFragment, statsGraphFragment);

		// The page listener keeps the selected tab in step when the user swipes between pages.
		if (!mTwoPane) { // tabbed version for single pane mode
			ViewPager pager = (ViewPager) findViewById(R.id.pager);
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					getSupportActionBar().setSelectedNavigationItem(position);
				}
			});

			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

			ActionBar.Tab tab = ab.newTab();
			tab.setText(R.string.stats);
			tab.setTabListener(new SimpleFragmentTabListener(pager));
			ActionBar.Tab tab2 = ab.newTab();
			tab2.setText(R.string.stats_charts);
			tab2.setTabListener(new SimpleFragmentTabListener(pager));

			ab.addTab(tab);
			ab.addTab(tab2);
		} else if (savedInstanceState == null) {
			// Only added on a fresh start, since on recreation the fragment manager restores them
			// into their containers, and adding them again would duplicate them.
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// These tags are the values getTag later returns and onSaveInstanceState stores.
			ft.replace(R.id.fragment_container, adapter.getItem(0),
					"statsFragment");
			ft.commit();
			FragmentTransaction ft2 = getSupportFragmentManager()
					.beginTransaction();
			ft2.replace(R.id.graphs_container, adapter.getItem(1),
					"graphsFragment");
			ft2.commit();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
			// The Up button leads back to the trainings plan.
			 Intent upIntent = new Intent(this, TrainingsplanActivity.class);
			 // CLEAR_TOP removes activities above an existing trainings plan instead of stacking a
			 // new one on top.
			 upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(upIntent);
	        return true;
	    case R.id.item_range_week:
	        setRange(StatisticPeriod.WEEK);
	        return true;
	    case R.id.item_range_month:
	        setRange(StatisticPeriod.MONTH);
	        return true;
	    case R.id.item_range_total:
	        setRange(StatisticPeriod.ALL);
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Both pages receive the same range so the numbers and charts stay consistent.
	 */
	private void setRange(final StatisticPeriod rangeType) {
		((StatisticRefreshable) adapter.getItem(0)).refresh(rangeType);
		((StatisticRefreshable) adapter.getItem(1)).refresh(rangeType);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.statistics_menu, menu);
	    return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (statsFragment != null) {
			// Stores whatever tag the fragment manager assigned, so onCreate can find the same
			// fragment again.
			outState.putString(STATSTAG, statsFragment.getTag());
		}

		if (statsGraphFragment != null) {
			outState.putString(GRAPHSTAG, statsGraphFragment.getTag());
		}
	}

}
