/*
 * Inserts eight sample exercise records into the local database for the current profile. It reads
 * the profile from its XML file and stops without writing if that fails. Calories for each record
 * are body weight times an intensity rate times minutes divided by 60. Records fall on days from
 * eleven days ago to two days ago, reusing one entity whose fields are overwritten before each
 * insert.
 */
package app.AlroRex.Exercise.History;

import android.content.Context;

import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordExerciseEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.Main.AlroRexPreference;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class TestData {

	// calories per unit of body weight per hour, by intensity
	float Light_calsPerUnit = 1.5f;
	/**
	 * Intensity rates are multiplied by profile weight and by hours of exercise.
	 */
	float Moderate_calsPerUnit = 4.5f;
	float Vigorous_calsPerUnit = 8.0f;

	public void addTestData(Context ctx) {

		// one entity is reused for every inserted record
		RecordExerciseEntity temp = new RecordExerciseEntity();
		ProfileEntity profileEntity = null;
		ProfileXMLManager profileXMLManager = new ProfileXMLManager();

		try {
			profileEntity = profileXMLManager.generateProfileFromXMLFile();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Any parse or read failure leaves the profile null, and nothing is written.
		if (profileEntity == null) {
			return;
		}

		AlroRexPreference preference = new AlroRexPreference(ctx);
		AlroRexDBManager dbManager = new AlroRexDBManager(ctx);
		dbManager.open(preference.getProfileID());

		Calendar cal = Calendar.getInstance();
		// First record is eleven days back; later steps of +2, +1, +1, +2, +1, +1 and +1 days put
		// the last one two days ago, with no records on days ten and six back.
		cal.add(Calendar.DATE, -11);

		temp.exerciseType = "Light";
		temp.exerciseMinutes = 15f;
		// With weight 70, 15 light minutes give 70 × 1.5 × 15 / 60 = 26.25.
		temp.exerciseCals = profileEntity.weight * Light_calsPerUnit
				 * temp.exerciseMinutes / 60;
		temp.recordedTime = cal.getTime();

		// Every sample record uses record type 0.
		temp.recordType = 0;

		dbManager.insertExerciseRecord(temp);

		cal.add(Calendar.DATE, 2);
		
		temp.exerciseType = "Light";
		temp.exerciseMinutes = 30f;
		temp.exerciseCals = profileEntity.weight * Light_calsPerUnit
				* temp.exerciseMinutes / 60;
		temp.recordedTime = cal.getTime();

		temp.recordType = 0;

		dbManager.insertExerciseRecord(temp);

		cal.add(Calendar.DATE, 1);
		temp.exerciseType = "Moderate";
		temp.exerciseMinutes = 15f;
		temp.exerciseCals = profileEntity.weight * Moderate_calsPerUnit
				* temp.exerciseMinutes / 60;
		temp.recordedTime = cal.getTime();

		temp.recordType = 0;

		dbManager.insertExerciseRecord(temp);

		cal.add(Calendar.DATE, 1);
		temp.exerciseType = "Vigorous";
		temp.exerciseMinutes = 30f;
		// With weight 70, 30 vigorous minutes give 70 × 8.0 × 30 / 60 = 280.
		temp.exerciseCals = profileEntity.weight * Vigorous_calsPerUnit
				* temp.exerciseMinutes / 60;
		temp.recordedTime = cal.getTime();

		temp.recordType = 0;

		dbManager.insertExerciseRecord(temp);

		cal.add(Calendar.DATE, 2);
		temp.exerciseType = "Moderate";
		temp.exerciseMinutes = 20f;
		temp.exerciseCals = profileEntity.weight * Moderate_calsPerUnit
				* temp.exerciseMinutes / 60;
		temp.recordedTime = cal.getTime();

		temp.recordType = 0;

		dbManager.insertExerciseRecord(temp);

		cal.add(Calendar.DATE, 1);
		temp.exerciseType = "Light";
		temp.exerciseMinutes = 10f;
		temp.exerciseCals = profileEntity.weight * Light_calsPerUnit
				* temp.exerciseMinutes / 60;
		temp.recordedTime = cal.getTime();

		temp.recordType = 0;

		dbManager.insertExerciseRecord(temp);

		cal.add(Calendar.DATE, 1);
	
		temp.exerciseType = "Vigorous";
		temp.exerciseMinutes = 15f;
		temp.exerciseCals = profileEntity.weight * Vigorous_calsPerUnit
				* temp.exerciseMinutes / 60;
		temp.recordedTime = cal.getTime();

		temp.recordType = 0;

		dbManager.insertExerciseRecord(temp);

		cal.add(Calendar.DATE, 1);

		temp.exerciseType = "Moderate";
		temp.exerciseMinutes = 45f;
		temp.exerciseCals = profileEntity.weight * Moderate_calsPerUnit
				* temp.exerciseMinutes / 60;
		temp.recordedTime = cal.getTime();
		temp.recordType = 0;

		dbManager.insertExerciseRecord(temp);

		// The database is closed only after all eight inserts.
		dbManager.close();

	}

}
