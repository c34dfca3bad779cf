/*
 * Computes derived training data and passes storage calls to a database DAO built from the context
 * at construction. Calorie estimates come from the sport's factors and the body weight of the
 * averaged measure on the training date. Detail statistics come from walking the training's
 * waypoints. GPS use is judged by comparing summed waypoint distance with the stored distance.
 * Results come back as new Training or TrainingInfo objects, and close releases the DAO.
 */
package com.fendetro.sportalyze.service;

import android.content.Context;

import com.fendetro.sportalyze.dao.DatabaseTrainingDao;
import com.fendetro.sportalyze.dao.TrainingDao;
import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.domain.TrainingInfo;
import com.fendetro.sportalyze.domain.Waypoint;

import java.util.GregorianCalendar;
import java.util.List;

public class StandardTrainingService implements TrainingService{
	private Context context;
	private TrainingDao dao;
	
	/**
	 * The DAO is created once here and shared by every storage call until close.
	 */
	public StandardTrainingService(Context context){
		this.context = context;
		this.dao = new DatabaseTrainingDao(this.context);
	}
	
	public Training getKcal(Training training){
		//TODO: check formulas
		
		MeasureService ms = new StandardMeasureService(context);
		
		// A new measure service is built on each call; a null average means there is no body
		// weight, so kcal is set to -1.
		Measure measure = ms.getAverageMeasure(training.getDate());
		
		if(measure==null){
			return new Training(
					training.getId(), 
					training.getSport(), 
					training.getDistance(), 
					training.getDuration(), 
					-1, 
					training.getNotes(),
					training.getDate(),
					training.getPoints());
		}
		else{
			// Kcal stays 0 when the distance check fails; the MET product in temp counts only for
			// sports whose id matches none of the speed formulas below.
			int kcal = 0;
			double temp = training.getSport().getMet()*measure.getWeight()*training.getDuration();
			int id = training.getSport().getId();
			
			if(training.getDistance()!=-10 && training.getDuration()!=0){
				// Speed is distance per hour when duration is taken as seconds. Example: distance
				// 10, duration 3600, sport id 0 and weight 70 give speed 10, temp
				// (7.5+1.5)*70*3600, and kcal 630.
				double speed = training.getDistance()/(double)training.getDuration()*3600;
				
				if(id == 0 || id == 1 || id == 5 || id == 9){
					temp = (speed*3/4+1.5)*measure.getWeight()
							*training.getDuration();
				}
				
				if(id == 2 || id == 3){
					temp = (speed/3.5+1.5)*measure.getWeight()
							*training.getDuration();
				}
				
				if(id == 8){
					temp = (speed+1.5)*measure.getWeight()
							*training.getDuration();
				}
				
				kcal = (int)Math.round(temp/3600);
			}

			return new Training(
					training.getId(), 
					training.getSport(), 
					training.getDistance(), 
					training.getDuration(), 
					kcal, 
					training.getNotes(),
					training.getDate(),
					training.getPoints());
		}
	}

	public TrainingInfo getInfo(Training training) {
		TrainingInfo info = new TrainingInfo();
		
		info.setId(training.getId());
		info.setDate(training.getDate());
		info.setDuration(training.getDuration());
		info.setNotes(training.getNotes());
		info.setKcal(training.getKcal());
		info.setDistance(training.getDistance());

		// Zero duration leaves avgSpeed unset instead of dividing by zero.
		if(training.getDuration()!=0)
			info.setAvgSpeed(training.getDistance()*3600/(double)training.getDuration());
		
		double maxSpeed = 0;
		double ascending = 0;
		double descending = 0;
		double maxHeight = 0;
		double distance = 0;
		long duration = 0;
		
		// With two or fewer points, every derived value stays 0.
		if(training.getPoints()!=null && training.getPoints().size()>2){
			Waypoint prev = null;
			boolean first = true;
			double alti = 0;
			
			double distdif = 0;
			double timedif = 0;

			for(int i=0; i<training.getPoints().size(); i++){
				Waypoint w = training.getPoints().get(i);

				// Index 0 is skipped, and index 1 only becomes prev and the altitude reference, so
				// accumulation starts at index 2.
				if(prev!=null){
					if(!first){
						distdif += w.getDistancedif();
						timedif += w.getTimedif();
						distance += w.getDistancedif();
						duration +=w.getTimedif();
						
						// Max speed is measured over chunks whose summed distance exceeds 30, and
						// the chunk sums then reset.
						if(distdif>30){
							double speed = distdif*3600/(double)timedif;
							
							if(speed>maxSpeed){
								maxSpeed = speed;
							}
							
							distdif = 0;
							timedif = 0;
						}
						
						// Altitude is sampled every 24 points: at i = 25 the change is
						// altitude(25) minus altitude(1), and the reference then moves to point
						// 25.
						if(i%24==1){
							double heightDif = w.getAltitude()-alti; 
							if(heightDif>0){
								ascending += heightDif;
							}
							else{
								descending += Math.abs(heightDif);
							}
						}
						
						// maxHeight starts at 0, so all-negative altitudes report 0.
						if(w.getAltitude()>maxHeight){
							maxHeight = w.getAltitude();
						}
					}
				}
				
				if(i%24==1){
					alti = w.getAltitude();
				}
				
				if(!first){
					prev = w;
				}
				first = false;
			}

			// When the summed waypoint distance divided by 1000 is within 0.1 of the stored
			// distance, the summed waypoint time divided by 1000 replaces the duration, and
			// average speed is recomputed from it.
			if(Math.abs(distance/1000 - training.getDistance())<0.1){
				info.setDuration(duration/1000);
				info.setAvgSpeed(training.getDistance()*3600/info.getDuration());
			}
		}
		
		info.setMaxSpeed(maxSpeed);
		info.setAscending((int)Math.round(ascending));
		info.setDescending((int)Math.round(descending));
		info.setMaxHeight((int)Math.round(maxHeight));
		
		return info;
	}
	
	public Training getTraining(long id) {
		return dao.getTraining(id);
	}

	public List<Training> getTrainingsByDay(GregorianCalendar date) {
		return dao.getTrainingsByDay(date);
	}
	
	public List<Training> getTrainings(){
		return dao.getTrainings();
	}

	public Training saveTraining(Training training) {
		return dao.saveTraining(training);
	}
	
	public Training updateTraining(Training training){
		return dao.updateTraining(training);
	}
	
	public void deleteTraining(Training training) {
		dao.deleteTraining(training);
	}

	public boolean usesGps(Training training) {
		// Null or empty points mean no GPS.
		if(training.getPoints()!=null && !training.getPoints().isEmpty()){
			double comDist = 0;
			long comTime = 0;
			
			for(Waypoint w : training.getPoints()){
				comTime += w.getTimedif();
				comDist += w.getDistancedif();
			}
			
			// Dividing by 10, rounding and dividing by 100 yields the distance in hundredths of
			// the stored unit: 5234 becomes 5.23, which counts as GPS when the stored distance
			// lies within 0.1 of it.
			comDist = Math.round(comDist/10)/100.0;
			
			if(Math.abs(comDist-training.getDistance())<0.1){
				Training newTar = new Training(
						training.getId(), 
						training.getSport(), 
						training.getDistance(), 
						comTime/1000, 
						training.getKcal(), 
						training.getNotes(), 
						training.getDate(), 
						training.getPoints());
				
				return true;
			}
		}
		
		return false;
	}
	
	public void close(){
		dao.close();
	}
	
	/**
	 * Reads the full list first, then deletes each training one at a time through the DAO.
	 */
	public void deleteAllTrainings(){
		List<Training> trainings = dao.getTrainings();
		
		for(Training t : trainings){
			dao.deleteTraining(t);
		}
	}
}
