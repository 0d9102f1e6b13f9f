/*
 * Seeds the current profile's database with sample glucose records spread over the last ten days,
 * for trying the history graph. addTestData first loads the profile from XML, then opens the
 * database for the preference's profile id. It inserts every record through one reused
 * RecordGlucoseEntity whose fields are reassigned before each insert.
 */
package app.AlroRex.BloodGlucose.History;

import android.content.Context;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.RecordGlucoseEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.Main.AlroRexPreference;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class TestData {


	/**
	 * Counted back from now, records land on day -9 (type 0), -8 (types 0 and 1), -6 (two type 1),
	 * -5 (type 0), -4 (types 0 and 1), -3 (type 0), -1 (type 1) and today (type 0).
	 */
	public void addTestData(Context ctx) {
		RecordGlucoseEntity temp = new RecordGlucoseEntity();
		ProfileXMLManager profileXMLManager = new ProfileXMLManager();
		try {
			// Parse and I/O errors are only printed; inserting carries on with whatever profile id
			// the preference holds.
			profileXMLManager.generateProfileFromXMLFile();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		AlroRexPreference preference = new AlroRexPreference(ctx);
		AlroRexDBManager dbManager = new AlroRexDBManager(ctx);
		dbManager.open(preference.getProfileID());
		
		Calendar cal = Calendar.getInstance();
		// Every later add moves cal forward from here, so the offsets add up.
		cal.add(Calendar.DAY_OF_MONTH, -9);
		temp.glucoseType = "0";
		temp.glucoseLevel = "5.5";
		temp.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(cal.getTime());
		dbManager.insertGlucoseRecord(temp);
		
		cal.add(Calendar.DAY_OF_MONTH, 1);
		temp.glucoseType = "0";
		temp.glucoseLevel = "10.5";
		temp.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(cal.getTime());
		dbManager.insertGlucoseRecord(temp);
		// A second record on the same day with type "1", so day -8 has both a FASTING and a
		// TWO_HOURS_AFTER value.
		temp.glucoseType = "1";
		temp.glucoseLevel = "12";
		temp.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(cal.getTime());
		dbManager.insertGlucoseRecord(temp);
		
		cal.add(Calendar.DAY_OF_MONTH, 2);
		temp.glucoseType = "1";
		temp.glucoseLevel = "10.5";
		temp.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(cal.getTime());
		dbManager.insertGlucoseRecord(temp);
		// Two type "1" records share day -6 and the same time; the graph filtering keeps only the
		// first match for each day.
		temp.glucoseType =  "1";
		temp.glucoseLevel = "11";
		temp.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(cal.getTime());
		dbManager.insertGlucoseRecord(temp);
		
		cal.add(Calendar.DAY_OF_MONTH, 1);
		temp.glucoseType = "0";
		temp.glucoseLevel = "6.2";
		temp.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(cal.getTime());
		dbManager.insertGlucoseRecord(temp);
		
		cal.add(Calendar.DAY_OF_MONTH, 1);
		temp.glucoseType = "0";
		temp.glucoseLevel = "7.5";
		temp.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(cal.getTime());
		dbManager.insertGlucoseRecord(temp);
		temp.glucoseType = "1";
		temp.glucoseLevel = "5.5";
		temp.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(cal.getTime());
		dbManager.insertGlucoseRecord(temp);
		
		cal.add(Calendar.DAY_OF_MONTH, 1);
		temp.glucoseType = "0";
		temp.glucoseLevel = "12";
		temp.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(cal.getTime());
		dbManager.insertGlucoseRecord(temp);
		
		// Skips day -2, leaving a day with no record that the graph fills with a blank entry.
		cal.add(Calendar.DAY_OF_MONTH, 2);
		temp.glucoseType = "1";
		temp.glucoseLevel = "11";
		temp.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(cal.getTime());
		dbManager.insertGlucoseRecord(temp);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		temp.glucoseType = "0";
		temp.glucoseLevel = "7.5";
		temp.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(cal.getTime());
		dbManager.insertGlucoseRecord(temp);
		// Closes the database opened above after the last insert.
		dbManager.close();
	}
}
