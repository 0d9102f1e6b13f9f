package app.AlroRex.ProfileSettings;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.AlroRex.GlucoGuideplus.R;

/**
 * On the profile setting, in the meal distribution entry.
 */
public class ProfileSettingMealDistributionActivity extends Activity
    implements ProfileSettingMealCaloriesDistributionFragment.OnMealDistributionFragmentInteractionListener {

    //a ProfileSettingMealCaloriesDistributionFragment instance
    private ProfileSettingMealCaloriesDistributionFragment currentFragment;

    //where toggle: decide whether it is a new user
    private boolean isNewUsr = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting_meal_distribution);

        //initial currentFragment
        currentFragment = (ProfileSettingMealCaloriesDistributionFragment)getFragmentManager()
                .findFragmentById(R.id.mealDistributionFragment);

        //get the boolean indicating whether it is new instanced user
        isNewUsr = getIntent().getBooleanExtra("isNewUsr", false);

        //pass this info to later on
        currentFragment.isNewUsr = isNewUsr;
    }

    //action bar creation
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_record_calories_distribution, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if(currentFragment != null)
                    currentFragment.exit();
                break;
            case R.id.action_add:
                if(currentFragment != null)
                    currentFragment.saveAndExit();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onMealDistributionFragmentInteraction(Uri uri) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(currentFragment != null) {
            currentFragment.exit();
        }

    }
}
