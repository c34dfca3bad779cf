package com.fendetro.sportalyze.dao;

import com.fendetro.sportalyze.domain.Sport;

import java.util.List;

/**
 * Contract for sports: read one, all or only the custom ones, create, update, delete and close.
 */
public interface SportDao {
	Sport getSport(long id);
	List<Sport> getSports();
	List<Sport> getCustomSports();
	Sport createSport(Sport sport);
	Sport updateSport(Sport sport);
	void deleteSport(Sport sport);
	void close();
	
}
