/*
 * Screen for editing the A1C value stored in the profile. onCreate loads the profile through
 * ProfileUpdatingManager and presets an A1CValuePicker from it. The save action writes the picked
 * value back to the profile XML and returns to ProfileSettingActivity. Home and back return
 * without saving and without asking, unlike the other profile setting screens.
 */
package app.AlroRex.ProfileSettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Registration.A1C.A1CValuePicker;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ProfileA1CSettingActivity extends Activity {
	private ProfileUpdatingManager profileUpdating;
	private A1CValuePicker a1cPicker;
	private ProfileEntity profile;
	private AlroRexPreference preference;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		profileUpdating = new ProfileUpdatingManager();
		profile = profileUpdating.profile;

		preference = new AlroRexPreference(this);
		
		// Keeps the soft keyboard hidden whenever this window gains focus.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.gg_profile_a1c);

		a1cPicker = new A1CValuePicker(
				findViewById(android.R.id.content).getRootView());
		a1cPicker.buildA1CPicker();
		a1cPicker.setA1CPickerValue(profileUpdating.profile.A1C);
	}

	// add options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_record, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			exit();
			result = true;
			break;
		case R.id.action_add:
			saveAndExit();
			result = true;
			break;

		default: {
			result = super.onOptionsItemSelected(item);
		}
			break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	public void exit() {
		Intent it = new Intent(this, ProfileSettingActivity.class);
		startActivity(it);
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	public void saveAndExit(){
		// The picker holds the selection as text, which is parsed to a float here; for example,
		// "6.5" becomes 6.5f.
		profile.A1C = Float.parseFloat(a1cPicker.selectedA1C);
		// On a write failure the error is printed, the A1C skip flag is left as it is and the
		// screen stays open.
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
		preference.setA1CSkip(false);
		exit();
	}
}
