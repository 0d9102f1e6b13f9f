package app.AlroRex.Main;

import android.app.ActionBar;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.AlroRex.AskExpert.AlroRexAskExpertActivity;

import com.AlroRex.GlucoGuideplus.R;

/**
 * Manage initilization of action bar and the fucntions based on the actionbar in the main screen
 */
public class AlroRexMainScreenActionBarManager {
    private AlroRexMainActivity activityContext;
    private LayoutInflater mInflater;
    public ActionBar bar;

    /**
     * Constructor
     * @param activity Main screen activity that also listens to the tabs
     */
    public AlroRexMainScreenActionBarManager(AlroRexMainActivity activity) {
        activityContext = activity;
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * Initialize ActionBar
     */
    public void initActionBar() {
        bar = activityContext.getActionBar();
        //Set the NAVIGATION_MODE_TABS mode.
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        //Automatically coming from Android Application Icon and navigate properly back to the main activity.
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowHomeEnabled(true);

        for (int i = 0; i < activityContext.mainPagerAdapter.getCount(); i++) {
            View mCustomView = mInflater.inflate(R.layout.action_bar_tab_custom, null);
            TextView titleText = (TextView) mCustomView.findViewById(R.id.tabText);
            titleText.setText(activityContext.mainPagerAdapter.getPageTitle(i));

            //Add Tab
            bar.addTab(bar.newTab()
                            .setCustomView(mCustomView)
                                    .setTabListener(activityContext)
            );
        }
    }

    /*
     * This following codes are for managing button clicks on the Options Menu
     */

    //Action Bar Menu either item, when click that menu item, it will go on each menu item
    public void launchActivitiesOnMenu(int menuID) {
        switch (menuID) {
            case R.id.expert:
                Intent intent = new Intent(activityContext, AlroRexAskExpertActivity.class);
                activityContext.startActivity(intent);
                activityContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                activityContext.finish();
                break;
        }
    }
}
