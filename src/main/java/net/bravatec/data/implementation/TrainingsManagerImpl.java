/*
 * Writes training data through ORMLite DAOs taken from the shared DatabaseHelper. Server plans are
 * merged by TRAINING_ID: a matching training is updated in place and its exercises and sets are
 * rebuilt, while a new one is inserted. The plan's exercise catalog is stored first so training
 * exercises can link to it. User trainings are saved or copied as the user type, and every write
 * method runs under one lock so concurrent saves do not interleave.
 */
package net.bravatec.data.implementation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import net.bravatec.apis.training.Exercise;
import net.bravatec.apis.training.ExerciseCategories;
import net.bravatec.apis.training.ExerciseCategory;
import net.bravatec.apis.training.Plans;
import net.bravatec.apis.training.Training;
import net.bravatec.apis.training.TrainingExercise;
import net.bravatec.apis.training.TrainingExerciseSet;
import net.bravatec.data.TrainingsManager;
import net.bravatec.utils.Log;
import net.bravatec.utils.db.DatabaseHelper;

public class TrainingsManagerImpl implements TrainingsManager {
	
	private static final String TAG = "TrainingsManager";

	/**
	 * Guards all the write methods; getTrainingIdByName reads without it.
	 */
	private Object lockObject = new Object();
	private DatabaseHelper dbHelper;
	
	/**
	 * Fetched once in the constructor and used by saveTraining for sets, by the delete methods and
	 * by getTrainingIdByName. saveTrainingPlans and saveTraining fetch their own local DAOs for
	 * the rest.
	 */
	Dao<Training, Integer> traningDao;
	Dao<TrainingExercise, Integer> traningExerciseDao;
	Dao<TrainingExerciseSet, Integer> traningExerciseSetDao;
	Dao<Exercise, Integer> exerciseDao;
	
	
	public TrainingsManagerImpl(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
		try {
			traningDao = dbHelper.getTrainingDao();
			traningExerciseDao = dbHelper.getTrainingExerciseDao();
			traningExerciseSetDao = dbHelper.getTrainingExerciseSetDao();
			exerciseDao = dbHelper.getExerciseDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void saveTrainingPlans(Plans plans) {
		synchronized (lockObject) {
			try {
				List<Training> trainings = plans.getTrainings();
				Dao<Training, Integer> traningDao = dbHelper.getTrainingDao();
				Dao<TrainingExercise, Integer> traningExerciseDao = dbHelper.getTrainingExerciseDao();
				Dao<TrainingExerciseSet, Integer> traningExerciseSetDao = dbHelper.getTrainingExerciseSetDao();
				Dao<Exercise, Integer> exerciseDao = dbHelper.getExerciseDao();
				// Catalog exercises are stored first so that the lookup below has rows to link
				// each training exercise to.
				for (Exercise exercise : plans.getExercise()) {
					exerciseDao.createOrUpdate(exercise);
				}
				for (Training training : trainings) {
					// Matches on the server-side TRAINING_ID, not the local key.
					Training trainingDb = traningDao.queryBuilder().where().eq("TRAINING_ID", training.getId()).queryForFirst();
					if (trainingDb != null) {
						// Copying the local key onto the incoming object makes update() overwrite
						// the existing row instead of adding one.
						training.setDbId(trainingDb.getDbId());
						traningDao.update(training);
						// The training's old exercises are removed so that the incoming list fully
						// replaces them.
						DeleteBuilder<TrainingExercise, Integer> traningExerciseDeleteBuilder = traningExerciseDao.deleteBuilder();
						traningExerciseDeleteBuilder.where().eq("TRAINING", trainingDb.getDbId());
						traningExerciseDeleteBuilder.delete();
					} else {
						traningDao.create(training);
					}
					
					for (TrainingExercise trainingExercise : training.getExercises()) {
						Exercise exercise = getExercise(trainingExercise.getExerciseId(), plans.getExercise());
						// A training exercise whose exercise id is not in the plan's catalog is
						// skipped, along with its sets.
						if (exercise != null) {
							trainingExercise.setTraining(training);
							trainingExercise.setExercise(exercise);
							traningExerciseDao.createOrUpdate(trainingExercise);
							
							// The existing sets of this training exercise are removed before the
							// incoming ones are inserted, so repeated syncs do not duplicate them.
							DeleteBuilder<TrainingExerciseSet, Integer> traningExerciseSetDeleteBuilder = traningExerciseSetDao.deleteBuilder();
							traningExerciseSetDeleteBuilder.where().eq("trainingExcerciseId", trainingExercise.getId());
							traningExerciseSetDeleteBuilder.delete();
							
							Iterator<TrainingExerciseSet> setsItearator = trainingExercise.getSets().iterator();
							int i = 0;
							while(setsItearator.hasNext()) {
								TrainingExerciseSet set = setsItearator.next();
								// Sort order follows list position: sets [A, B, C] get 0, 1 and 2.
								set.setSortOrder(i);
								set.setTrainingExercise(trainingExercise);
								traningExerciseSetDao.create(set);
								i++;
							}
						}
						
					}
				}
			} catch (SQLException e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
		}
	}
	
	@Override
	public Integer saveTraining(Training training) {
		Integer result = null;
		synchronized (lockObject) {
			try {
				Dao<Training, Integer> traningDao = dbHelper.getTrainingDao();
				Dao<TrainingExercise, Integer> traningExerciseDao = dbHelper.getTrainingExerciseDao();
				// A user training is upserted in place together with its exercises and sets. Any
				// other type is switched to USER and inserted as new rows with create.
				if (training.getType() == Training.Type.USER) {
					traningDao.createOrUpdate(training);
					for (TrainingExercise trainingExercise : training.getExercises()) {
						traningExerciseDao.createOrUpdate(trainingExercise);
						Iterator<TrainingExerciseSet> setsItearator = trainingExercise.getSets().iterator();
						while(setsItearator.hasNext()) {
							TrainingExerciseSet set = setsItearator.next();
							set.setTrainingExercise(trainingExercise);
							traningExerciseSetDao.createOrUpdate(set);
						}
					}
				} else {
					training.setType(Training.Type.USER);
					traningDao.create(training);
					
					for (TrainingExercise trainingExercise : training.getExercises()) {
						traningExerciseDao.create(trainingExercise);
						Iterator<TrainingExerciseSet> setsItearator = trainingExercise.getSets().iterator();
						while(setsItearator.hasNext()) {
							TrainingExerciseSet set = setsItearator.next();
							set.setTrainingExercise(trainingExercise);
							traningExerciseSetDao.create(set);
						}
					}
				}
				Log.i(TAG, "Save training plan " + training.getDbId());
				// After an insert, ORMLite's create has put the generated key on the object, so
				// this returns the new row's key.
				result = training.getDbId();
			} catch (SQLException e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
		}
		return result;
	}

	
	@Override
	public void saveExercises(ExerciseCategories exercises) {
		synchronized (lockObject) {
			try {
				Dao<ExerciseCategory, Integer> exerciseCategoryDao = dbHelper.getExerciseCategoryDao();
				Dao<Exercise, Integer> exerciseDao = dbHelper.getExerciseDao();
				// Each category is stored before its exercises so that every exercise can
				// reference it.
				for (ExerciseCategory category : exercises.getCategories()) {
					exerciseCategoryDao.createOrUpdate(category);
					
					for (Exercise exercise : category.getExercises()) {
						exercise.setCategory(category);
						exerciseDao.createOrUpdate(exercise);
					}
				}
			} catch (SQLException e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
		}
	}

	@Override
	public void deleteExercises(List<TrainingExercise> exercisesToDelete) {
		synchronized (lockObject) {
			try {
				traningExerciseDao.delete(exercisesToDelete);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	public void deleteExerciseSets(List<TrainingExerciseSet> exerciseSetsToDelete) {
		synchronized (lockObject) {
			try {
				traningExerciseSetDao.delete(exerciseSetsToDelete);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getTrainingIdByName(String name) {
		try {
			// Loads only the id column and returns the first match's key. It returns -1 when no
			// training has that name or the query fails.
			Training training = traningDao.queryBuilder().selectColumns("id").where().eq("name", name).queryForFirst();
			if (training != null) {
				return training.getDbId();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Linear search that returns the first exercise with an equal id, or null if none matches.
	 */
	private Exercise getExercise(String exerciseId, List<Exercise> exercises) {
		for (Exercise exercise : exercises) {
			if(exerciseId.equals(exercise.getId())) {
				return exercise;
			}
		}
		return null;
	}
}
