package com.fendetro.sportalyze.dao;

import android.content.Context;

import com.fendetro.runalyze.Sportart;
import com.fendetro.sportalyze.domain.Sport;

import java.util.ArrayList;
import java.util.List;

/**
 * The predefined sports (ids 0 to Sportart.LAST_ID), as Sportart defines them from the resources.
 */
public class CodeSportDao {
	
	private Context context;
	
	public CodeSportDao(Context context) {
		this.context = context;
	}
	
	public Sport getSport(long id) {
		Sportart s = new Sportart((int) id, context.getResources());
		return new Sport(s.getId(), s.getName(), s.getMet(), s.getPossibleGps(), s.getHasDistance());
	}
	
	public List<Sport> getSports() {
		List<Sport> sports = new ArrayList<Sport>();
		for (int id = 0; id <= Sportart.LAST_ID; id++)
			sports.add(getSport(id));
		return sports;
	}
	
	/**
	 * Nothing is held open; kept so it is used like the other DAOs.
	 */
	public void close() {
	}
}
