/*
 * Creates and manages the app's SQLite database through ORMLite. The mapped classes in TABLES
 * become tables when the database is first created. All of them are dropped and rebuilt whenever
 * the schema version changes, and clear() empties them in place. Callers get typed DAOs keyed by
 * Integer ids through the get...Dao methods, which all use the helper's shared connection source.
 */
package net.bravatec.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import net.bravatec.apis.member.Member;
import net.bravatec.apis.training.Exercise;
import net.bravatec.apis.training.ExerciseCategory;
import net.bravatec.apis.training.Training;
import net.bravatec.apis.training.TrainingExercise;
import net.bravatec.apis.training.TrainingExerciseSet;
import net.bravatec.utils.Log;

/**
 * ORMLite helper for members and training plans.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "appmaker_orm.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, and that discards
     * every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Creation order; onUpgrade and clear walk the array backwards, so the last listed table is
     * dropped or emptied first.
     */
    private static final Class<?>[] TABLES = {Member.class, ExerciseCategory.class, Exercise.class,
            Training.class, TrainingExercise.class, TrainingExerciseSet.class};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // The IfNotExists form lets onCreate run again from onUpgrade without failing on a
                // table that is already there.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Can't create database: " + e.getMessage());
            // onCreate cannot declare SQLException, so the failure is logged and rethrown
            // unchecked, which aborts opening the database.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (int i = TABLES.length - 1; i >= 0; i--) {
                // The true flag ignores errors, so a table that does not exist does not stop the
                // loop.
                TableUtils.dropTable(connectionSource, TABLES[i], true);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Can't drop tables: " + e.getMessage());
            throw new RuntimeException(e);
        }
        // Rebuilds the whole schema, so an upgrade of any kind loses all rows instead of migrating
        // them.
        onCreate(database, connectionSource);
    }

    public void clear() {
        try {
            for (int i = TABLES.length - 1; i >= 0; i--) {
                // Deletes rows but keeps the tables. A SQLException ends the loop, which leaves
                // the tables not yet reached untouched. The exception is only logged, so the
                // caller gets no sign of it.
                TableUtils.clearTable(getConnectionSource(), TABLES[i]);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Can't clear tables: " + e.getMessage());
        }
    }

    public Dao<Member, Integer> getMemberDao() throws SQLException {
        return getDao(Member.class);
    }

    public Dao<Training, Integer> getTrainingDao() throws SQLException {
        return getDao(Training.class);
    }

    public Dao<TrainingExercise, Integer> getTrainingExerciseDao() throws SQLException {
        return getDao(TrainingExercise.class);
    }

    public Dao<TrainingExerciseSet, Integer> getTrainingExerciseSetDao() throws SQLException {
        return getDao(TrainingExerciseSet.class);
    }

    public Dao<Exercise, Integer> getExerciseDao() throws SQLException {
        return getDao(Exercise.class);
    }

    public Dao<ExerciseCategory, Integer> getExerciseCategoryDao() throws SQLException {
        return getDao(ExerciseCategory.class);
    }
}
