/*
 * Shows the current profile's recorded meals in a list, loading each meal and its food items from
 * the local database into entities that feed a list adapter, which draws photos through an image
 * fetcher with a thumbnail cache. A tap opens the meal for editing in the meal record screen. A
 * long press starts an action mode whose tag holds the row position. Its menu either relogs the
 * meal as a new record stamped with the current time and queued for upload, or asks for
 * confirmation and then deletes it. After either change the history is reloaded and the adapter
 * rebuilt, and each screen change started here also finishes this activity.
 */
package app.AlroRex.MealRecord;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordMealEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.MealRecordsXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.RecordsUploadingXMLManager;
import app.AlroRex.Main.AlroRexHelpTipDialogFragment;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Util.ImageCache;
import app.AlroRex.Util.ImageFetcher;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AlroRexDietMainActivity extends FragmentActivity implements
                                                                    AdapterView.OnItemLongClickListener,
                                                                    AdapterView.OnItemClickListener,
                                                                    AlroRexHelpTipDialogFragment.OnHelpTipDialogInteractionListener{
	private final static String TAG = "GGDMA";
	private AlroRexDBManager dbManager;
	/**
	 * Tab index sent back as "LastSelected" when returning to the main activity; nothing here
	 * changes it.
	 */
	private int parentMainActivityTabIndex = 1;
	private ListView mealsListView;
	private AlroRexDietMainListAdapter dietMainListAdapter;
	/**
	 * Number of meals from the last history load; displayMealTitleText hides the title when it is
	 * zero.
	 */
	private int mealSize;
	private TextView mealTitleTextView;
	/**
	 * Meal picked through the action mode, kept in a field so the delete dialog's confirm
	 * listener, which runs later, can still reach it.
	 */
	private RecordMealEntity recordMealEntity;
	private AlroRexPreference preference;
	private ActionMode mActionMode;
    private ImageFetcher mImageFetcher;
    private ImageCache.ImageCacheParams cacheParams;
    private static final String IMAGE_CACHE_DIR = "thumbs";
    /**
     * Activity context captured at construction so the anonymous action mode callback can build
     * its alert dialog, since "this" there is the callback.
     */
    private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gg_activity_diet_main);
		ArrayList<RecordMealEntity> mealEntities = new ArrayList<RecordMealEntity>();
		// The empty list allocated above is replaced at once; this call also sets mealSize, which
		// displayMealTitleText relies on at the end of onCreate.
		mealEntities = obtainMealRecordHistory();
		dietMainListAdapter = new AlroRexDietMainListAdapter(this, mealEntities);
        //initial image fetcher
        mImageFetcher = new ImageFetcher(this, dietMainListAdapter.getImageWidth());
        mImageFetcher.setLoadingImage(R.drawable.gg_background_main);
        cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        // Gives the in-memory bitmap cache a 0.25 share, while the disk cache uses the "thumbs"
        // directory named in IMAGE_CACHE_DIR.
        cacheParams.setMemCacheSizePercent(0.25f);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		// The same fetcher is handed to every adapter rebuilt later in updateRecentMealList, so
		// the cache survives list reloads.
		dietMainListAdapter.setImageFetcher(mImageFetcher);

		mealsListView = (ListView) this.findViewById(R.id.mealsListView);
		mealsListView.setOnItemLongClickListener(this);
		mealsListView.setOnItemClickListener(this);
		mealsListView.setAdapter(dietMainListAdapter);
		mealsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mealTitleTextView = (TextView)this.findViewById(R.id.diet_description);
		displayMealTitleText();
	}

	/**
	 * Opens the database for the profile ID from preferences and reads every meal row, running a
	 * second query per meal for its food items by meal record ID. As side effects it replaces the
	 * preference and dbManager fields and sets mealSize. The database is closed before returning.
	 */
	private ArrayList<RecordMealEntity> obtainMealRecordHistory(){
		preference = new AlroRexPreference(this);
		dbManager = new AlroRexDBManager(this);
		dbManager.open(preference.getProfileID());
		ArrayList<RecordMealEntity> mealEntities = new ArrayList<RecordMealEntity>();
        Cursor csrMealRecords = dbManager.getAllMealRecords();
        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        csrMealRecords.moveToFirst();
        while (!csrMealRecords.isAfterLast()) {
            RecordMealEntity recordMealEntity = new RecordMealEntity();
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so
            // these names must match the table schema exactly.
            recordMealEntity.setMealRecordID(csrMealRecords.getInt(csrMealRecords.getColumnIndexOrThrow("_id")));
            recordMealEntity.setMealType(csrMealRecords.getInt(csrMealRecords.getColumnIndexOrThrow("meal_type")));
            recordMealEntity.setCarbs(csrMealRecords.getFloat(csrMealRecords.getColumnIndexOrThrow("carb")));
            recordMealEntity.setFats(csrMealRecords.getFloat(csrMealRecords.getColumnIndexOrThrow("fat")));
            recordMealEntity.setPros(csrMealRecords.getFloat(csrMealRecords.getColumnIndexOrThrow("pro")));
            recordMealEntity.setCalories(csrMealRecords.getFloat(csrMealRecords.getColumnIndexOrThrow("cals")));
            recordMealEntity.setSugar(csrMealRecords.getFloat(csrMealRecords.getColumnIndexOrThrow("sugar")));
            recordMealEntity.setMealScore(csrMealRecords.getInt(csrMealRecords.getColumnIndexOrThrow("meal_score")));
            recordMealEntity.setMealPhotoURL(csrMealRecords.getString(csrMealRecords.getColumnIndexOrThrow("meal_photo_url")));
            recordMealEntity.setUUID(csrMealRecords.getString(csrMealRecords.getColumnIndexOrThrow("meal_uuid")));
            recordMealEntity.setMealEnterType(csrMealRecords.getInt(csrMealRecords.getColumnIndexOrThrow("meal_enter_type")));
            recordMealEntity.setMealTime(csrMealRecords.getString(csrMealRecords.getColumnIndexOrThrow("recordedTime")));
            recordMealEntity.setMealName(csrMealRecords.getString(csrMealRecords.getColumnIndexOrThrow("meal_name")));

            ArrayList<FoodItemEntity> dietEntryList = new ArrayList<FoodItemEntity>();
            Cursor csrFoodItems = dbManager.getFoodItemRecordsByMealRecordID(recordMealEntity.getMealRecordID());
            // Same empty-cursor behaviour as the outer loop: a meal with no food rows yields an
            // empty dietEntryList.
            csrFoodItems.moveToFirst();
            while(!csrFoodItems.isAfterLast()){
                FoodItemEntity dfie = new FoodItemEntity();
                dfie.name = csrFoodItems.getString(csrFoodItems.getColumnIndexOrThrow("name"));
                dfie.ID = csrFoodItems.getString(csrFoodItems.getColumnIndexOrThrow("id"));
                dfie.CHO = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow("cho"));
                dfie.Pro = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow("pro"));
                dfie.Fat = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow("fat"));
                dfie.Cals = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow("cals"));
                dfie.servingSize = csrFoodItems.getString(csrFoodItems.getColumnIndexOrThrow("serving_size"));
                dfie.portionSize = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow("portion_size"));
                dfie.CONV_FACTOR = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow("conv_factor"));
                dfie.Sugars = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow("sugars"));
                dfie.Fibers = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow("fibers"));
                dfie.Sodium = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow("sodium"));
                dfie.Cholesterol = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow("cholesterol"));
                dfie.SaturatedFat = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow("saturated_fat"));
                dfie.Iron = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow("iron"));
                dfie.TransFat = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow("trans_fat"));
                dfie.foodItemType = csrFoodItems.getInt(csrFoodItems.getColumnIndexOrThrow("food_item_enter_type"));
                dfie.foodPhotoURL = csrFoodItems.getString(csrFoodItems.getColumnIndexOrThrow("food_item_photo_url"));
                dfie.foodClass = csrFoodItems.getString(csrFoodItems.getColumnIndexOrThrow("food_item_food_class"));
                dfie.msrID = csrFoodItems.getInt(csrFoodItems.getColumnIndexOrThrow("food_item_measure_id"));
                dietEntryList.add(dfie);
                csrFoodItems.moveToNext();
            }
            // An empty list is not stored, so a meal without items keeps whatever food-item value
            // RecordMealEntity starts with.
            if(dietEntryList.size()>0)
                recordMealEntity.setFoodItemsInMeal(dietEntryList);
            mealEntities.add(recordMealEntity);
            // Each per-meal food cursor is closed before moving on, so only one is open at a time.
            csrFoodItems.close();
            csrMealRecords.moveToNext();
        }
        if (csrMealRecords != null)
        	csrMealRecords.close();
        dbManager.close();
        mealSize = mealEntities.size();
		return mealEntities;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_gluco_guide_diet_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button returns to the main screen; the add action opens the meal
		// record screen for a new meal.
		switch(item.getItemId()){
        case android.R.id.home:
        {
            toMainActivity();
            return true;
        }
		case R.id.action_add:
		{
			toMealRecordActivityCreate();
			return true;
		}
		default:return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Plays the leave animation and finishes, so this list is not left on the back stack behind
	 * the main activity.
	 */
	private void toMainActivity(){
		Intent intent = new Intent(this, AlroRexMainActivity.class);
		intent.putExtra("LastSelected", parentMainActivityTabIndex);
		startActivity(intent);
		AlroRexConfiguration.activityAnimationLeave(this);
		finish();		
	}
	
	/**
	 * Starts the meal record screen with no extras, unlike toMealRecordActivityUpdate, which
	 * passes UpdatingMeal and UpdatingMealID.
	 */
	private void toMealRecordActivityCreate(){
		Intent intent = new Intent(this, AlroRexMealRecordMainActivity.class);
		startActivity(intent);
		AlroRexConfiguration.activityAnimationEnter(this);
		finish();
	}

	public void onPause(){
		super.onPause();
	}

	public void onDestroy(){
		super.onDestroy();
		dietMainListAdapter = null;
	}

	public void onResume(){
		super.onResume();
		// Only redraws the rows of the existing adapter; data is not reloaded from the database
		// here.
		if(dietMainListAdapter != null){
			dietMainListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Deletes by meal record ID in the profile's database, shows a toast and then reloads the
	 * list. It is reached from the dialog button on the UI thread, where runOnUiThread runs the
	 * refresh straight away.
	 */
	private void deleteSelectedMeal(RecordMealEntity recordMealEntity){
		preference = new AlroRexPreference(this);
		dbManager = new AlroRexDBManager(this);
		dbManager.open(preference.getProfileID());
		dbManager.deleteMealRecordByID(recordMealEntity.getMealRecordID());
		dbManager.close();
		showMessage("Meal deleted successfully");
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRecentMealList();
            }
        });
	}
	
	/**
	 * Reuses the selected entity as a new record: it gets a fresh UUID and the current time, is
	 * inserted into the database and then appended to the XML upload queue. IO and XML parsing
	 * errors are only printed, and the list is refreshed either way.
	 */
	private void relogSelectedMeal(RecordMealEntity recordMealEntity){
        MealRecordsXMLManager mealXMLManger = new MealRecordsXMLManager(this);
		try {
			Date currentTime = Calendar.getInstance().getTime();
			preference = new AlroRexPreference(this);
			dbManager = new AlroRexDBManager(this);
            // A new UUID keeps the inserted record apart from the meal it was copied from.
            recordMealEntity.setUUID(UUID.randomUUID().toString());
            // The database row stores the time formatted without a time zone.
            recordMealEntity.setMealTime(AlroRexConfiguration.formatUTCDateWithoutTimeZone(currentTime));
            dbManager.open(preference.getProfileID());
			dbManager.insertMealRecord(recordMealEntity);
            dbManager.close();

            // The entity's time is overwritten after the insert, so the queued copy carries the
            // UTC format while the database keeps the earlier one.
            recordMealEntity.setMealTime(AlroRexConfiguration.formateUTCDate(currentTime));
            RecordsUploadingXMLManager recordingUploadingXML = new RecordsUploadingXMLManager(this);
            // If the upload queue file exists the meal is appended; otherwise the file is deleted,
            // rewritten with freshly generated initial content, and then appended to.
            if (recordingUploadingXML.checkIfExist()) {
                mealXMLManger.appendMealRecordEntityToUploadQueue(recordMealEntity);
            } else {
                recordingUploadingXML.deleteXMLFile();
                String initUploadingContent = recordingUploadingXML.generateInitRecordsUploadingXml();
                recordingUploadingXML.writeContentStringToXMLFile(initUploadingContent);
                mealXMLManger.appendMealRecordEntityToUploadQueue(recordMealEntity);
            }
        } catch (IOException e) {
            e.printStackTrace();
		}catch (ParserConfigurationException e) {
            e.printStackTrace();
		}catch (SAXException e) {
            e.printStackTrace();
		}

		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	updateRecentMealList();
            }
        });
	}

    /**
     * Rather than swapping data inside the adapter, the old one is cleared and detached and a new
     * adapter is built from a fresh database load, reusing mImageFetcher. mealSize and the title
     * visibility are then updated to match.
     */
    private void updateRecentMealList(){
        ArrayList<RecordMealEntity> mealEntities = new ArrayList<RecordMealEntity>();
        mealEntities = this.obtainMealRecordHistory();
        this.dietMainListAdapter.clear();
        this.dietMainListAdapter = null;
        mealsListView.setAdapter(null);
        this.dietMainListAdapter = new AlroRexDietMainListAdapter(this, mealEntities);
        this.dietMainListAdapter.setImageFetcher(mImageFetcher);
        mealsListView.setAdapter(this.dietMainListAdapter);
        this.dietMainListAdapter.notifyDataSetChanged();
        mealSize = mealEntities.size();
        displayMealTitleText();
    }
	
	private void displayMealTitleText(){
		// INVISIBLE hides the title but keeps its layout space, so the list does not shift when
		// the first meal appears.
		if(mealSize == 0)
			mealTitleTextView.setVisibility(View.INVISIBLE);
		else
			mealTitleTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Back always goes through toMainActivity, so the main screen is restarted with the diet tab
	 * index instead of simply finishing.
	 */
	public void onBackPressed() {
		this.toMainActivity();
    }	
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		view.setBackgroundColor(Color.LTGRAY);
		// An action mode starts only when the adapter's isIntialFlag is false; its tag stores the
		// row position read later in onActionItemClicked. When the flag is set, the row only turns
		// gray, and an already running mode just gets its title.
		if(!this.dietMainListAdapter.isIntialFlag()){
			mActionMode = startActionMode(mActionModeCallback);
			mActionMode.setTag(position);
		}
		if(mActionMode != null){
			mActionMode.setTitle("Meal Selected");
		}
		return true;
	}
	
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
	        inflater.inflate(R.menu.menu_meal_list_action, menu);
	        return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu needs no update after creation.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			AlertDialog.Builder alertDialogBuilder;
			AlertDialog alertDialog;
			// The tag set on long press is the row position; for example a long press on the third
			// row stores 2, and the adapter item at index 2 is used.
			recordMealEntity = (RecordMealEntity) dietMainListAdapter.getItem((Integer)mode.getTag());
			boolean ret = false;
			switch (item.getItemId()) {
			case R.id.action_relog:
			{
				// Relog runs immediately with no confirmation, then the list selection is cleared
				// and the mode closed.
				if(recordMealEntity != null){
					relogSelectedMeal(recordMealEntity);
				}
				mealsListView.invalidate();
				mealsListView.invalidateViews();
				mealsListView.clearFocus();
				mealsListView.clearChoices();
	            mode.finish();
	            ret = true;
				break;
			}
			case R.id.action_delete: 
			{
				// Delete only shows a confirmation dialog here; the deletion runs later from its
				// positive button using the recordMealEntity field, while the action mode is
				// finished at once.
				if(recordMealEntity != null){
					alertDialogBuilder = new AlertDialog.Builder(context);
			        alertDialogBuilder.setTitle(R.string.popupwindow_delete_meal_title);
			        alertDialogBuilder.setMessage(R.string.popupwindow_delete_meal_message).setPositiveButton(R.string.popupwindow_delete_meal_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									deleteSelectedMeal(recordMealEntity);
								}
							})
					.setNegativeButton(R.string.popupwindow_delete_meal_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
								}
							});
			         alertDialog = alertDialogBuilder.create();  
			        alertDialog.show();
				}
				mealsListView.invalidate();
				mealsListView.invalidateViews();
				mealsListView.clearFocus();
				mealsListView.clearChoices();
	            mode.finish();
	            ret = true;
				break;
			}
			// Any other item closes the mode and reports the click as not handled.
			default:{
				mode.finish();
				ret = false;				
			}
			}
			return ret;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clears focus and choices, and nulls mActionMode so the next long press can start a
			// fresh mode.
			mealsListView.invalidate();
			mealsListView.invalidateViews();
			mealsListView.clearFocus();
			mealsListView.clearChoices();
	        mActionMode = null;
		}
	};

	/**
	 * Looks up the tapped meal through the list's current adapter and opens it for editing by its
	 * record ID.
	 */
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		RecordMealEntity selectedMealRecord = (RecordMealEntity)mealsListView.getAdapter().getItem(position);
		if(selectedMealRecord != null){
			selectedMealRecord.getMealEnterType();
			toMealRecordActivityUpdate(selectedMealRecord.getMealRecordID());		
		}
	}
	
	private void toMealRecordActivityUpdate(int mealID){
		Intent intent = new Intent(this, AlroRexMealRecordMainActivity.class);
		// These extras tell the meal record screen to edit the meal with this record ID instead of
		// creating a new one.
		intent.putExtra("UpdatingMeal", true);
		intent.putExtra("UpdatingMealID", mealID);
		startActivity(intent);
		AlroRexConfiguration.activityAnimationEnter(this);
		finish();
	}
	
	/**
	 * Uses the application context, so the short toast is not tied to this activity's window.
	 */
	protected void showMessage(String message){
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();		
	}

    /**
     * Interaction callback for the help tip dialog; nothing is done with the URI here.
     */
    @Override
    public void OnHelpTipDialogInteractionListener(Uri uri) {

    }
}
