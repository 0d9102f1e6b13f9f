/*
 * Lets the user pick the weight and height unit and the blood glucose unit, each stored on the
 * profile as the string "0" or "1". onCreate copies the profile's current codes into local fields
 * and checks the matching radio buttons, and the click methods change only those local fields. On
 * leaving, the fields are compared with the profile, and if either differs the user is asked
 * whether to save. saveAndExit writes the codes to the profile, their unit names to
 * AlroRexPreference and the profile to its XML file, then returns to the new-user or normal
 * profile list, chosen by the isNewUsr intent extra.
 */
package app.AlroRex.ProfileSettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ProfileUnitSettingActivity extends Activity {

	private ProfileEntity profile;
	/**
	 * Read from the isNewUsr intent extra and false when that extra is absent; it decides which
	 * list exit returns to.
	 */
	private boolean isNewUsr = false;
	private RadioButton globalLastSelectedButton;
	private RadioButton bgUnitLastSelectedButton;
	private String bgUnit;
	private String measureUnit;
	private ProfileUpdatingManager profileUpdating;
	private AlroRexPreference preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        profileUpdating = new ProfileUpdatingManager();
		profile = profileUpdating.profile;
		setContentView(R.layout.gg_profilesetting_unit);
		isNewUsr = getIntent().getBooleanExtra("isNewUsr", false);
		preference = new AlroRexPreference(this);
		// keep the soft keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		bgUnit = profile.bgUnit;
		measureUnit = profile.measureUnit;
		
		// Code "0" checks the metric button and "1" the imperial one; any other value leaves both
		// unchecked, while measureUnit still holds that value.
		if(profile.measureUnit.equals("0")) {
			globalLastSelectedButton = ((RadioButton)findViewById(R.id.metricRadioButton));
			globalLastSelectedButton.setChecked(true);
		}else if(profile.measureUnit.equals("1")) {
			globalLastSelectedButton = ((RadioButton)findViewById(R.id.imperialRadioButton));
			globalLastSelectedButton.setChecked(true);
		}
		// Code "0" checks mmol and "1" checks mg/dL; any other value leaves both unchecked.
		if(profile.bgUnit.equals("0")) {
			bgUnitLastSelectedButton = ((RadioButton)findViewById(R.id.mmolRadioButton));
			bgUnitLastSelectedButton.setChecked(true);
		}else if(profile.bgUnit.equals("1")) {
			bgUnitLastSelectedButton = ((RadioButton)findViewById(R.id.mgdlRadioButton));
			bgUnitLastSelectedButton.setChecked(true);
		}
	}


	/**
	 * Updates measureUnit only when the clicked button is now checked; nothing is saved until
	 * saveAndExit runs.
	 */
	public void onWeightHeightRadioButtonClicked(View view) {
		boolean checked = ((RadioButton) view).isChecked();
		switch(view.getId()) {
		case R.id.metricRadioButton:
			if (checked) {
				measureUnit = "0";
			}
			break;
		case R.id.imperialRadioButton:
			if (checked) {
				measureUnit = "1";
			}
			break;
		}
	}

	public void onBGMMOLRadioButtonClicked(View view) {
		boolean checked = ((RadioButton) view).isChecked();

		switch(view.getId()) {
		case R.id.mmolRadioButton:
			if (checked) {
				bgUnit = "0";		
			}
			break;
		case R.id.mgdlRadioButton:
			if (checked) {
				bgUnit = "1";		
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_profile, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case android.R.id.home:
			askToSaveChanges();
			return true;
		case R.id.action_add:
			saveAndExit();
			return true;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onBackPressed() {
		askToSaveChanges();
	}

	public void askToSaveChanges() {
		boolean UnitNotChanged;
		// Both local codes must still equal the profile's for the user to leave without a prompt.
		if(profile.bgUnit.equals(bgUnit)&&
				profile.measureUnit.equals(measureUnit)) {
			UnitNotChanged = true;
		}
		else {
			UnitNotChanged = false;
		}
		if(UnitNotChanged){
			exit();
		}else {
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
			View view = getLayoutInflater().inflate(R.layout.gg_dialog_general, null);
			((TextView)view.findViewById(R.id.textViewTitleDialog)).setText(R.string.changeWarningTitle);
			((TextView)view.findViewById(R.id.textViewContentDialog)).setText(R.string.changeWarningMsg);
			dlgBuilder.setView(view);
			dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveAndExit();
				}
			});
			dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					exit();
				}
			});
			// Save runs saveAndExit, while Cancel exits without writing and drops the local
			// choices.
			dlgBuilder.show();
		}
	}

	public void exit() {
		Class parentActivity;
		if (isNewUsr) {
			parentActivity = ProfileSettingNewUsrActivity.class;
		} else {
			parentActivity = ProfileSettingActivity.class;
		}
		Intent intent = new Intent(this, parentActivity);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	public void saveAndExit() {
		String oldBgUnit = profile.bgUnit;
		String oldMeasureUnit = profile.measureUnit;
		try {
			// The profile is changed before the XML write and gets its old codes back if the
			// write throws; the preferences are set only after the write succeeds.
			profile.bgUnit = bgUnit;
			profile.measureUnit = measureUnit;
			profileUpdating.profileXMLManager.updateProfileXMLFile(profile);
			// Any code other than "0" maps to Imperial, and likewise any blood glucose code other
			// than "0" maps to mg/dL below.
			if (measureUnit.equals("0")) 
				preference.setGlobalUnit("Metric");
			else
				preference.setGlobalUnit("Imperial");
			if (bgUnit.equals("0")) 
				preference.setBGUnit("mmol/L");
			else
				preference.setBGUnit("mg/dL");

		} catch (IOException e) {
			e.printStackTrace();
			restoreAfterFailedSave(oldBgUnit, oldMeasureUnit);
			return;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			restoreAfterFailedSave(oldBgUnit, oldMeasureUnit);
			return;
		} catch (SAXException e) {
			e.printStackTrace();
			restoreAfterFailedSave(oldBgUnit, oldMeasureUnit);
			return;
		}
		// exit runs only when the file was written.
		exit();
	}

	private void restoreAfterFailedSave(String oldBgUnit, String oldMeasureUnit) {
		profile.bgUnit = oldBgUnit;
		profile.measureUnit = oldMeasureUnit;
		Toast.makeText(this, "The unit settings could not be saved.", Toast.LENGTH_LONG).show();
	}
}
