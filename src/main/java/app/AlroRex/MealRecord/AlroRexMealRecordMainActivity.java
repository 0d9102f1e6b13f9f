/*
 * Runs the screen where a user builds, edits, relogs and saves one meal record. A new meal goes
 * straight to AlroRexFoodItemAddActivity from onCreate. An edit, marked by the UpdatingMeal extra,
 * first loads the meal row and its food rows from the database by ID. Every item that comes back
 * from an add or update screen arrives in onActivityResult, which edits dietFoodItemEntities,
 * rebuilds the list adapter and recomputes totals through FoodItemsRecordManager. Those totals are
 * pushed into mealEntity and AlroRexMealRecordManager, which supply the score and macro entities
 * the UI reads. Saving runs assembleMealEntityForStorageAndUploading, then a database insert or
 * update, then an append to the XML upload queue.
 */
package app.AlroRex.MealRecord;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Configuration.AlroRexDialogManager;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.ImageRecognitionLabelEntity;
import app.AlroRex.LocalDataDAO.Entities.MacroNutritionEstimateEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordMealEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.MealRecordsXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.RecordsUploadingXMLManager;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate.FoodItemAutoEstimateUpdateActivity;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsManualInput.ManualFoodItemUpdateActivity;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch.FoodItemNutritionCalculationManager;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch.FoodItemsRecordManager;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch.SearchedFoodItemServingDBUpdateActivity;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch.SearchedFoodItemServingWebInterfaceUpdateActivity;
import app.AlroRex.MealRecord.AddFoodItems.AlroRexFoodItemAddActivity;
import app.AlroRex.MealRecord.AddFoodItems.AlroRexMealRecordManager;
import app.AlroRex.MealRecord.AddFoodItems.AlroRexSelectedFoodItemsListAdapter;
import app.AlroRex.MealRecord.AddFoodItems.MealTypeSelectionFragment;
import app.AlroRex.MealRecord.AddFoodItems.UPCScanSearch.FoodItemUPCScanUpdateActivity;
import app.AlroRex.Note.AlroRexNoteTakingDialogFragment;
import app.AlroRex.Util.ImageCache;
import app.AlroRex.Util.ImageFetcher;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Receives the chosen meal type from MealTypeSelectionFragment and the note text from
 * AlroRexNoteTakingDialogFragment through the two listener callbacks near the end of the class.
 */
public class AlroRexMealRecordMainActivity extends FragmentActivity
		implements MealTypeSelectionFragment.OnMealTypeFragmentInteractionListener,
        AlroRexNoteTakingDialogFragment.OnNoteTakingFragmentInteractionListener
{
	private static final String TAG = "GGMRMA";

	/**
	 * Request code for starting AlroRexFoodItemAddActivity. onActivityResult uses it to tell add
	 * results from update results, and also to handle the first add of a new meal, while
	 * initialRecord is still set.
	 */
	private static final int FOODITEMADD_REQUEST = 171;
	/**
	 * Request code for the per-log-type update screens opened from the list. Their result replaces
	 * or removes the matching item, found by ID.
	 */
	private static final int FOODITEMUPDATE_REQUEST = 172;
	/**
	 * Subdirectory name passed to ImageCacheParams for the cache of food photos shown by the list
	 * adapter.
	 */
	private static final String IMAGE_CACHE_DIR = "http";

	/**
	 * Computes meal totals (calories, carbs, sugar, fat, protein, fibre, sodium, unhealthy fat)
	 * from a food item list. The code calls calculateMealNutrition before reading any of its
	 * getters.
	 */
	private FoodItemsRecordManager foodItemsRecordManager;
	private AlroRexPreference preference;
	/**
	 * Holds the meal type, the record entity, the macro nutrient estimate entities and the score
	 * deduction. updateMealNutritionAndScoreInfoUIs reads entity 0 as calories and entity 1 as
	 * carbs.
	 */
	private AlroRexMealRecordManager mealRecordManager;

	// List related
	private TextView mealTypeEditText;
	/**
	 * The meal's food items in display order. This list is handed to each new adapter and searched
	 * by ID in findFoodItemID.
	 */
	private ArrayList<FoodItemEntity> dietFoodItemEntities;
    /**
     * Recognition labels returned with auto-estimated items. Each label is matched to its food
     * item by ItemID equal to the food item ID.
     */
    private ArrayList<ImageRecognitionLabelEntity> imageRecognitionLabelEntities;

	// View related
	private ProgressBar mealScoreBar;
	private TextView mealScoreTextView;
	private LinearLayout mealTypeLinearLayout;
	private LinearLayout mealDetailsLinearLayout;
	private LinearLayout componentsLinearLayout;
	private ListView selectedFoodListView;
	private LinearLayout searchedFoodItemsLinearLayout;

	// Database & xml related
	private AlroRexDBManager dbManager;
	/**
	 * Appends saved meal entities to the XML upload queue after each database write.
	 */
	private MealRecordsXMLManager mealXMLManger;

	// States
	private String[] mealTypes;
	/**
	 * Index into mealTypes. It starts at 0, then is set from the stored meal when editing, or from
	 * the current hour by calculateDefaultMealType for a new meal.
	 */
	private int defaultMealtype = 0;
	/**
	 * True when launched with the UpdatingMeal extra. It selects the update menu, the load from
	 * the database, the snapshot comparison in askToSaveChanges and the update-or-insert choice on
	 * save.
	 */
	private boolean mUpdatingMeal = false;
	/**
	 * Database ID of the meal under edit. It is used for loading and as the key passed to
	 * updateMealRecordByID.
	 */
	private int mUpdatingMealID;
	/**
	 * Score shown in the bar: 100 minus the manager's total deduction, truncated to int. It is
	 * copied into the entity on each assemble.
	 */
	private int mealScore = 0;
	/**
	 * Stays true until the first add result of a new meal has been handled. While it is set, a
	 * cancelled add leaves the screen. The edit path clears it so onCreate does not open the add
	 * screen.
	 */
	private boolean initialRecord = true;
	/**
	 * Set by saveMealToDB when any step throws, so it can show the failure toast.
	 */
	private boolean mealSaveFailed = false;

    /**
     * The meal being built or edited. For a new meal it is null until the first add result creates
     * it, and some later steps assume it is non-null.
     */
    private RecordMealEntity mealEntity = null;
    /**
     * Copy of the loaded meal taken before any edit. askToSaveChanges compares the current entity
     * against it field by field.
     */
    private RecordMealEntity initialMealEntity = null;

    /**
     * Note text from the note dialog. It is written into the entity on each assemble and prefills
     * the dialog when it reopens.
     */
    private String notes;
    /**
     * Carb total, taken either from macro entity 1 during a UI refresh or from the stored carbs of
     * a loaded meal.
     */
    private float totalCarbs = 0.0f;

	/**
	 * Owns the date-time picker. Its selectedRecordDateTime becomes the meal time on each
	 * assemble, and the edit path overwrites it with the stored time.
	 */
	private AlroRexDialogManager dialogManager;
	private String dateText;

	/**
	 * Loads food photos for the list adapter, sized to the adapter's image size in pixels. It is
	 * shared with every adapter rebuilt in onActivityResult.
	 */
	private ImageFetcher mImageFetcher;
    private AlroRexSelectedFoodItemsListAdapter alroRexSelectedFoodItemsListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gluco_guide_meal_record_main);

		// Extras are optional. Without them UpdatingMeal stays false and the screen records a new
		// meal.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			mUpdatingMeal = b.getBoolean("UpdatingMeal");
			mUpdatingMealID = b.getInt("UpdatingMealID");

		}
		// The managers and lists must exist before intialUIComponents, which reads the database
		// and calls the meal record manager.
		intialModelComponents();
		intialUIComponents();

		// For a new meal, open the add screen right away. intialUIComponents clears initialRecord
		// on the edit path, so edits skip this step.
		if (initialRecord) {
			initialNaviToFoodItemAddActivity();
		}
	}

	/**
	 * Returns the last item in selectedFoods whose name equals foodName, or null if none matches.
	 * The loop does not stop at the first match. An item with a null name throws.
	 */
	public FoodItemEntity  checkFoodDuplication(String foodName, ArrayList<FoodItemEntity> selectedFoods)
	{
		FoodItemEntity existsFoodItemEntity = null;
		for (FoodItemEntity tempFoodItemEntity: selectedFoods){
			if (tempFoodItemEntity.name.equals(foodName)) {
				existsFoodItemEntity = tempFoodItemEntity;
			}
		}
		return existsFoodItemEntity;
	}

	/**
	 * Creates the managers and the empty lists. initMacroNutrientEstimateEntities runs with the
	 * starting type 0, before the real type is known. updateMealType later rebuilds the estimates
	 * for the chosen type.
	 */
	public void intialModelComponents() {
		mealXMLManger = new MealRecordsXMLManager(this);
		preference = new AlroRexPreference(this);
		dbManager = new AlroRexDBManager(this);
		mealRecordManager = new AlroRexMealRecordManager(this, preference);
        foodItemsRecordManager = new FoodItemsRecordManager(this);

		// Meal type labels, indexed by meal type value. Types 1 to 3 from
		// calculateDefaultMealType, and any stored type, must fall within this array.
		mealTypes = getResources().getStringArray(R.array.mealTypes);

		mealRecordManager.initMacroNutrientEstimateEntities(defaultMealtype);

		dietFoodItemEntities = new ArrayList<FoodItemEntity>();
        imageRecognitionLabelEntities = new ArrayList<ImageRecognitionLabelEntity>();
	}

	/**
	 * Binds the views. Then it either loads the meal under edit or picks a default type, applies
	 * the meal type, builds the list adapter with its image fetcher, and wires the click
	 * listeners. The edit branch runs after the dialog manager is created because it replaces the
	 * manager's selected time with the stored meal time.
	 */
	public void intialUIComponents() {
		// initial UI components
		mealScoreBar = (ProgressBar) findViewById(R.id.mealScoreProgressBar);
		mealTypeLinearLayout = (LinearLayout) findViewById(R.id.mealTypeLinearLayout);
		mealTypeEditText = (TextView) findViewById(R.id.mealTimeEditText);
		mealDetailsLinearLayout = (LinearLayout) findViewById(R.id.mealDetailedLinearLayout);
		componentsLinearLayout = (LinearLayout) findViewById(R.id.componentLinearLayout);
		mealScoreTextView = (TextView) findViewById(R.id.currentMealScoreTextView);
		selectedFoodListView = (ListView) findViewById(R.id.selectedFoodItemsListView);
		searchedFoodItemsLinearLayout = (LinearLayout) findViewById(R.id.searchFoodLinearLayout);

		TextView timeDisplayButton = (TextView)findViewById(R.id.mealRecordDateButton);
        // Whatever time the user picks in this dialog is written into the meal by the next
        // assemble, so a pick matters even before saving.
        dialogManager = new AlroRexDialogManager(this, null);
		dateText = AlroRexConfiguration.dateDF.format(dialogManager.selectedRecordDateTime);
		timeDisplayButton.setText(getString(R.string.datetime_button_msg));
		timeDisplayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogManager.generateDateTimePickerDialog("Meal Time", "Meal Date");
			}
		});

		if(mUpdatingMeal) {
		    initialRecord = false;
        	// Loads the meal and its food items. The result is null when the ID does not match
        	// exactly one row, in which case the block below is skipped and the screen carries on
        	// with the empty list.
        	mealEntity = obtainSelectedMealEntity(mUpdatingMealID);
        	if (mealEntity != null) {
        	    // Initialize meal entity
        	    notes = mealEntity.getNote();
                defaultMealtype = mealEntity.getMealType();
                dietFoodItemEntities = mealEntity.getFoodItemsInMeal();
                // obtainSelectedMealEntity sets the food list only when at least one food row
                // exists. This fallback gives the adapter a list for a meal saved with a photo
                // only.
                if (dietFoodItemEntities == null) {
                    dietFoodItemEntities = new ArrayList<FoodItemEntity>();
                }
                // Recomputes the secondary totals from the loaded items. Fibre, sodium and
                // unhealthy fat are not read from the meal row, and the stored sugar is replaced
                // by the recomputed value.
                foodItemsRecordManager.calculateMealNutrition(dietFoodItemEntities);
                mealEntity.setFibre(foodItemsRecordManager.getTotalFiberInThisMeal());
                mealEntity.setSugar(foodItemsRecordManager.getTotalSugarInThisMeal());
                mealEntity.setSodium(foodItemsRecordManager.getTotalSodiumInThisMeal());
                mealEntity.setUnhealthyFat(foodItemsRecordManager.getTotalUnHealthyFatInThisMeal());

                try {
                    // An empty stored time keeps the picker's current value. A parse failure is
                    // only logged and also keeps it.
                    if (!mealEntity.getMealTime().equals("") && dialogManager != null) {
                        dialogManager.selectedRecordDateTime = AlroRexConfiguration
                                .parseUTCStringWithoutTimeZone(mealEntity.getMealTime());
                        dateText = AlroRexConfiguration.dateDF.format(dialogManager.selectedRecordDateTime);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Store initial
                initialMealEntity = new RecordMealEntity(mealEntity);

                // Initialize the meal record manager
                mealRecordManager.setMealType(mealEntity.getMealType());
                mealRecordManager.setRecordMealEntity(mealEntity);
                mealRecordManager.updateNutrientsEntitiesFromMealEntity();
                mealRecordManager.updateMacroNutrientEstimateEntities(mealRecordManager.getMealType());
                mealRecordManager.updateScoreFromEntities();

                // updateMealNutritionAndScoreInfoUIs throws IOException when the manager holds no
                // macro entities. Here that is only logged.
                try {
                    updateMealNutritionAndScoreInfoUIs();
                } catch (IOException exc) {
                    exc.printStackTrace();
                }
            }
		} else {
			// New meal: the type comes from the current hour, and the score bar starts empty.
			calculateDefaultMealType();
			dietFoodItemEntities = new ArrayList<FoodItemEntity>();
			mealScoreBar.setProgress(0);
		}
		// Runs on both paths. It refreshes the label, estimates and score once more with the final
		// type. For an edit whose load failed, this uses the type from the field.
		updateMealType(defaultMealtype);

		// Initial list Adapter
		alroRexSelectedFoodItemsListAdapter = new AlroRexSelectedFoodItemsListAdapter(this, dietFoodItemEntities);

		// Setup the image fetcher
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		// The memory cache is limited to a quarter of the memory class, which keeps photo caching
		// from taking most of the app's heap.
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of mem class

		// Image size comes from the adapter, so fetched bitmaps match the list thumbnails.
		mImageFetcher = new ImageFetcher(this, (int)alroRexSelectedFoodItemsListAdapter.getImageSizePixel());
		mImageFetcher.setLoadingImage(null);
		// Ties the image cache to the support fragment manager.
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		alroRexSelectedFoodItemsListAdapter.setImageFetcher(mImageFetcher);

        selectedFoodListView.setAdapter(alroRexSelectedFoodItemsListAdapter);
        // Posted scroll, so it runs after the list has laid out with the new adapter.
        scrollSelectedListViewToBottom();

        selectedFoodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Reset to true on each UpdateFoodItem click. The else branch sets it false when the
            // log type has no update screen, so nothing is started and no null intent is launched.
            boolean validUpdatableFoodItem;

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Rows are told apart by their view tag. A tag other than the two checked does
                // nothing, and a row without a tag would throw on equals.
                String viewTag = (String) v.getTag();

                int foodItemLogType;
                Intent i = null;

                // The result comes back under FOODITEMADD_REQUEST. Once initialRecord has been
                // cleared, onActivityResult appends the single returned SelectedFoodItem.
                if (viewTag.equals("AddFoodItem")) {
                    i = new Intent(AlroRexMealRecordMainActivity.this, AlroRexFoodItemAddActivity.class);
                    i.putExtra("NewMeal", false);
                    startActivityForResult(i, FOODITEMADD_REQUEST);
                } else if (viewTag.equals("UpdateFoodItem")) {
                    // Each log type opens its own update screen. Each branch passes the item as
                    // SelectedFoodItem, and the result returns under FOODITEMUPDATE_REQUEST for
                    // replacement or removal by ID.
                    foodItemLogType =
                            alroRexSelectedFoodItemsListAdapter.getItem(position).foodItemType;

                    validUpdatableFoodItem = true;
                    if (foodItemLogType == AlroRexConfiguration.AUTOESTIMATE_LOGTYPE) {
                        // Auto Recognition
                        i = new Intent(AlroRexMealRecordMainActivity.this, FoodItemAutoEstimateUpdateActivity.class);
                        // Add object
                        i.putExtra("SelectedFoodItem", alroRexSelectedFoodItemsListAdapter.getItem(position));
                        // Auto-estimated items also carry their recognition label. This is null
                        // when no label has a matching ItemID, for example for a meal loaded from
                        // the database, because labels live only in memory.
                        i.putExtra("SelectedImageLabelEntity", getImageRecognitionLabelEntity(
                                alroRexSelectedFoodItemsListAdapter.getItem(position)));
                    } else if (foodItemLogType == AlroRexConfiguration.SEARCH_LOGTYPE) {
                        i = new Intent(AlroRexMealRecordMainActivity.this, SearchedFoodItemServingDBUpdateActivity.class);
                        // Add object
                        i.putExtra("SelectedFoodItem", alroRexSelectedFoodItemsListAdapter.getItem(position));
                    } else if (foodItemLogType == AlroRexConfiguration.NUTIRTIONX) {
                        // NUTIRTIONX and FAT_SECRET items share the same web-interface update
                        // screen.
                        i = new Intent(AlroRexMealRecordMainActivity.this, SearchedFoodItemServingWebInterfaceUpdateActivity.class);
                        // Add object
                        i.putExtra("SelectedFoodItem", alroRexSelectedFoodItemsListAdapter.getItem(position));
                    } else if (foodItemLogType == AlroRexConfiguration.FAT_SECRET) {
                        i = new Intent(AlroRexMealRecordMainActivity.this, SearchedFoodItemServingWebInterfaceUpdateActivity.class);
                        // Add object
                        i.putExtra("SelectedFoodItem", alroRexSelectedFoodItemsListAdapter.getItem(position));
                    } else if (foodItemLogType == AlroRexConfiguration.BARCODE_LOGTYPE) {
                        i = new Intent(AlroRexMealRecordMainActivity.this, FoodItemUPCScanUpdateActivity.class);
                        // Add object
                        i.putExtra("SelectedFoodItem", alroRexSelectedFoodItemsListAdapter.getItem(position));
                    }
                    else if (foodItemLogType == AlroRexConfiguration.MANUAL_LOGTYPE) {
                        i = new Intent(AlroRexMealRecordMainActivity.this, ManualFoodItemUpdateActivity.class);
                        // Add object
                        i.putExtra("SelectedFoodItem", alroRexSelectedFoodItemsListAdapter.getItem(position));
                    } else {
                        validUpdatableFoodItem = false;
                    }

                    if (validUpdatableFoodItem) {
                        // Start activity waiting for result
                        startActivityForResult(i, FOODITEMUPDATE_REQUEST);
                    }
                }
            }
        });

		// Opens the meal type picker preset to the current type. The choice comes back through
		// OnMealTypeFragmentInteractionListener and then updateMealType.
		mealTypeLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int curMealType = mealRecordManager.getMealType();
				MealTypeSelectionFragment newFragment =
						MealTypeSelectionFragment.newInstance(curMealType, "");
				newFragment.show(getFragmentManager(), "");
			}
		});

		componentsLinearLayout.setOnClickListener(new View.OnClickListener() {
			String tag = "TAG";

			@Override
			public void onClick(View v) {
				// Shows the macro estimate entities, the current score, and the fibre and sugar
				// totals from the last nutrition calculation.
				MacroNutrientDetailedComponentsFragment newFragment =
						MacroNutrientDetailedComponentsFragment.newInstance("", "");
				newFragment.setMacroNutritionEstimateEntities(
						mealRecordManager.getMacroNutritionEntities());
				newFragment.setMealScore(mealScore);
                newFragment.setFibre(foodItemsRecordManager.getTotalFiberInThisMeal());
                newFragment.setSugar(foodItemsRecordManager.getTotalSugarInThisMeal());
				newFragment.show(getFragmentManager(), tag);
			}
		});
	}

	/**
	 * Applies a returned food item to the list, then recomputes the totals, the entity, the
	 * manager's entities and the score UI. Only RESULT_OK and RESULT_CANCELED are handled; any
	 * other result code changes nothing.
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case (RESULT_OK):
				FoodItemEntity foodItemEntity;
				// Stays 0 except for updates. It is handed to setSelectedIndex on the rebuilt
				// adapter.
				int foodItemIndex = 0;
				String updateType;
				mealDetailsLinearLayout.setVisibility(View.VISIBLE);
				switch (requestCode) {
					case FOODITEMADD_REQUEST:
						// The first add of a new meal can end in one of three ways, checked in
						// order: Skipped, then SaveOnly, then Recognized.
						if (initialRecord) {
							if (data != null) {
								// Check if the log method jump from skip
								boolean isSkipped = data.getBooleanExtra("Skipped", false);
								if (isSkipped) {
                                    Log.v("Jump check", "From skip manual input page");
									foodItemEntity = data.getParcelableExtra("SelectedFoodItem");
                                    Log.v("Jump check", String.valueOf(foodItemEntity));
									if (foodItemEntity != null) {
										dietFoodItemEntities.add(foodItemEntity);
									}
                                    mealEntity = new RecordMealEntity();
                                    mealEntity.setMealType(defaultMealtype);

									String mealPhotoURL = data.getStringExtra("MealPhotoURL");
									if (mealPhotoURL != null) {
                                        mealEntity.setMealPhotoURL(mealPhotoURL);
                                        mealRecordManager.setRecordMealEntity(mealEntity);
									}
									initialRecord = false;
									// This break leaves the request switch only, so the shared
									// refresh after the switch still runs.
									break;
								}

                                // Check if it is "save only"
                                boolean isSaveOnly = data.getBooleanExtra("SaveOnly", true);
								if (isSaveOnly) {
                                    Log.v("Jump check", "From save only page");
                                    mealEntity = new RecordMealEntity();
                                    mealEntity.setMealType(defaultMealtype);

                                    String mealPhotoURL = data.getStringExtra("MealPhotoURL");
                                    if (mealPhotoURL != null) {
                                        mealEntity.setMealPhotoURL(mealPhotoURL);
                                    }
									// Writes the entity straight to the database and upload queue
									// without assemble or checkMealEmpty. exit then finishes the
									// activity, and the refresh after the switch still runs on the
									// finishing screen.
									saveEmptyPhotoOnlyMealToDB();
									exit();
									break;
								}

								// Recognized also defaults to true. The returned items and labels
								// are appended, and initialRecord is cleared only when the item
								// list is present.
								boolean isRecognized = data.getBooleanExtra("Recognized", true);
								if (isRecognized) {
									ArrayList<FoodItemEntity> selectedMultipleFoodItemEntities =
											data.getParcelableArrayListExtra("MultipleSelectedFoodItems");
                                    ArrayList<ImageRecognitionLabelEntity> selectedImageLabelEntities =
                                            data.getParcelableArrayListExtra("MultipleSelectedFoodItemImageEntities");
									if (selectedMultipleFoodItemEntities != null) {
										Iterator foodEntityIterator = selectedMultipleFoodItemEntities
												.iterator();
										while (foodEntityIterator.hasNext()) {
											foodItemEntity = (FoodItemEntity) foodEntityIterator.next();
											dietFoodItemEntities.add(foodItemEntity);
										}
                                        if (selectedImageLabelEntities != null) {
                                            Iterator imageLabelEntityIterator = selectedImageLabelEntities
                                                    .iterator();
                                            while (imageLabelEntityIterator.hasNext()) {
                                                imageRecognitionLabelEntities.add((ImageRecognitionLabelEntity) imageLabelEntityIterator.next());
                                            }
                                        }
										initialRecord = false;
									}
									break;
								}

								// Reached when Recognized is false. The first add counts as done
								// without adding any item.
								initialRecord = false;
							}
							break;
						}

						// Later adds append the single returned item, if there is one.
						if (data != null) {
							foodItemEntity = (FoodItemEntity) data.getParcelableExtra("SelectedFoodItem");
							if (foodItemEntity != null) {
								dietFoodItemEntities.add(foodItemEntity);
							}
						}
						break;
					// Update results find the item by ID, and an ID no longer in the list is
					// ignored. UpdateType "Remove" deletes the item; any other value replaces it
					// in place, keeping its position.
					case FOODITEMUPDATE_REQUEST:
						if (data != null) {
							foodItemEntity = (FoodItemEntity) data.getParcelableExtra("SelectedFoodItem");
							updateType = data.getStringExtra("UpdateType");
							if (foodItemEntity != null) {
                                String foodItemID = foodItemEntity.ID;
								foodItemIndex = findFoodItemID(foodItemID);
								if (foodItemIndex != -1) {
									if (updateType.equals("Remove")) {
										dietFoodItemEntities.remove(foodItemIndex);
									} else {
										dietFoodItemEntities.set(foodItemIndex, foodItemEntity);
									}
								}
							}
						}
						break;
				}

				// The adapter is rebuilt here rather than refreshed, and the highlight goes to
				// foodItemIndex.
				if (dietFoodItemEntities != null) {
					alroRexSelectedFoodItemsListAdapter = null;
					alroRexSelectedFoodItemsListAdapter = new
							AlroRexSelectedFoodItemsListAdapter(this, dietFoodItemEntities);

					alroRexSelectedFoodItemsListAdapter.setImageFetcher(mImageFetcher);
					alroRexSelectedFoodItemsListAdapter.setSelectedIndex(foodItemIndex);

					selectedFoodListView.setAdapter(alroRexSelectedFoodItemsListAdapter);
                    scrollSelectedListViewToBottom();

                    // The totals must be recalculated before the getters below are read.
                    foodItemsRecordManager.calculateMealNutrition(dietFoodItemEntities);

                    // The manager's entity takes the place of the local one. An entity created
                    // above survives only if it was handed to the manager, and a blank one is made
                    // when the manager has none.
                    mealEntity = mealRecordManager.getRecordMealEntity();
                    if (mealEntity == null) {
                        mealEntity = new RecordMealEntity();
                    }

                    mealEntity.setFoodItemsInMeal(dietFoodItemEntities);
                    mealEntity.setCalories(foodItemsRecordManager.getTotalCalsInThisMeal());
                    mealEntity.setCarbs(foodItemsRecordManager.getTotalCarbInThisMeal());
                    mealEntity.setSugar(foodItemsRecordManager.getTotalSugarInThisMeal());
                    mealEntity.setFats(foodItemsRecordManager.getTotalFatInThisMeal());
                    mealEntity.setPros(foodItemsRecordManager.getTotalProInThisMeal());
                    mealEntity.setFibre(foodItemsRecordManager.getTotalFiberInThisMeal());
                    mealEntity.setSodium(foodItemsRecordManager.getTotalSodiumInThisMeal());
                    mealEntity.setUnhealthyFat(foodItemsRecordManager.getTotalUnHealthyFatInThisMeal());
				}  else {
					mealEntity = new RecordMealEntity();
					dietFoodItemEntities = new ArrayList<FoodItemEntity>();
				}

                // The manager gets the updated entity and rebuilds its nutrient entities before
                // the score UI reads them.
                mealRecordManager.setRecordMealEntity(mealEntity);
				mealRecordManager.updateNutrientsEntitiesFromMealEntity();
				try {
					updateMealNutritionAndScoreInfoUIs();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			// Backing out of the first add of a new meal leaves the screen. Cancelling later adds
			// or updates keeps the current state.
			case (RESULT_CANCELED):
				switch (requestCode) {
					case FOODITEMADD_REQUEST:
						if (initialRecord) {
							exit();
						}
						break;
				}
				break;
		}
	}

	/**
	 * Removes each label whose ItemID equals the item's ID. Using the iterator's remove keeps the
	 * loop valid while deleting.
	 */
	public void removeImageRecognitionLabelEntity(FoodItemEntity foodItemEntity) {
		Iterator<ImageRecognitionLabelEntity> labelEntityIterator = imageRecognitionLabelEntities.iterator();
		while (labelEntityIterator.hasNext()) {
			if (labelEntityIterator.next().ItemID.equals(foodItemEntity.ID)) {
				labelEntityIterator.remove();
			}
		}
	}

    /**
     * Returns the first label whose ItemID matches the item's ID, or null if none does.
     */
    public ImageRecognitionLabelEntity getImageRecognitionLabelEntity(FoodItemEntity foodItemEntity) {
        ImageRecognitionLabelEntity foundImageRecognitionLabelEntity = null;
        for (ImageRecognitionLabelEntity imageRecognitionLabelEntity: imageRecognitionLabelEntities) {
            if (imageRecognitionLabelEntity.ItemID.equals(foodItemEntity.ID)) {
                foundImageRecognitionLabelEntity = imageRecognitionLabelEntity;
                break;
            }
        }
        return foundImageRecognitionLabelEntity;
    }

    /**
     * Queued on the list so it runs after layout. With more than one row, it clears the
     * highlighted index and selects the last row; with zero or one row it does nothing.
     */
    private void scrollSelectedListViewToBottom() {
        selectedFoodListView.post(new Runnable() {
            @Override
            public void run() {
                if ( alroRexSelectedFoodItemsListAdapter != null
                        && selectedFoodListView != null
                        && alroRexSelectedFoodItemsListAdapter.getCount() > 1) {

                    alroRexSelectedFoodItemsListAdapter.setSelectedIndex(-1);
                    selectedFoodListView.setSelection(alroRexSelectedFoodItemsListAdapter.getCount() - 1);
                }
            }
        });
    }

	/**
	 * Linear search by ID. Returns the first matching index, or -1 when no item matches. A null
	 * foodItemID throws.
	 */
	public int findFoodItemID(String foodItemID) {
		int index = -1;
		for(int i = 0; i < dietFoodItemEntities.size(); i++ ){
			if(foodItemID.equals(dietFoodItemEntities.get(i).ID)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Maps the hour of day: 5 to 11 gives type 1, 12 to 15 gives type 2, and every other hour, 0
	 * to 4 and 16 to 23, gives type 3. For example, 14:30 has HOUR_OF_DAY 14 and gives 2, while
	 * 04:59 gives 3.
	 */
	public void calculateDefaultMealType() {
		Calendar c = Calendar.getInstance();
		int currentTime = c.get(Calendar.HOUR_OF_DAY);
		if (currentTime > 4 && currentTime < 12)  {
			defaultMealtype = 1;
		} else if (currentTime >= 12 && currentTime < 16) {
			defaultMealtype = 2;
		} else {
			defaultMealtype = 3;
		}
	}

	/**
	 * Reads calories from macro entity 0 and carbs from entity 1, and hides the details panel
	 * while calories are 0. It then sets the score to 100 minus the total deduction truncated to
	 * int: a deduction of 27.8 becomes 27 and gives 73, shown as Good. It throws IOException when
	 * the manager holds no entities.
	 */
	public void updateMealNutritionAndScoreInfoUIs() throws IOException {

	    mealScore = 0;

		float cals;
		ArrayList<MacroNutritionEstimateEntity> macroNutritionEstimateEntities 
			= mealRecordManager.getMacroNutritionEntities();

		if(macroNutritionEstimateEntities.size() > 0) {
			cals = macroNutritionEstimateEntities.get(0).getCurrentNutritionValue();
			totalCarbs = macroNutritionEstimateEntities.get(1).getCurrentNutritionValue();
		}
		else {
			throw new IOException();
		}

		if (cals != 0) {
			mealDetailsLinearLayout.setVisibility(View.VISIBLE);
        } else {
			mealDetailsLinearLayout.setVisibility(View.INVISIBLE);
        }

		mealScore = 100 - (int) mealRecordManager.getTotalScoreDeduction();
		mealScoreBar.setProgress(mealScore);
		mealTypeEditText.setText(mealTypes[mealRecordManager.getMealType()]);
		updateMealScoreText(mealScore);
	}

	/**
	 * Stores the type in the manager, then refreshes the label, the estimates for that type, the
	 * score and the score UI. It is called during setup and from the meal type picker callback.
	 */
	public void updateMealType(int _mealType) {
		mealRecordManager.setMealType(_mealType);
		// The label can still be unbound when this runs before intialUIComponents.
		if (mealTypeEditText != null) {
			mealTypeEditText.setText(mealTypes[mealRecordManager.getMealType()]);
        }
		mealRecordManager.updateMacroNutrientEstimateEntities(mealRecordManager.getMealType());
		mealRecordManager.updateScoreFromEntities();

		try {
			updateMealNutritionAndScoreInfoUIs();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Score bands: 59 and below is red, Need improvement; 60 to 79 is yellow, Good; 80 and above
	 * is green, Excellent. A negative score falls into the first band.
	 */
	public void updateMealScoreText(int totalScore) {
		String mealScoreComment = "";
		mealScoreBar.setProgress(totalScore);

		if (totalScore <= 59) {
			mealScoreComment = ", Need improvement";
			mealScoreTextView.setTextColor(getResources().getColor(R.color.progressBarRed));
		} else if (totalScore > 59 && totalScore <= 79) {
			mealScoreComment = ", Good";
			mealScoreTextView.setTextColor(getResources().getColor(R.color.progressBarYellow));
		} else {
			mealScoreComment = ", Excellent";
			mealScoreTextView.setTextColor(getResources().getColor(R.color.progressBarGreen));
		}

		if (mealScoreTextView != null) {
			mealScoreTextView.setText("Score: " + totalScore + mealScoreComment);
        }
	}

	/**
	 * Save, update and relog each write and then leave the screen. The note item keeps the screen
	 * open. Home goes through askToSaveChanges, the same as the back key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.addMeal:
                saveMealToDB();
				exit();
				break;
			case R.id.action_update_meal:
				updateMealInDB();
				exit();
				break;
			case R.id.action_relog:
				// Relogs the current entity as a new record stamped with the current time.
				relogSelectedMeal(mealEntity);
				exit();
				break;
            case R.id.action_note:
                showNoteDialog();
                break;
            case android.R.id.home:
                askToSaveChanges();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

    /**
     * The transaction is put on the back stack, so back pops the note dialog. The current notes
     * prefill it, and the edited text returns through OnNoteTakingFragmentInteractionListener.
     */
    private void showNoteDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        String tag = "TAG";
        // Create the note taking fragment and show it
        AlroRexNoteTakingDialogFragment newFragment =
                AlroRexNoteTakingDialogFragment.newInstance(notes);
        newFragment.show(ft, tag);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Edit mode inflates menu_meal_update; a new meal inflates menu_meal_record.
		if (mUpdatingMeal) {
			getMenuInflater().inflate(R.menu.menu_meal_update, menu);
        } else {
			getMenuInflater().inflate(R.menu.menu_meal_record, menu);
        }

		return true;
	}
	
	/**
	 * Starts AlroRexDietMainActivity, finishes this activity and replaces the transition with a
	 * fade.
	 */
	public void exit(){
        Intent intent = new Intent(this,AlroRexDietMainActivity.class);
        startActivity(intent);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * NewMeal true marks the first add. Its result is handled by the initialRecord branch of
	 * onActivityResult.
	 */
	private void initialNaviToFoodItemAddActivity() {
        Intent i = new Intent(this, AlroRexFoodItemAddActivity.class);
		i.putExtra("NewMeal", true);
		startActivityForResult(i, FOODITEMADD_REQUEST);
	}

	@Override
	public void OnMealTypeFragmentInteractionListener(int mealType) {
 		updateMealType(mealType);
	}


	@Override
	public void onBackPressed() {
        // super is not called, so the back key closes the screen only through the exit calls in
        // askToSaveChanges and its dialog buttons.
        askToSaveChanges();
    }

	/**
	 * Save the meal with only photo but not contain any food items
	 */
	private void saveEmptyPhotoOnlyMealToDB() {
		// Unlike saveMealToDB, this skips assemble and the empty check. The entity keeps the
		// default type and photo set in onActivityResult, and gets the current time and a fresh
		// UUID.
		if (mealEntity != null) {
		    try {
                mealEntity.setMealTime(AlroRexConfiguration.formatUTCDateWithoutTimeZone(new Date()));
                mealEntity.setUUID(UUID.randomUUID().toString());

                // The database is opened for the current profile and closed right after the
                // insert.
                dbManager.open(preference.getProfileID());
                dbManager.insertMealRecord(mealEntity);
                dbManager.close();

                // The stored time string is parsed back and reformatted with formateUTCDate for
                // the upload queue, so the database and the queue get their own formats of one
                // instant.
                Date mealTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone(mealEntity.getMealTime());
                mealEntity.setMealTime(AlroRexConfiguration.formateUTCDate(mealTime));
                RecordsUploadingXMLManager recordingUploadingXML = new RecordsUploadingXMLManager(this);
                // If the upload XML file is missing, it is recreated with initial content before
                // the append. Otherwise the entity is appended to the existing file.
                if (recordingUploadingXML.checkIfExist()) {
                    mealXMLManger.appendMealRecordEntityToUploadQueue(mealEntity);
                } else {
                    recordingUploadingXML.deleteXMLFile();
                    String initUploadingContent = recordingUploadingXML.generateInitRecordsUploadingXml();
                    recordingUploadingXML.writeContentStringToXMLFile(initUploadingContent);
                    mealXMLManger.appendMealRecordEntityToUploadQueue(mealEntity);
                }
            } catch (IOException e) {
                // Failures here are only logged, and the caller exits either way.
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
		}
	}

	/**
	 * Add current records into database
	 */
	private void saveMealToDB() {
	    // Reset so a failure from an earlier call does not raise the toast again.
	    mealSaveFailed = false;
	    if (mealEntity != null) {
		    try {
	            assembleMealEntityForStorageAndUploading();

				// On the edit path, an unchanged time is replaced by now, and the entity always
				// gets a fresh UUID, so it is written as a separate record by insertMealRecord.
				if(mUpdatingMeal) {
				    boolean mealTimeNotChanged = mealEntity.getMealTime().equals(initialMealEntity.getMealTime());
                    if(mealTimeNotChanged) {
                        mealEntity.setMealTime(
                                AlroRexConfiguration.formatUTCDateWithoutTimeZone(
										Calendar.getInstance().getTime()));
                    }
                    mealEntity.setUUID(UUID.randomUUID().toString());
				}


				// A meal with no food items and an empty photo URL is not written, and no message
				// is shown.
				if (!checkMealEmpty()) {
                    dbManager.open(preference.getProfileID());
                    dbManager.insertMealRecord(mealEntity);
                    dbManager.close();

                    // Reformats the stored time for the queue, as in saveEmptyPhotoOnlyMealToDB.
                    Date mealTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone(mealEntity.getMealTime());
                    mealEntity.setMealTime(AlroRexConfiguration.formateUTCDate(mealTime));
                    RecordsUploadingXMLManager recordingUploadingXML = new RecordsUploadingXMLManager(this);
                    if (recordingUploadingXML.checkIfExist()) {
                        mealXMLManger.appendMealRecordEntityToUploadQueue(mealEntity);
                    } else {
                        recordingUploadingXML.deleteXMLFile();
                        String initUploadingContent = recordingUploadingXML.generateInitRecordsUploadingXml();
                        recordingUploadingXML.writeContentStringToXMLFile(initUploadingContent);

                        mealXMLManger.appendMealRecordEntityToUploadQueue(mealEntity);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                mealSaveFailed = true;
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                mealSaveFailed = true;
            } catch (SAXException e) {
                e.printStackTrace();
                mealSaveFailed = true;
            } catch (ParseException e) {
                e.printStackTrace();
                mealSaveFailed = true;
            }
            // Any of the four caught failures shows this toast. The database insert may already
            // have happened before the failure.
            if (mealSaveFailed) {
                Toast.makeText(this, "The meal could not be prepared for uploading.", Toast.LENGTH_LONG).show();
            }
	    }
	}

	/**
	 * Empty means no food items and an empty photo URL; a photo alone is enough for the meal to be
	 * written. A null photo URL throws when there are no items.
	 */
	private Boolean checkMealEmpty() {
	    if (mealEntity.getFoodItemsInMeal() == null || mealEntity.getFoodItemsInMeal().size() == 0) {
	    	if (!mealEntity.getMealPhotoURL().equals("")) {
				return false;
			} else {
				return true;
			}
		} else {
	        return false;
        }
	}


	/**
	 * Update current observed record to Database
	 */
	private void updateMealInDB() {
	    // Overwrites the row mUpdatingMealID in place, keeping the entity's UUID and time. The
	    // queue append afterwards follows the same steps as saveMealToDB. Failures are only
	    // logged.
	    if(mealEntity != null) {
	        try {
                assembleMealEntityForStorageAndUploading();
				if (!checkMealEmpty()) {
					dbManager.open(preference.getProfileID());
					dbManager.updateMealRecordByID(mealEntity, mUpdatingMealID);
					dbManager.close();

					Date mealTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone(mealEntity.getMealTime());
					mealEntity.setMealTime(AlroRexConfiguration.formateUTCDate(mealTime));
					RecordsUploadingXMLManager recordingUploadingXML = new RecordsUploadingXMLManager(this);
					if (recordingUploadingXML.checkIfExist()) {
						mealXMLManger.appendMealRecordEntityToUploadQueue(mealEntity);
					} else {
						recordingUploadingXML.deleteXMLFile();
						String initUploadingContent = recordingUploadingXML.generateInitRecordsUploadingXml();
						recordingUploadingXML.writeContentStringToXMLFile(initUploadingContent);

						mealXMLManger.appendMealRecordEntityToUploadQueue(mealEntity);
					}
				}
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Assembles mealEntity and checks it for emptiness, then writes recordMealEntity as a new row
	 * with a fresh UUID and the current time. The only caller passes mealEntity, so the assembled
	 * state is what gets relogged.
	 */
	private void relogSelectedMeal(RecordMealEntity recordMealEntity){
	    try {
            assembleMealEntityForStorageAndUploading();
            // Relog the meal to current time
            if (!checkMealEmpty()) {
				Date currentTime = Calendar.getInstance().getTime();

				recordMealEntity.setUUID(UUID.randomUUID().toString());
				// The same Date is formatted for both the database and the queue, so both carry
				// one instant.
				recordMealEntity.setMealTime(AlroRexConfiguration.formatUTCDateWithoutTimeZone(currentTime));

				dbManager.open(preference.getProfileID());
				dbManager.insertMealRecord(recordMealEntity);
				dbManager.close();

				recordMealEntity.setMealTime(AlroRexConfiguration.formateUTCDate(currentTime));
				RecordsUploadingXMLManager recordingUploadingXML = new RecordsUploadingXMLManager(this);
				if (recordingUploadingXML.checkIfExist()) {
					mealXMLManger.appendMealRecordEntityToUploadQueue(recordMealEntity);
				} else {
					recordingUploadingXML.deleteXMLFile();
					String initUploadingContent = recordingUploadingXML.generateInitRecordsUploadingXml();
					recordingUploadingXML.writeContentStringToXMLFile(initUploadingContent);

					mealXMLManger.appendMealRecordEntityToUploadQueue(recordMealEntity);
				}
			}

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether leaving needs a prompt. In edit mode the assembled entity is compared with
     * the snapshot: core fields first, then the sorted food lists, then the notes. For a new meal,
     * zero calories with no photo, or no entity at all, counts as unchanged. Unchanged exits at
     * once; otherwise a dialog offers save then exit, or exit without saving.
     */
    private void askToSaveChanges() {
        boolean mealNotChanged = false;
        if (mUpdatingMeal) {
            if (mealEntity != null && initialMealEntity != null) {
                // Assembles first so the current notes, type, score, photo and picker time are in
                // mealEntity and take part in the comparison.
                assembleMealEntityForStorageAndUploading();

                // The float totals are compared with ==, so they must match exactly to count as
                // unchanged.
                if (mealEntity.getMealName().equals(initialMealEntity.getMealName())
                        && mealEntity.getMealType() == initialMealEntity.getMealType()
                        && mealEntity.getCarbs() == initialMealEntity.getCarbs()
                        && mealEntity.getCalories() == initialMealEntity.getCalories()
                        && mealEntity.getPros() == initialMealEntity.getPros()
                        && mealEntity.getFats() == initialMealEntity.getFats()
                        && mealEntity.getMealPhotoURL().equals(initialMealEntity.getMealPhotoURL())
                        && mealEntity.getMealEnterType() == initialMealEntity.getMealEnterType()
                        && mealEntity.getMealTime().equals(initialMealEntity.getMealTime())) {
                    mealNotChanged = true;
                } else {
                    mealNotChanged = false;
                }

                // The copies are sorted so item order does not matter; this uses FoodItemEntity's
                // natural ordering and equals. If either list is null, this step is skipped and
                // the field check stands.
                if (mealEntity.getFoodItemsInMeal() != null && initialMealEntity.getFoodItemsInMeal() != null) {
                    ArrayList<FoodItemEntity> initialFoodItems = new ArrayList<FoodItemEntity>(initialMealEntity.getFoodItemsInMeal());
                    ArrayList<FoodItemEntity> returnedFoodItems = new ArrayList<FoodItemEntity>(mealEntity.getFoodItemsInMeal());
                    Collections.sort(initialFoodItems);
                    Collections.sort(returnedFoodItems);
                    if (mealNotChanged && initialFoodItems.equals(returnedFoodItems)) {
                        mealNotChanged = true;
                    } else {
                        mealNotChanged = false;
                    }
                }

                // Two null notes leave the result as it is. Exactly one null note counts as a
                // change.
                if (mealEntity.getNote() != null && initialMealEntity.getNote() != null) {
                    if (mealNotChanged && mealEntity.getNote().equals(initialMealEntity.getNote())) {
                        mealNotChanged = true;
                    } else {
                        mealNotChanged = false;
                    }
                } else if ((mealEntity.getNote() == null && initialMealEntity.getNote() != null)
                        || (mealEntity.getNote() != null && initialMealEntity.getNote() == null))
                {
                    mealNotChanged = false;
                }
            }
        } else {
            if (mealEntity != null) {
                // Calories come from the last OK result, so a new meal holding only a photo still
                // prompts.
                if(mealEntity.getCalories() == 0 && mealEntity.getMealPhotoURL().equals(""))
				{
                    mealNotChanged = true;
                } else {
                    mealNotChanged = false;
                }
            } else {
                mealNotChanged = true;
            }
        }


        if (mealNotChanged) {
            exit();
        } else {
            // Ask for change saving
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
            View view = this.getLayoutInflater().inflate(R.layout.gg_dialog_general, null);
            TextView titleTextView = (TextView) view.findViewById(R.id.textViewTitleDialog);
            titleTextView.setText(R.string.changeWarningTitle);
            TextView contentTextView = (TextView) view.findViewById(R.id.textViewContentDialog);
            contentTextView.setText(R.string.changeWarningMsg);
            dlgBuilder.setView(view);

            // Save writes by mode, updating in edit mode and inserting otherwise, then leaves.
            dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave,
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (mUpdatingMeal) {
                                updateMealInDB();
                            } else {
                                saveMealToDB();
                            }
                            exit();
                        }
                    });
            dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel,
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            exit();
                        }
                    });
            dlgBuilder.show();
        }
    }

	/**
	 * Keeps an existing photo URL. Otherwise it takes the photo of the auto-estimated item with
	 * the most calories; because of >=, ties go to the later item. For example, two auto-estimated
	 * items of 120 calories pick the second. With no auto-estimated item, or a null entity, the
	 * result is empty.
	 */
	private String assignMealPhotoURL() {
	    String mealPhotoURL = "";
	    if (mealEntity != null) {
            mealPhotoURL = mealEntity.getMealPhotoURL();

            if (mealPhotoURL.equals("")) {
                float maxCals = 0.0f;
                ArrayList<FoodItemEntity> foodItems = mealEntity.getFoodItemsInMeal();
                if (foodItems != null) {
                    for(FoodItemEntity foodItemEntity: foodItems) {
						if (foodItemEntity.foodItemType == AlroRexConfiguration.AUTOESTIMATE_LOGTYPE && foodItemEntity.Cals >= maxCals) {
							mealPhotoURL = foodItemEntity.foodPhotoURL;
							maxCals = foodItemEntity.Cals;
						}
                    }
                }
            }
        }

        return mealPhotoURL;
    }

	/**
	 * Fills mealEntity from screen state before any write or comparison: notes, log type, meal
	 * type, score, photo URL and picker time. A UUID is made only when the current one is empty,
	 * so an update keeps its UUID. mealEntity must be non-null.
	 */
	private void assembleMealEntityForStorageAndUploading() {
        mealEntity.setNote(notes);
		mealEntity.setMealEnterType(mealRecordManager.getLogType());
		mealEntity.setMealType(mealRecordManager.getMealType());
		mealEntity.setMealScore(mealScore);
		mealEntity.setMealPhotoURL(assignMealPhotoURL());
        mealEntity.setMealTime(
                AlroRexConfiguration.formatUTCDateWithoutTimeZone(dialogManager.selectedRecordDateTime));

        if (mealEntity.getUUID().equals("")) {
			// Never been assigned before
			mealEntity.setUUID(UUID.randomUUID().toString());
		}
	}
	
	/**
	 * Reads one meal row and its food rows under the current profile. The meal is built only when
	 * exactly one row matches, and food rows become FoodItemEntity objects with serving types
	 * filled in. Both cursors and the database are closed before returning. It returns null when
	 * no single row matched; otherwise it also sets totalCarbs from the stored carbs.
	 */
	private RecordMealEntity obtainSelectedMealEntity(int mUpdatingMealID) {
		RecordMealEntity mealEntity = null;
		boolean validRecordAvailable = false;
		dbManager.open(preference.getProfileID());		
		// Extract meal record
		Cursor csrMealRecords = dbManager.getMealRecordByID(mUpdatingMealID);
		// Extract food item records
		Cursor csrFoodItems = dbManager.getFoodItemRecordsByMealRecordID(mUpdatingMealID);
		// Column reads need a cursor placed on a row. No move call is made here, so
		// getMealRecordByID must return its cursor already on its row.
		if (csrMealRecords != null && csrMealRecords.getCount() == 1) {
			validRecordAvailable = true;
			mealEntity = new RecordMealEntity();
            mealEntity.setMealRecordID(mUpdatingMealID);
            mealEntity.setMealTime(csrMealRecords.getString(csrMealRecords.getColumnIndexOrThrow(
                    "recordedTime")));
			mealEntity.setMealScore(csrMealRecords.getFloat(csrMealRecords.getColumnIndexOrThrow(
                    "meal_score")));
			mealEntity.setMealType(csrMealRecords.getInt(csrMealRecords.getColumnIndexOrThrow(
                    "meal_type")));
			mealEntity.setCarbs(csrMealRecords.getFloat(csrMealRecords.getColumnIndexOrThrow(
					"carb")));
			mealEntity.setCalories(csrMealRecords.getFloat(csrMealRecords.getColumnIndexOrThrow(
                    "cals")));
			mealEntity.setSugar(csrMealRecords.getFloat(csrMealRecords.getColumnIndexOrThrow(
					"sugar")));
            mealEntity.setPros(csrMealRecords.getFloat(csrMealRecords.getColumnIndexOrThrow(
                    "pro")));
            mealEntity.setFats(csrMealRecords.getFloat(csrMealRecords.getColumnIndexOrThrow(
                    "fat")));
            mealEntity.setMealPhotoURL(csrMealRecords.getString(csrMealRecords.getColumnIndexOrThrow(
                    "meal_photo_url")));
            mealEntity.setMealEnterType(csrMealRecords.getInt(csrMealRecords.getColumnIndexOrThrow(
                    "meal_enter_type")));
            mealEntity.setUUID(csrMealRecords.getString(csrMealRecords.getColumnIndexOrThrow(
                    "meal_uuid")));
            mealEntity.setMealName(csrMealRecords.getString(csrMealRecords.getColumnIndexOrThrow(
                    "meal_name")));
			mealEntity.setNote(csrMealRecords.getString(csrMealRecords.getColumnIndexOrThrow(
					"note")));

			// Extract food item information
			if (csrFoodItems != null) {				
				// The loop reads from the cursor's current position until isAfterLast, so the food
				// cursor must also arrive on its first row.
				if(csrFoodItems.getCount() > 0) {
					ArrayList<FoodItemEntity> dietEntryList = new ArrayList<FoodItemEntity>();		
					// Loop over food item records
					while(!csrFoodItems.isAfterLast()){
						//Retrive a food item entry
						//Instantiate
						FoodItemEntity dfie = new FoodItemEntity();
						//Assign values
						dfie.name = csrFoodItems.getString(csrFoodItems.getColumnIndexOrThrow(
                                "name"
                        ));
						dfie.ID = csrFoodItems.getString(csrFoodItems.getColumnIndexOrThrow(
                                "id"
                        ));
						dfie.CHO = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow(
                                "cho"
                        ));
						dfie.Pro = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow(
                                "pro"
                        ));
						dfie.Fat = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow(
                                "fat"
                        ));
						dfie.Cals = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow(
                                "cals"
                        ));
						dfie.servingSize = csrFoodItems.getString(csrFoodItems.getColumnIndexOrThrow(
                                "serving_size"
                        ));
						dfie.portionSize = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow(
                                "portion_size"
                        ));
						dfie.CONV_FACTOR = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow(
                                "conv_factor"
                        ));

                        // Assign additional values
                        dfie.Sugars = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow(
                                "sugars"
                        ));
                        dfie.Fibers = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow(
                                "fibers"
                        ));
                        dfie.Sodium = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow(
                                "sodium"
                        ));
                        dfie.Cholesterol = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow(
                                "cholesterol"
                        ));
                        dfie.SaturatedFat = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow(
                                "saturated_fat"
                        ));
                        dfie.Iron = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow(
                                "iron"
                        ));
                        dfie.TransFat = csrFoodItems.getFloat(csrFoodItems.getColumnIndexOrThrow(
                                "trans_fat"
                        ));

                        // Assign additional information
                        dfie.foodItemType = csrFoodItems.getInt(csrFoodItems.getColumnIndexOrThrow(
                                "food_item_enter_type"
                        ));
						dfie.foodPhotoURL = csrFoodItems.getString(csrFoodItems.getColumnIndexOrThrow(
                                "food_item_photo_url"
                        ));
						dfie.foodClass = csrFoodItems.getString(csrFoodItems.getColumnIndexOrThrow(
                                "food_item_food_class"
                        ));
						dfie.msrID = csrFoodItems.getInt(csrFoodItems.getColumnIndexOrThrow(
                                "food_item_measure_id"
                        ));
						//Create database data reteriving manager
						FoodItemNutritionCalculationManager nutritionCalculationManager = new 
								FoodItemNutritionCalculationManager(this);
						nutritionCalculationManager.createDB();

						// Searched items get serving types from a measurement query on their ID.
						// Every other log type derives them from the stored serving size string.
						if(dfie.foodItemType == AlroRexConfiguration.SEARCH_LOGTYPE) {
							//Create database select query for measures if exist
							String measureQuery = nutritionCalculationManager.assembleMeasurementSQL(dfie.ID);
							//Query measurement data
							nutritionCalculationManager.queryMeasurementFoodData(measureQuery);
							//Food item search data
							dfie.servingTypes = nutritionCalculationManager.getFoodItemSearchServingTypes();
						} else {
							// Retrieve serving type by auto estimate
							dfie.servingTypes = nutritionCalculationManager.getAutoEstimateDietServingTypes(dfie.servingSize);
						}

						// Insert to container
						dietEntryList.add(dfie);
						// Move to next record
						csrFoodItems.moveToNext();
					}
					// The list is set only when it is non-empty, which leaves the food list of a
					// meal with no food rows unset for the null fallback in intialUIComponents.
					if (dietEntryList.size() > 0) {
						mealEntity.setFoodItemsInMeal(dietEntryList);
					}
				}
			}
			
		}
		if (csrMealRecords != null) {
			csrMealRecords.close();
		}
		if (csrFoodItems != null) {
			csrFoodItems.close();
		}
		dbManager.close();
		// totalCarbs is set only for a loaded meal; on failure mealEntity is returned as null.
		if (validRecordAvailable) {
		    totalCarbs = mealEntity.getCarbs();
        } else {
		    mealEntity = null;
        }
		return mealEntity;
	}

    @Override
    public void OnNoteTakingFragmentInteractionListener(String note) {
        // Stores the note text. It reaches the entity at the next assemble and is checked by
        // askToSaveChanges.
        notes = note;
    }
}
