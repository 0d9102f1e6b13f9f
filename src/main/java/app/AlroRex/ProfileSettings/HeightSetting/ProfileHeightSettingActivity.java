/*
 * Edits the profile height with a wheel picker that matches the global unit preference, then saves
 * the profile and recomputes BMI and calorie targets. onCreate loads the profile through
 * ProfileUpdatingManager, and generateHeightView builds exactly one picker, either metric or
 * imperial, preset to the stored height. askToSaveChanges and saveAndExit both choose between the
 * pickers by checking whether the metric one is null. Leaving through back or home compares the
 * picker with the stored height and prompts only when they differ. exit always starts the parent
 * settings screen fresh and finishes this one.
 */
package app.AlroRex.ProfileSettings.HeightSetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.ProfileSettings.ProfileSettingActivity;
import app.AlroRex.ProfileSettings.ProfileSettingNewUsrActivity;
import app.AlroRex.ProfileSettings.ProfileUpdatingManager;
import app.AlroRex.Registration.Weight.HeightValuePickerImperic;
import app.AlroRex.Registration.Weight.HeightValuePickerMetric;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ProfileHeightSettingActivity extends Activity {
    private ProfileUpdatingManager profileUpdating;
    private ProfileEntity profile;
    private LinearLayout heightLayout;
    private HeightValuePickerImperic heightValuePickerImperic;
    private HeightValuePickerMetric heightValuePickerMetric;
    private AlroRexPreference preference;
    /**
     * Read from the intent extra. It decides whether exit returns to the new-user settings screen
     * or the regular one.
     */
    private boolean isNewUsr = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profileUpdating = new ProfileUpdatingManager();
        profile = profileUpdating.profile;
        isNewUsr = this.getIntent().getBooleanExtra("isNewUsr", false);
        setContentView(R.layout.gg_profile_height);
        heightLayout = (LinearLayout) findViewById(R.id.heightLinearLayout);
        preference = new AlroRexPreference(this);
        generateHeightView();
    }

    public void generateHeightView() {
        // Any unit value other than exactly "Metric" gets the imperial wheel.
        if (preference.getGlobalUnit().equals("Metric")) {
            HeightMetricWheelView metricWheelView = new HeightMetricWheelView(this);
            heightLayout.addView(metricWheelView);
            // The picker is given the activity's root view after the wheel has been added, so the
            // wheel's widgets are already in the hierarchy it receives.
            heightValuePickerMetric = new HeightValuePickerMetric
                    (this.findViewById(android.R.id.content).getRootView());
            heightValuePickerMetric.buildHeightPicker();
            // Presetting the picker to the stored height is what lets an unchanged exit skip the
            // save prompt.
            heightValuePickerMetric.setHeightPickerValue(profileUpdating.profile.height);
        } else {
            HeightImpericWheelView impericWheelView = new HeightImpericWheelView(this);
            heightLayout.addView(impericWheelView);
            heightValuePickerImperic = new HeightValuePickerImperic
                    (this.findViewById(android.R.id.content).getRootView());
            heightValuePickerImperic.buildHeightPicker();
            heightValuePickerImperic.setHeightPickerValue(profileUpdating.profile.height);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through the same change check as the back button.
                askToSaveChanges();
                result = true;
                break;
            case R.id.action_add:
                // The add action saves at once without a prompt.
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
    public void onBackPressed()
    {
        askToSaveChanges();
        return;
    }

    public void exit()
    {
        Intent intent;
        Class<?> parentActivity;
        if(isNewUsr)
        {
            parentActivity = ProfileSettingNewUsrActivity.class;
        }else {
            parentActivity = ProfileSettingActivity.class;
        }
        intent = new Intent(this, parentActivity);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    public void askToSaveChanges()
    {
        // This is an exact float comparison of the stored height with the picker's string parsed
        // to a float. For example, a stored 170.0 and a picker value of "170" compare equal, so
        // the screen exits without a dialog.
        boolean HeightNotChanged = true;
        if(heightValuePickerMetric != null )
        {
            if(profile.height != Float.parseFloat(heightValuePickerMetric.selectedHeight))
                HeightNotChanged = false;
        }
        else if (profile.height != Float.parseFloat(heightValuePickerImperic.selectedHeight))
        {
            HeightNotChanged = false;
        }
        if(HeightNotChanged)
        {
            exit();
            return;
        }
        // Save writes and then exits, while Cancel exits and discards the picker value.
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.gg_dialog_general, null);
        TextView textViewTitleTextView = (TextView)view.findViewById(R.id.textViewTitleDialog);
        textViewTitleTextView.setText(R.string.changeWarningTitle);
        TextView textViewContentTextView = (TextView)view.findViewById(R.id.textViewContentDialog);
        textViewContentTextView.setText(R.string.changeWarningMsg);
        dlgBuilder.setView(view);

        dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                saveAndExit();
            }
        });
        dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                exit();
            }
        });
        dlgBuilder.show();
    }

    public void saveAndExit()
    {
        if(heightValuePickerMetric != null )
        {
            profile.height = Float.parseFloat(heightValuePickerMetric.selectedHeight);
        }
        else
        {
            //Because picker stores the data as string
            profile.height = Float.parseFloat(heightValuePickerImperic.selectedHeight);
        }
        // This treats the height as centimetres. For example, a height of 170 gives 1.7 m, and a
        // weight of 65 gives a BMI of 65 / 2.89 ≈ 22.49. BMI is left unchanged when either the
        // height or the weight is zero.
        float heightInMeters = profile.height/100.0f;
        if(heightInMeters!= 0.0f && profile.weight != 0.0f)
        {
            //Updating BMI
            profile.BMI = profile.weight/(heightInMeters*heightInMeters);
        }
        // Write failures are printed, and the method then returns without recomputing calories or exiting.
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
        preference.setWeightSkip(false);
        AlroRexConfiguration.setTargetCaloriesForUsers(this, preference);
        // The balance is the target plus the offset, read after the recalculation call. For
        // example, a target of 2000 and an offset of -300 give 1700.
        preference.setDailyCalorieBalance(preference.getTargetCalories()+ preference.getTargetCaloriesOffset());
        exit();
    }
}
