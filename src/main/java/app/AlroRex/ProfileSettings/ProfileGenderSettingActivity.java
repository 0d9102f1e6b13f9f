/*
 * Screen for editing the gender stored in the profile. onCreate loads the profile through
 * ProfileUpdatingManager and presets a GenderPicker with the stored value. Saving writes the
 * selected gender to the profile XML, clears the DOB skip flag, recomputes target calories and
 * resets the daily calorie balance from them. Home and back compare the selection with the stored
 * gender and offer to save before leaving. exit returns to the new-user or the regular settings
 * screen, depending on the isNewUsr intent extra.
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
import app.AlroRex.Registration.DOB.GenderPicker;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ProfileGenderSettingActivity extends Activity {
	private ProfileUpdatingManager profileUpdating;
	private ProfileEntity profile;
	private GenderPicker genderPicker;
	private AlroRexPreference preference;

	private boolean isNewUsr = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		profileUpdating = new ProfileUpdatingManager();
		profile = profileUpdating.profile;

		setContentView(R.layout.gg_profile_gender);

		isNewUsr = getIntent().getBooleanExtra("isNewUsr", false);

		// The picker also receives this activity. It reads its widgets from the root view, which
		// setContentView has filled just above.
		genderPicker = new GenderPicker(findViewById(android.R.id.content).getRootView(),this);
		genderPicker.buildGenderPicker();
		// Presets the picker with the stored gender, which askToSaveChanges later compares
		// against.
		genderPicker.setGenderPickerValue(profileUpdating.profile.gender);

		preference = new AlroRexPreference(this);
	}

	// add options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_profile, menu);

		return super.onCreateOptionsMenu(menu);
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
		// Uses equals, so only an identical string from the picker counts as unchanged and skips
		// the dialog.
		boolean GenderNotChanged = profile.gender.equals(genderPicker.selectedGenderType);
		if (GenderNotChanged) {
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
			
			dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							saveAndExit();
						}
					});
			// Cancel leaves without writing, so the picked gender is discarded.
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
		// The picker's selected string is stored as is.
		profile.gender = genderPicker.selectedGenderType;
		try {
			// On a write failure the user is told and the screen stays open.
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
		// Clears the DOB skip flag, then recomputes target calories before the getters below read
		// them.
		preference.setDOBSkip(false);
		AlroRexConfiguration.setTargetCaloriesForUsers(this,preference);
		// The balance restarts at target plus offset; for example, a target of 1500 with an offset
		// of 100 gives 1600.
		preference.setDailyCalorieBalance(preference.getTargetCalories()+preference.getTargetCaloriesOffset());
		exit();
	}
}
