package app.AlroRex.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Configuration.AlroRexXMLInitManager;
import app.AlroRex.Exercise.AlroRexPedometer.StepAlarmManagement;
import app.AlroRex.Exercise.AlroRexPedometer.StepServiceManagement;
import app.AlroRex.FeatureInput.AlroRexFeatureInputActivity;
import app.AlroRex.LocalDataDAO.Entities.BrandEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.BrandXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.FeatureInputsXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.MacroNutrientEstimateXMLManager;
import app.AlroRex.Main.Goal.AlroRexGoalSettingActivity;
import app.AlroRex.Main.Reminder.ReminderAlarmManagement;
import app.AlroRex.ProfileSettings.ProfileSettingActivity;
import app.AlroRex.Util.ImageCache;
import app.AlroRex.Util.ImageFetcher;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 *  Class for managing navigation drawer from main screen after successful login.
 */
public class AlroRexNavigationDrawer {
    private AlroRexMainActivity mContext;
    private String[] mMenuItems;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private String[] mMenuItemIcons;
    private CharSequence mTitle;

    //Variables related with clear user data
    private SharedPreferences mState;
    private SharedPreferences.Editor mStateEditor;
    private AlroRexPreference alrorexPreference;

    //Image Fetching Related
    private ImageFetcher mImageFetcher;
    private static final String IMAGE_CACHE_DIR = "thumbs";
    private ImageCache.ImageCacheParams cacheParams;

    /**
     * Constructor
     * @param _mContext Main screen activity context
     */
    public AlroRexNavigationDrawer(AlroRexMainActivity _mContext) {
        this.mContext = _mContext;
        this.mTitle = mContext.getString(R.string.menu);
    }

    /**
     * Setter - Set title
     * @param title CharSequence format title. for example, "Log book" instead of R.id.somebutton.
     */
    public void setTitle(CharSequence title) {
        this.mTitle = title;
        this.mContext.getActionBar().setTitle(mTitle);
    }

    /**
     * Method for setting up navigation drawer related gadgets
     */
    public void createNavigationDrawer() {

        mDrawerLayout = (DrawerLayout)mContext.findViewById(R.id.drawer_layout);
        mDrawerList = (ListView)mContext.findViewById(R.id.left_drawer);

        mMenuItems = mContext.getResources().getStringArray(R.array.menuTypes);
        mMenuItemIcons = mContext.getResources().getStringArray(R.array.menuIcons);
        AlroRexNavigatorListAdapter alroRexNavigatorListAdapter =
                new AlroRexNavigatorListAdapter(mContext,mMenuItems,mMenuItemIcons);

        // Set up ImageFetcher
        mImageFetcher = new ImageFetcher(mContext, alroRexNavigatorListAdapter.getImageWidth());
        mImageFetcher.setLoadingImage(R.drawable.gg_background_main);

        cacheParams = new ImageCache.ImageCacheParams(mContext, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.10f);

        mImageFetcher.addImageCache(mContext.getSupportFragmentManager(), cacheParams);

        alroRexNavigatorListAdapter.setImageFetcher(mImageFetcher);
        mDrawerList.setAdapter(alroRexNavigatorListAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        mDrawerList.setBackgroundColor(mContext.getResources().getColor(R.color.mainbackgroundcolor));

        //ActionBar Drawer Toggle related settings
        mDrawerLayout = (DrawerLayout) mContext.findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(mContext,mDrawerLayout,R.drawable.ic_navigation_drawer,
                R.string.drawer_open,R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                mContext.getActionBar().setTitle(mTitle);
                //Reset options Menu. Update option menu state.
                mContext.invalidateOptionsMenu();

                if (mImageFetcher != null) {
                    mImageFetcher.flushCache();
                }
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mContext.getActionBar().setTitle(mTitle);
                //Reset options Menu. Update option menu state.
                mContext.invalidateOptionsMenu();
            }
        };
        setTitle(mTitle);
        //Syncronize state and sandwich visuals. show correct crossarrow or reversed.
        mDrawerToggle.syncState();
        mContext.getActionBar().setIcon(R.drawable.ic_action_ic_drawer);
        //Need to set drawer shadow and set DrawerListener
        mDrawerLayout.setDrawerShadow(
                R.drawable.drawer_shadow,
                GravityCompat.START
        );
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Run the selected menu item's action and close the drawer
     * @param position index of the list selected by user
     */
    private void selectItem(int position) {
        mDrawerList.setItemChecked(position, true);
        launchActivitiesOnMenu(position);

        //Close the navigation drawer
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /** Forwards drawer list clicks to selectItem */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Method for each drawer menu's function, including activity starting
     * @param menuIndexID id of menuItems
     */
    public void launchActivitiesOnMenu(int menuIndexID) {
        Intent intent;
        switch(menuIndexID) {
            case 0:
                // Load brand information and open the company's web page.
                BrandXMLManager brandXMLManager = new BrandXMLManager(mContext);
                BrandEntity brandEntity = null;
                try {
                    brandEntity = brandXMLManager.generateBrandEntityFromXMLFile();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Homepage configuration related codes
                String linkURL = brandEntity != null ? brandEntity.homePage : "";
                if (linkURL.length()>0) {
                    try {
                        URI uri = new URI(linkURL);
                        String scheme = uri.getScheme();
                        // Relative links have no scheme and are not opened
                        if (scheme != null) {
                            switch (scheme) {
                                case "http":
                                case "https":
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkURL));
                                    mContext.startActivity(browserIntent);
                            }
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // My Profile
            case 1:
                intent = new Intent(mContext, ProfileSettingActivity.class);
                intent.putExtra("NewUser",false);
                mContext.startActivity(intent);
                mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                mContext.finish();
                break;
            // Features
            case 2:
                intent = new Intent(mContext, AlroRexFeatureInputActivity.class);
                mContext.startActivity(intent);
                mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                mContext.finish();
                break;
            // Goal
            case 3:
                intent = new Intent(mContext, AlroRexGoalSettingActivity.class);
                mContext.startActivity(intent);
                mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                mContext.finish();
                break;
            // Online Logbook
            case 4:
                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mContext);

                LayoutInflater inflater = mContext.getLayoutInflater();
                View dialoglayout = inflater.inflate(R.layout.gg_dialog_online_logbook, null);

                TextView textViewTitleDialog = (TextView) dialoglayout.findViewById(R.id.textViewTitleDialog);
                textViewTitleDialog.setText(mMenuItems[menuIndexID]);

                TextView textViewURL = (TextView) dialoglayout.findViewById(R.id.textViewURL);
                textViewURL.setMovementMethod(LinkMovementMethod.getInstance());

                dlgBuilder.setView(dialoglayout);
                dlgBuilder.setNeutralButton("OK", null);
                dlgBuilder.show();
                break;
            // Setup Guide
            case 5:
                Locale loc = mContext.getResources().getConfiguration().locale;
                String url = null;
                if (loc.getLanguage().equals(Locale.FRENCH.getLanguage())) {
                    url = "https://vendor.example/guide_Fr.html";
                } else {
                    url = "https://vendor.example/guide_En.html";
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                if(url != null) {
                    i.setData(Uri.parse(url));
                    mContext.startActivity(i);
                }
                break;
            // Contact Support
            case 6:
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("plain/text");
                String[] aEmailList = { "support@vendor.example" };
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[AlroRex Support Team]");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "Message to AlroRex Support");
                mContext.startActivity(Intent.createChooser(intent, "Send Email"));
                break;
            // Sign out
            case 7:
                // (1) Whatever sign out, stop the step counter
                StepServiceManagement stepServiceManagement = new StepServiceManagement();
                stepServiceManagement.stopStepService(mContext);
                // Cancel the step alarm
                StepAlarmManagement stepAlarmManagement = new StepAlarmManagement(mContext);
                stepAlarmManagement.cancelAlarm();

                // (2) Clear the "state" shared preferences
                mState = mContext.getSharedPreferences("state", Context.MODE_PRIVATE);
                mStateEditor = mState.edit();
                mStateEditor.clear();
                mStateEditor.commit();

                // (3) Clear all remiander
                ReminderAlarmManagement reminder = new ReminderAlarmManagement(mContext);
                reminder.cancelAllRemindersForCurrentUser();

                // (4) release SQL Connection if it is existed
                AlroRexDBManager dbManager = new AlroRexDBManager(mContext);
                dbManager.releaseHelper();

                // (5) Clear shared preferences all data and DAO data files
                alrorexPreference = new AlroRexPreference(mContext);
                AlroRexXMLInitManager alroRexXmlInitManager = new AlroRexXMLInitManager();
                File SDFile = Environment.getExternalStorageDirectory();
                File _xmlFolder = new File(SDFile.getAbsolutePath() + AlroRexConfiguration.ROOT_FILE_PATH);
                // to clear all user data
                // two functions, first, clear all shared preference
                alrorexPreference.clear();
                // second, clear all asset file.
                alrorexPreference.setDataRemover(false);
                alroRexXmlInitManager.signOutToRemove(_xmlFolder);

                // After that remove all Asset file related XML
                // checking macro nutrition estiamte file and feature input XML file and if it is, delete it.
                MacroNutrientEstimateXMLManager macroNutrientEstimateXMLManager = new MacroNutrientEstimateXMLManager(mContext, alrorexPreference);
                if (macroNutrientEstimateXMLManager.checkXMLFileExist()){
                    macroNutrientEstimateXMLManager.deleteXMLFile();
                }
                FeatureInputsXMLManager featureInputsXMLManager = new FeatureInputsXMLManager(mContext);
                if (featureInputsXMLManager.checkXMLFileExist()){
                    featureInputsXMLManager.deleteXMLFile();
                }
                //finally go to the splash screen.
                intent = new Intent(mContext, AlroRexSplashActivity.class);
                mContext.startActivity(intent);
                mContext.finish();
                mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

        }
    }

    /*
     * This part includes getters for private fields
     */

    public Activity getmContext() {
        return mContext;
    }

    public String[] getmMenuItems() {
        return mMenuItems;
    }

    public ListView getmDrawerList() {
        return mDrawerList;
    }

    public DrawerLayout getmDrawerLayout() {
        return mDrawerLayout;
    }

    public ActionBarDrawerToggle getmDrawerToggle() {
        return mDrawerToggle;
    }

    public CharSequence getmTitle() {
        return mTitle;
    }
}
