/*
 * Lists the trainings from the simple training service, and a tap on a row opens that training's
 * details screen. A long press opens a context menu to show, edit or delete the chosen training.
 * Deleting rebuilds the adapter from a fresh query, so the row disappears. The service is created
 * in onCreate, and the list is built in onActivityCreated, after the view exists, because
 * createList needs getListView.
 */
package com.fendetro.sportalyze.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.fendetro.runalyze.EditTrainingsActivity;
import com.fendetro.runalyze.R;
import com.fendetro.runalyze.TrainingDetailsActivity;
import com.fendetro.sportalyze.domain.SimpleTraining;
import com.fendetro.sportalyze.gui.SimpleTrainingAdapter;
import com.fendetro.sportalyze.service.SimpleTrainingService;
import com.fendetro.sportalyze.service.StandardSimpleTrainingService;

public class TrainingsFragment extends SherlockListFragment {
	private SimpleTrainingService service;
	private ArrayAdapter<SimpleTraining> adapter;
	/**
	 * When true, onCreateView clears the root view's padding.
	 */
	private boolean smallPadding = false;

	/**
	 * The framework needs this constructor to recreate the fragment; a recreated fragment gets
	 * smallPadding false.
	 */
	public TrainingsFragment() {
		
	}

	public TrainingsFragment(boolean smallPadding) {
		this.smallPadding = smallPadding;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		service = new StandardSimpleTrainingService(getActivity());
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list, container, false);
		if (smallPadding) {
			rootView.setPadding(0, 0, 0, 0);
		}
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		createList();
	}

	private void createList() {
    	// Each call builds a new adapter from a new query, which is how a deletion shows up in the
    	// list.
    	adapter = new SimpleTrainingAdapter(getActivity(), R.layout.trainings_list_item,
    			service.getTrainings());
    
    	setListAdapter(adapter);
    	
    	ListView lv = getListView();
    	// Long presses on rows then reach onCreateContextMenu.
    	registerForContextMenu(lv);
	}
	
	@Override   
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		Intent intent = new Intent(getActivity(), TrainingDetailsActivity.class);
		intent.putExtra("id", adapter.getItem(position).getId());
		startActivity(intent);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(R.string.contextTrainings);
		
		MenuInflater inflater = ((SherlockFragmentActivity)getActivity()).getMenuInflater();
		inflater.inflate(R.menu.trainings_contextmenu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // info.position is the long-pressed row, and it is used to look up the training in the
	    // adapter.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    boolean result;
	    
		if (item.getItemId() == R.id.show_training) {
			Intent intent = new Intent(getActivity(), TrainingDetailsActivity.class);
			intent.putExtra("id", adapter.getItem(info.position).getId());
			startActivity(intent);
			
			result = true;
		} else if (item.getItemId() == R.id.edit_training) {
			Intent intent = new Intent(getActivity(), EditTrainingsActivity.class);
			intent.putExtra("id", adapter.getItem(info.position).getId());
			startActivity(intent);
			
			result = true;
		} else if (item.getItemId() == R.id.delete_training) {
			// After the deletion, the whole list is rebuilt rather than the one item being removed
			// from the adapter.
			service.deleteTraining(adapter.getItem(info.position));
			
			Toast toast = Toast.makeText(getActivity(), R.string.trainingDeleted, Toast.LENGTH_SHORT);
			toast.show();

			createList();
			
			result = true;
		} else {
			// Menu items not handled here are passed on to the superclass.
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}	
}
