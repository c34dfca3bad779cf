/*
 * Lists the stored measures and lets the user open one for editing, delete one, delete all, or add
 * a new one. The measure service is opened in onCreate and closed in onDestroy. The list is
 * rebuilt on every onResume, so changes made on the edit or new-measure screens show up on return.
 * Clicks and context-menu actions use the row position to take the Measure from the current
 * adapter, and pass its id under the "id" extra to EditMeasuresActivity.
 */
package com.fendetro.runalyze;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.gui.MeasureAdapter;
import com.fendetro.sportalyze.service.MeasureService;
import com.fendetro.sportalyze.service.StandardMeasureService;

import java.util.List;

public class MeasuresActivity extends SherlockListActivity
{
	/**
	 * Replaced on every createList call; the click and menu handlers read rows from it by
	 * position, so they always see the list currently on screen.
	 */
	ArrayAdapter<Measure> adapter;
	MeasureService service;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		service = new StandardMeasureService(this);
		setContentView(R.layout.list);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Loading here rather than in onCreate reloads the data each time the user comes back from
		// the edit or new-measure screens.
		createList();
	}

	private void createList()
	{
		List<Measure> measures = service.getMeasures();
		adapter = new MeasureAdapter(this, R.layout.measures_list_item, measures);
		setListAdapter(adapter);
		ListView lv = this.getListView();
		// Runs on every rebuild for the same ListView, so the long-press menu stays attached
		// whichever adapter is set.
		registerForContextMenu(lv);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.contextMeasures);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.measures_contextmenu, menu);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// info.position is the long-pressed row, and both branches below resolve it through the
		// adapter to get the Measure.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (item.getItemId() == R.id.edit_measure)
		{
			Intent i = new Intent(this, EditMeasuresActivity.class);
			i.putExtra("id", adapter.getItem(info.position).getId());
			startActivity(i);
			return true;
		}
		else if (item.getItemId() == R.id.delete_measure)
		{
			service.deleteMeasure(adapter.getItem(info.position));
			Toast toast = Toast.makeText(this, R.string.measureDeleted, Toast.LENGTH_SHORT);
			toast.show();
			// The old adapter still holds the deleted measure, so the list is reloaded from the
			// service to drop it.
			createList();
			return true;
		}
		else
		{
			// Any other item is passed on to the superclass, which decides whether it is handled.
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent(this, EditMeasuresActivity.class);
		intent.putExtra("id", adapter.getItem(position).getId());
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.measures_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			Intent intent = new Intent(this, TrainingsplanActivity.class);
			// With CLEAR_TOP, if TrainingsplanActivity is already in the back stack, the
			// activities above it are removed instead of a second copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		else if (item.getItemId() == R.id.new_measure)
		{
			openNewMeasure();
			return true;
		}
		else if (item.getItemId() == R.id.delete_all_measures)
		{
			deleteAllMeasures();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	private void deleteAllMeasures()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.delete_all_measures))
			.setMessage(getString(R.string.reallyDeleteAllMeasures))
				.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						service.deleteAllMeasures();
						Toast toast = Toast.makeText(MeasuresActivity.this, R.string.measuresDeleted, Toast.LENGTH_SHORT);
						toast.show();
						// After everything is deleted the screen is closed instead of being
						// refreshed.
						MeasuresActivity.this.finish();
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Cancel only closes the dialog; nothing is deleted.
						dialog.cancel();
					}
				});
		dialog.show();
	}

	private void openNewMeasure()
	{
		Intent intent = new Intent(this, NewMeasureActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy()
	{
		// The service is closed before the superclass teardown, matching its opening in onCreate.
		service.close();
		super.onDestroy();
	}
}
