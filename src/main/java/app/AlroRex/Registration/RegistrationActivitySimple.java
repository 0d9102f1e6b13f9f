/*
 * Hosts the registration screen as a pager holding a single page, the feature-input selection
 * fragment. It listens for the registration task's result and opens the main screen on success.
 * Every onPause hands off to RegistrationOnFinish to rebuild the local upload requests.
 */
package app.AlroRex.Registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.WindowManager;

import app.AlroRex.FeatureInput.AlroRexFeatureInputSelectionSupportFragment;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class RegistrationActivitySimple extends FragmentActivity implements
		NewUserRegistrationRequestAsyncTask.OnRegistrationReceivedListener {
	private static final String TAG = "RAS";
	/**
	 * Set once the fragment list is filled; it is 1 with the current single page.
	 */
	public int fragmentsSize = 0;
	public RegistrationViewPager mPager;
	private PagerAdapter mPagerAdapter;
	public ProfileXMLManager profileXMLManager;
	public AlroRexFeatureInputSelectionSupportFragment alroRexFeatureInputSelectionSupportFragment;

	public AlroRexPreference preference;

	private ArrayList<Fragment> registrationFragments;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan mode shifts the window instead of resizing it when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.gg_activity_screen_slide);
		initialResources();
	}
	@Override
	public void onRegistrationReceivedListener(boolean result) {

		// Registration done, open the main screen
		if (result == true) { 
			toMainActivity();
		}
	}
	public void initialResources(){
		registrationFragments = new ArrayList<Fragment>();

		setTitle("Registration");
		preference = new AlroRexPreference(this);
		profileXMLManager = new ProfileXMLManager();


		// The caller may pass "LastSelected" to restore a page; without it, the first page is
		// shown.
		int position = getIntent().getIntExtra("LastSelected", 0);

		alroRexFeatureInputSelectionSupportFragment = new AlroRexFeatureInputSelectionSupportFragment();
		registrationFragments.add(alroRexFeatureInputSelectionSupportFragment);	

		fragmentsSize = registrationFragments.size();

		mPager = (RegistrationViewPager) findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), registrationFragments);
		mPager.setAdapter(mPagerAdapter);

		initialUserProfileData();
		// The page is selected only after the adapter is attached, because the pager has no pages
		// before that.
		mPager.setCurrentItem(position);
	}

	/**
	 * Has no body; it is called once, before the saved page is selected.
	 */
	public void initialUserProfileData(){
	}


	@Override
	public void onPause() {
		super.onPause();

		RegistrationOnFinish registrationOnFinish = new RegistrationOnFinish(this);
		registrationOnFinish.onRegistrationFinish();
	}

	public void toMainActivity() {
		Intent intent = new Intent(this, AlroRexMainActivity.class);
		startActivity(intent);     
		// The fade is applied right after startActivity, and finish removes this screen so Back
		// does not return to it.
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		finish();
	}

	/**
	 * The adapter returns the same fragment instances held in the list rather than creating new
	 * ones.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		ArrayList<Fragment> tutorialFragments;
		public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<Fragment> _tutorialFragments) {
			super(fm);
			tutorialFragments = _tutorialFragments;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = tutorialFragments.get(position);			
			return fragment;
		}

		@Override
		public int getCount() {
			return tutorialFragments.size();
		}
	}
}
