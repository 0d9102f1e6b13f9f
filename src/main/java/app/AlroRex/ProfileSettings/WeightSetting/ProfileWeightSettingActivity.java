/*
 * Lets the user pick a body weight on a wheel picker and saves it to the profile, the daily weight
 * log and the calorie settings. onCreate builds one picker, chosen by the preference's global
 * unit, so exactly one of the two picker fields is non-null; the save path and the change check
 * both branch on which one that is. Saving writes the weight into the shared profile object and
 * updates or inserts today's weight record in the per-profile database. It then recomputes BMI,
 * rewrites the profile XML and refreshes the calorie preferences. Every exit path returns to
 * either the new-user or the normal settings screen and finishes this activity.
 */
package app.AlroRex.ProfileSettings.WeightSetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.LocalDataDAO.Entities.WeightEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.ProfileSettings.ProfileSettingActivity;
import app.AlroRex.ProfileSettings.ProfileSettingNewUsrActivity;
import app.AlroRex.ProfileSettings.ProfileUpdatingManager;
import app.AlroRex.Registration.Weight.WeightValuePickerImperic;
import app.AlroRex.Registration.Weight.WeightValuePickerMetric;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ProfileWeightSettingActivity extends Activity
{
	/**
	 * Same object as profileUpdating.profile, so edits made here are what updateProfileXMLFile
	 * writes out.
	 */
	private ProfileEntity profile;
	private LinearLayout					weightLinearLayout;

	/**
	 * Set only when the global unit is Metric; otherwise it stays null and
	 * weightValuePickerImperic is used instead.
	 */
	private WeightValuePickerMetric			weightValuePickerMetric;

	private WeightValuePickerImperic		weightValuePickerImperic;
	/** The imperial picker's selectedWeight as first set from the stored weight */
	private String initialImperialWeight;

	private AlroRexPreference 			preference;
	private ProfileUpdatingManager 			profileUpdating;

	/**
	 * Read from the "isNewUsr" intent extra, defaulting to false; exit() uses it to choose which
	 * settings screen to return to.
	 */
	private boolean isNewUsr=false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must be created before generateWeightView, because the picker is seeded from this
		// manager's profile weight.
		profileUpdating = new ProfileUpdatingManager();
		profile = profileUpdating.profile;

		// The layout must be set before findViewById and before generateWeightView builds pickers
		// against the content root.
		setContentView(R.layout.gg_profile_weight);
		isNewUsr = getIntent().getBooleanExtra("isNewUsr",false);
		weightLinearLayout = (LinearLayout) findViewById(R.id.weightLinearLayout);
		// generateWeightView reads the global unit from preference, so preference has to be
		// created first.
		preference = new AlroRexPreference(this);
		generateWeightView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_profile, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue = true;
		switch (item.getItemId())
		{
			// The up button goes through the unsaved-change check, while action_add saves without
			// asking.
			case android.R.id.home:
				askToSaveChanges();
				break;
			case R.id.action_add:
				saveAndExit();
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}

	/**
	 * selectedWeight is parsed with Float.parseFloat, so a non-numeric string throws
	 * NumberFormatException before anything is saved.
	 */
	public void saveAndExit()
	{
		// Should update the profile file
		if(weightValuePickerMetric != null)
			profile.weight = Float.parseFloat(weightValuePickerMetric.selectedWeight);
		else
			profile.weight = Float.parseFloat(weightValuePickerImperic.selectedWeight);

		WeightEntity weightEntity = new WeightEntity();
		Date now = Calendar.getInstance().getTime();
		weightEntity.measurementTime = AlroRexConfiguration.formateUTCDate(now);
		// Stored as the float's string form; for example, 72.5f becomes "72.5".
		weightEntity.weightValue = profile.weight+"";

		AlroRexDBManager dbManager = new AlroRexDBManager(this);//open DB
		// The database is opened per profile ID and closed again once the update or insert below
		// is done.
		dbManager.open(preference.getProfileID());

		// Check whether there is an exist data for a certain day in DB
		Calendar cal = Calendar.getInstance();
		// Builds the window from today's local midnight to tomorrow's midnight; for example, a
		// save at 15:40 searches from 00:00 that day to 00:00 the next. An existing record in that
		// window is overwritten instead of adding a second entry for the day.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		Date startDate = cal.getTime();
		cal.add(Calendar.DATE, 1);
		Date endDate = cal.getTime();
		Cursor csr = dbManager.getWeightRecordsInDateRange(startDate, endDate);

		// Replaces the time set above, so the record is stored with the format that has no time
		// zone.
		weightEntity.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(now);
		if (weightEntity.UUID.equals(""))
		{
			weightEntity.UUID = UUID.randomUUID().toString();
		}

		if(csr!=null && csr.getCount()>0)
		{
			// The cursor's current row supplies the _id of the record to overwrite.
			long id = csr.getInt(csr.getColumnIndexOrThrow("_id"));
			dbManager.updateWeight(id, weightEntity);//info from UI will update the existing record
		}
		else {
			dbManager.insertWeightRecord(weightEntity);
		}
		// The cursor is closed on both branches, before the database itself is closed.
		if(csr!=null)
			csr.close();
		dbManager.close();//close DB

		// update the BMI
		float h = profile.height/100.0f;
		if(h!=0 && profile.weight!=0)
			profile.BMI = profile.weight/(h*h);
		try
		{
			// On a write failure the user is told and the screen stays open.
			profileUpdating.profileXMLManager.updateProfileXMLFile(profile);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(this, "The profile could not be saved.", Toast.LENGTH_LONG).show();
			return;
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			Toast.makeText(this, "The profile could not be saved.", Toast.LENGTH_LONG).show();
			return;
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			Toast.makeText(this, "The profile could not be saved.", Toast.LENGTH_LONG).show();
			return;
		}
		preference.setWeightSkip(false);
		//setTargetCalories
		AlroRexConfiguration.setTargetCaloriesForUsers(this ,preference);
		// setDailyCalorieBalance
		preference.setDailyCalorieBalance(preference.getTargetCalories()+preference.getTargetCaloriesOffset());
		exit();
	}

	public void askToSaveChanges()
	{
		// Uses exact float equality between the saved weight and the picker's parsed selection;
		// any difference opens the save-or-discard dialog.
		boolean WeightNotChange = true;

		if(weightValuePickerMetric != null)
		{
			if(profile.weight != Float.parseFloat(weightValuePickerMetric.selectedWeight))
				WeightNotChange = false;
		}
		else
		{
			if(Float.parseFloat(initialImperialWeight) != Float.parseFloat(weightValuePickerImperic.selectedWeight))
				WeightNotChange = false;
		}
		if(WeightNotChange)
			exit();
		else
		{
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
			// Set up the custom title
			View dialogView = getLayoutInflater().inflate(R.layout.gg_dialog_general, null);
			TextView tv = (TextView) dialogView.findViewById(R.id.textViewTitleDialog);
			tv.setText(R.string.changeWarningTitle);
			tv = (TextView) dialogView.findViewById(R.id.textViewContentDialog);
			tv.setText(R.string.changeWarningMsg);
			dlgBuilder.setView(dialogView);
			// "Save" runs the full save path, while the negative button discards the selection and
			// leaves.
			dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					saveAndExit();
				}
			});
			dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					exit();
				}
			});
			dlgBuilder.show();
		}
	}

	/**
	 * Any unit value other than exactly "Metric" gets the non-metric wheel and picker. In each
	 * branch the wheel view is added first, and then the picker is built against the activity's
	 * root view and seeded with the saved weight.
	 */
	public void generateWeightView()
	{
		if(preference.getGlobalUnit().equals("Metric"))
		{
			/* add the physical weight wheel view */
			WeightMetricWheelView weightMetricWheelView = new WeightMetricWheelView(this);
			weightLinearLayout.addView(weightMetricWheelView); // add the weight wheel sub-interface into the total interface

			/* add the weight picker */
			weightValuePickerMetric = new WeightValuePickerMetric(findViewById(android.R.id.content).getRootView());
			weightValuePickerMetric.buildWeightPicker();
			/* then set the current weight value */
			weightValuePickerMetric.setWeightPickerValue(profileUpdating.profile.weight);
		}
		else
		{
			/* add the physical weight wheel view */
			WeightmpericWheelView weightWheelView = new WeightmpericWheelView(this);
			weightLinearLayout.addView(weightWheelView); // add the weight wheel sub-interface into the total interface

			/* add the weight picker */
			weightValuePickerImperic = new WeightValuePickerImperic(findViewById(android.R.id.content).getRootView());
			weightValuePickerImperic.buildWeightPicker();
			/* then set the current weight value */
			weightValuePickerImperic.setWeightPickerValue(profileUpdating.profile.weight);
			initialImperialWeight = weightValuePickerImperic.selectedWeight;
		}
	}

	@Override
	public void onBackPressed()
	{
		// The back key goes through the same unsaved-change check as the up button.
		askToSaveChanges();
	}

	public void exit()
	{
		Class<?> dest;
		if(isNewUsr)//Back to New Usr settings
		{
			dest = ProfileSettingNewUsrActivity.class;
		}
		else//back to normal settings
		{
			dest = ProfileSettingActivity.class;
		}
		// The destination screen is started explicitly rather than relying on the back stack.
		Intent intent = new Intent(this, dest);
		startActivity(intent);
		// Called right after startActivity so the fade applies to this transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		this.finish();
	}
}
