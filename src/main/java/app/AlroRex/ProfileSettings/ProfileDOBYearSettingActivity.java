/*
 * Screen for editing the birth year stored in the profile. onCreate loads the profile through
 * ProfileUpdatingManager and presets a DOBValuePicker with the stored year. Saving writes the
 * chosen year to the profile XML, clears the DOB skip flag, recomputes target calories and resets
 * the daily calorie balance from them. Home and back compare the picked year with the stored one
 * and offer to save before leaving. exit returns to the new-user or the regular settings screen,
 * depending on the isNewUsr intent extra.
 */
package app.AlroRex.ProfileSettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Registration.DOB.DOBValuePicker;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ProfileDOBYearSettingActivity extends Activity {
	private ProfileUpdatingManager profileUpdating;
	private ProfileEntity profile;
	private DOBValuePicker dobPicker;
	private AlroRexPreference preference;

	private boolean isNewUsr = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		profileUpdating = new ProfileUpdatingManager();
		profile = profileUpdating.profile;

		isNewUsr = getIntent().getBooleanExtra("isNewUsr", false);

		setContentView(R.layout.gg_profile_dob);

		// The picker finds its widgets through the root view, so it has to be built after
		// setContentView.
		dobPicker = new DOBValuePicker(findViewById(android.R.id.content).getRootView());
		dobPicker.buildDOBYearPicker();
		dobPicker.setDOBPickerValue(profileUpdating.profile.DOBYear);

		preference = new AlroRexPreference(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			askToSaveChanges();
			result = true;
			break;
		case R.id.action_add:
			saveAndExit();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	// add options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_profile, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		askToSaveChanges();
	}

	public void exit() {
		Intent it;
		if (isNewUsr) {
			it = new Intent(this, ProfileSettingNewUsrActivity.class);
		} else {
			it = new Intent(this, ProfileSettingActivity.class);
		}
		startActivity(it);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		finish();
	}

	public void askToSaveChanges() {
		// selectedYear is held as text, so both this check and the save parse it. Picking "1970"
		// when 1970 is stored exits without a dialog.
		boolean DOBYearNotChange = profile.DOBYear == Integer.parseInt(dobPicker.selectedYear);
		if (DOBYearNotChange) {
			exit();
		} else {
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
			LayoutInflater inflater = this.getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.gg_dialog_general, null);

			TextView title = (TextView) dialogView.findViewById(R.id.textViewTitleDialog);
			title.setText(R.string.changeWarningTitle);

			TextView content = (TextView) dialogView.findViewById(R.id.textViewContentDialog);
			content.setText(R.string.changeWarningMsg);
			
			dlgBuilder.setView(dialogView);
			// Save stores the year and leaves. Cancel leaves and discards the picked year.
			dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							saveAndExit();
						}
					});
			dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							exit();
						}
					});
			dlgBuilder.show();
		}
	}

	public void saveAndExit() {
		profile.DOBYear = Integer.parseInt(dobPicker.selectedYear);
		try {
			profileUpdating.profileXMLManager.updateProfileXMLFile(profile);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "The profile could not be saved.", Toast.LENGTH_LONG).show();
			return;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Toast.makeText(this, "The profile could not be saved.", Toast.LENGTH_LONG).show();
			return;
		} catch (SAXException e) {
			e.printStackTrace();
			Toast.makeText(this, "The profile could not be saved.", Toast.LENGTH_LONG).show();
			return;
		}
		preference.setDOBSkip(false);
		// Runs before the getters below, so the balance reads whatever target this call stores.
		AlroRexConfiguration.setTargetCaloriesForUsers(this, preference);
		// The balance restarts at target plus offset; for example, a target of 1800 with an offset
		// of 200 gives 2000.
		preference.setDailyCalorieBalance(preference.getTargetCalories()+preference.getTargetCaloriesOffset());
		exit();
	}
}
