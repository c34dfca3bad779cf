/*
 * Training service with two backends. Storage calls (load, list, save, update, delete) go to a
 * BackupTrainingDao under a type directory. Derived values such as kcal, info and GPS use are
 * delegated to a StandardTrainingService. Both are opened in the constructor and closed together,
 * and the class can also wipe the backup directory and recreate it.
 */
package com.fendetro.sportalyze.service;

import android.content.Context;

import com.fendetro.sportalyze.dao.BackupTrainingDao;
import com.fendetro.sportalyze.dao.TrainingDao;
import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.domain.TrainingInfo;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.List;

public class BackupTrainingService implements TrainingService
{
	private Context context;
	private TrainingDao dao;
	private TrainingService service;
	
	public BackupTrainingService(Context context,
			String typeDirectory)
	{
		this.context = context;
		dao = new BackupTrainingDao(this.context, typeDirectory);
		service = new StandardTrainingService(this.context);
	}

	@Override
	public Training getKcal(Training training)
	{
		return service.getKcal(training);
	}

	@Override
	public TrainingInfo getInfo(Training training)
	{
		return service.getInfo(training);
	}

	@Override
	public Training getTraining(long id)
	{
		return dao.getTraining(id);
	}

	@Override
	public List<Training> getTrainingsByDay(GregorianCalendar date)
	{
		return dao.getTrainingsByDay(date);
	}

	@Override
	public List<Training> getTrainings()
	{
		return dao.getTrainings();
	}

	@Override
	public Training saveTraining(Training training)
	{
		return dao.saveTraining(training);
	}
	
	@Override
	public Training updateTraining(Training training)
	{
		return dao.updateTraining(training);
	}

	@Override
	public void deleteTraining(Training training)
	{
		dao.deleteTraining(training);
		
	}

	@Override
	public void close()
	{
		dao.close();
		service.close();
		
	}

	@Override
	public boolean usesGps(Training training)
	{
		return service.usesGps(training);
	}
	
	public void deleteBackupFolder()
	{
		// The cast holds because dao is private and only ever assigned the BackupTrainingDao built
		// in the constructor. getDirectory is not part of TrainingDao.
		File directory = ((BackupTrainingDao)dao).getDirectory();
		deleteRecursive(directory.getAbsoluteFile());
		// The recursive delete removes the directory itself, so mkdirs recreates it empty for
		// later backup writes.
		directory.mkdirs();
	}
	
	/**
	 * Works depth-first, deleting children before their parent, because File.delete removes only
	 * empty directories. A plain file is deleted directly.
	 */
	private void deleteRecursive(File fileOrDirectory)
	{
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);

	    fileOrDirectory.delete();
	}

}
