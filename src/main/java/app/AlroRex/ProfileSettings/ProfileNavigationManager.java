/*
 * Builds the rows of the profile setting lists and moves from a list to the screen that edits one
 * profile field. setUpProfileListItems remembers whether the list belongs to the new-user setup;
 * every enter* method passes that flag on as the "isNewUsr" extra, so that the field screen
 * returns to the same list, and finishes the list, which the field screen starts again on exit.
 */
package app.AlroRex.ProfileSettings;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.AlroRex.ProfileSettings.HeightSetting.ProfileHeightSettingActivity;
import app.AlroRex.ProfileSettings.MedicalConditionsSetting.ProfileMedicalConditionsActivity;
import app.AlroRex.ProfileSettings.WaistSetting.ProfileWaistSettingActivity;
import app.AlroRex.ProfileSettings.WeightSetting.ProfileWeightSettingActivity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileNavigationManager {

    private static final String TAG = "ProfileNavigationManager";

    // the profile list activity that owns this manager
    private Activity hostActivity;

    // whether the host list is the new-user profile setup
    private boolean isNewUsr;

    public ProfileNavigationManager(Activity _hostActivity)
    {
        hostActivity = _hostActivity;
        isNewUsr = hostActivity instanceof ProfileSettingNewUsrActivity;
    }

    /**
     * The titles of the profile rows. A new user has no email or BMI row to look at yet.
     * @param isNewUsr true for the new-user profile setup.
     * @return the row titles, each one of the R.string.profile_* strings.
     */
    public List<String> setUpProfileListItems(boolean isNewUsr)
    {
        this.isNewUsr = isNewUsr;
        List<String> profileItems = new ArrayList<String>();
        if (!isNewUsr)
            profileItems.add(hostActivity.getString(R.string.profile_email));
        profileItems.add(hostActivity.getString(R.string.profile_name));
        profileItems.add(hostActivity.getString(R.string.profile_ID));
        profileItems.add(hostActivity.getString(R.string.profile_gender));
        profileItems.add(hostActivity.getString(R.string.profile_birth));
        profileItems.add(hostActivity.getString(R.string.profile_condition));
        profileItems.add(hostActivity.getString(R.string.profile_units));
        profileItems.add(hostActivity.getString(R.string.profile_weight));
        profileItems.add(hostActivity.getString(R.string.profile_height));
        profileItems.add(hostActivity.getString(R.string.profile_waist));
        if (!isNewUsr)
            profileItems.add(hostActivity.getString(R.string.profile_bmi));
        profileItems.add(hostActivity.getString(R.string.profile_access));
        profileItems.add(hostActivity.getString(R.string.profile_calories));
        return profileItems;
    }

    public void enterNameRecordingActivity()
    {
        enterActivity(ProfileNameSettingActivity.class);
    }

    public void enterIDActivity()
    {
        enterActivity(ProfileIDSettingActivity.class);
    }

    public void enterGenderActivity()
    {
        enterActivity(ProfileGenderSettingActivity.class);
    }

    public void enterDOBActivity()
    {
        enterActivity(ProfileDOBYearSettingActivity.class);
    }

    public void enterMedicalConditionActivity()
    {
        enterActivity(ProfileMedicalConditionsActivity.class);
    }

    public void enterUnitsActivity()
    {
        enterActivity(ProfileUnitSettingActivity.class);
    }

    public void enterWeightRecordingActivity()
    {
        enterActivity(ProfileWeightSettingActivity.class);
    }

    public void enterHeightActivity()
    {
        enterActivity(ProfileHeightSettingActivity.class);
    }

    public void enterWaistRecordingActivity()
    {
        enterActivity(ProfileWaistSettingActivity.class);
    }

    public void enterAccessCodeRecordingActivity()
    {
        enterActivity(ProfileAccessCodeSettingActivity.class);
    }

    public void enterCaloriesDistributionRecordingActivity()
    {
        enterActivity(ProfileSettingMealDistributionActivity.class);
    }

    /**
     * Start the setting screen of one profile field and leave the list.
     */
    private void enterActivity(Class nextActivity)
    {
        Log.d(TAG, "enter " + nextActivity.getSimpleName() + ", new user: " + isNewUsr);
        Intent intent = new Intent(hostActivity, nextActivity);
        intent.putExtra("isNewUsr", isNewUsr);
        hostActivity.startActivity(intent);
        hostActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        hostActivity.finish();
    }
}
