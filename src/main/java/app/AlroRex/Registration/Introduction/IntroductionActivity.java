/*
 * Runs a two-page introduction in a ViewPager: an intro page, then a login page. A radio group
 * mirrors the current page, and tapping a radio button moves to its page. The back key steps to
 * the previous page before leaving the screen. The fragment list built in onCreate sets the page
 * order, which must match the radio mapping in setTab and the button order in the group.
 */
package app.AlroRex.Registration.Introduction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class IntroductionActivity extends FragmentActivity {

    private ArrayList<Fragment>   introductionFragments;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    private RadioGroup radioGroup = null;
    private View.OnClickListener radioOnClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Build View
        setContentView(R.layout.gg_activity_introduction);

        getActionBar().hide();

        // Add fragment to fragment array
        introductionFragments   = new ArrayList<Fragment>();

        // List order gives page indices: 0 is the intro and 1 is login, matching the radio cases
        // in setTab.
        introductionFragments.add(newIntroductionFragmentInstance());
        introductionFragments.add(newLogInFragmentInstance(0));

        // Viewpager layout
        mPager = (ViewPager) findViewById(R.id.pager);


        // The adapter returns these instances, so each page keeps the fragment object built here.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(),introductionFragments);
        mPager.setAdapter(mPagerAdapter);
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // The listener reads radioGroup only when a page is selected, after onCreate has assigned
        // it below.
        setTab();

        radioGroup = (RadioGroup)findViewById(R.id.radiogroup);

        radioOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked button is already checked when onClick runs. Its index among the
                // group's children is used as the page index, so the first button opens page 0 and
                // the last opens page 1.
                mPager.setCurrentItem(radioGroup.indexOfChild(findViewById(radioGroup.getCheckedRadioButtonId())), true);
            }
        };

        radioGroup.findViewById(R.id.firstRadioButton).setOnClickListener(radioOnClick);
        radioGroup.findViewById(R.id.lastRadioButton).setOnClickListener(radioOnClick);
    }


    @Override
    protected void onDestroy() {
        // Removes the page listener added in setTab.
        mPager.clearOnPageChangeListeners();
        super.onDestroy();
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<Fragment> introFragments;

        public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            introFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = introFragments.get(position);

            return fragment;
        }

        @Override
        public int getCount() {
            return introFragments.size();
        }
    }

    public static IntroductionFragment_new newIntroductionFragmentInstance() {
        IntroductionFragment_new fragment = new IntroductionFragment_new();
        return fragment;
    }

    public static LogInFragment newLogInFragmentInstance(int position) {
        LogInFragment fragment = new LogInFragment();
        Bundle args = new Bundle();
        // Stored under "index"; LogInFragment's view code never reads it.
        args.putInt("index", position);
        fragment.setArguments(args);
        return fragment;
    }


    private void setTab(){
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Only the two existing pages have a matching radio button; other positions leave
                // the check unchanged.
                switch (position){
                    case 0:
                        radioGroup.check(R.id.firstRadioButton);
                        break;
                    case 1:
                        radioGroup.check(R.id.lastRadioButton);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // If on the first page, leave the screen as usual
        if (mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }
}
