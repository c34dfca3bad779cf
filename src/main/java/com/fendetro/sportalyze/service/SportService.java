/*
 * Contract for reading, creating, updating and deleting sports, with custom sports listed
 * separately.
 */
package com.fendetro.sportalyze.service;

import com.fendetro.sportalyze.domain.Sport;

import java.util.List;

public interface SportService
{
	public Sport getSport(long id);
	
	public List<Sport> getSports();
	
	public List<Sport> getCustomSports();
	
	public Sport createSport(Sport sport);
	
	public Sport updateSport(Sport sport);
	
	public void deleteSport(Sport sport);

	public void close();
}
