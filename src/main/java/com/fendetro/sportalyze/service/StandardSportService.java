/*
 * Database-backed sport service in which every method passes its arguments to a DatabaseSportDao
 * created in the constructor and returns that DAO's result unchanged. Unknown ids, duplicates and
 * empty tables are handled however that DAO handles them.
 */
package com.fendetro.sportalyze.service;

import android.content.Context;

import com.fendetro.sportalyze.dao.DatabaseSportDao;
import com.fendetro.sportalyze.dao.SportDao;
import com.fendetro.sportalyze.domain.Sport;

import java.util.List;

public class StandardSportService implements SportService
{
	private Context context;
	private SportDao dao;
	
    public StandardSportService(Context context)
    {
    	this.context = context;
    	
    	dao = new DatabaseSportDao(this.context);
    }
    
	@Override
	public Sport getSport(long id)
	{
		return dao.getSport(id);
	}

	@Override
	public List<Sport> getSports()
	{
		return dao.getSports();
	}

	@Override
	public List<Sport> getCustomSports()
	{
		return dao.getCustomSports();
	}

	@Override
	public Sport createSport(Sport sport)
	{
		return dao.createSport(sport);
	}
	
	@Override
	public Sport updateSport(Sport sport)
	{
		return dao.updateSport(sport);
	}

	@Override
	public void deleteSport(Sport sport)
	{
		dao.deleteSport(sport);
	}
	
	@Override
	public void close()
	{
		// Releases the DAO, the only resource this service holds.
		dao.close();
	}
}
