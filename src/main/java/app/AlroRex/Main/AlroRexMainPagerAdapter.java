/*
 * Supplies the main screen's four pages to the pager, with Home, Input, Progress and Reminder at
 * indexes 0 to 3, and their tab titles from the mainTabs string array.
 */
package app.AlroRex.Main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import app.AlroRex.Main.Home.AlroRexHomeFragment;
import app.AlroRex.Main.Input.AlroRexInputFragment;
import app.AlroRex.Main.Progress.AlroRexProgressFragment;
import app.AlroRex.Main.Reminder.AlroRexReminderFragment;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class AlroRexMainPagerAdapter extends FragmentStatePagerAdapter {
	
	/**
	 * Filled once in the constructor, so getCount is always 4 and getItem hands back these same
	 * instances instead of creating new ones.
	 */
	ArrayList <Fragment> mainFragments = new ArrayList<Fragment>();
	String[] fragmentTitles;
	
	public AlroRexMainPagerAdapter(FragmentManager fm,Context mainActivityContext) {
		super(fm);
		mainFragments.add(new AlroRexHomeFragment());
		mainFragments.add(new AlroRexInputFragment());
		mainFragments.add(new AlroRexProgressFragment());
		mainFragments.add(new AlroRexReminderFragment());
		// Titles are looked up by page index, so mainTabs needs at least four entries; position 2,
		// for example, returns the third string, the title shown over Progress.
		fragmentTitles =  mainActivityContext.getResources().getStringArray(R.array.mainTabs);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = mainFragments.get(position);
		return fragment;
	}

	@Override
	public int getCount() {
		return mainFragments.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position){
		return fragmentTitles[position];
	}
}
