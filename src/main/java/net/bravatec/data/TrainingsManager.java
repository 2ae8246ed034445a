/*
 * Declares storage for server training plans, single trainings and exercise catalogs, deletion of
 * training exercises and sets, and lookup of a training's local id by name.
 */
package net.bravatec.data;

import java.util.List;

import net.bravatec.apis.training.ExerciseCategories;
import net.bravatec.apis.training.Plans;
import net.bravatec.apis.training.Training;
import net.bravatec.apis.training.TrainingExercise;
import net.bravatec.apis.training.TrainingExerciseSet;

public interface TrainingsManager {
	
	public void saveTrainingPlans(Plans plans);
	
	public Integer saveTraining(Training training);
	
	public void saveExercises(ExerciseCategories exercises);
	
	public void deleteExercises(List<TrainingExercise> exercisesToDelete);
	
	public void deleteExerciseSets(List<TrainingExerciseSet> exerciseSetsToDelete);
	
	public int getTrainingIdByName(String name);
}
