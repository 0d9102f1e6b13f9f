/*
 * Hosts the add-food screen, which depending on the "NewMeal" extra either launches the photo
 * auto-estimate activity at once or shows an options fragment from which the user can search, scan
 * a UPC code or enter food manually. Each child activity is started with its own request code, and
 * onActivityResult forwards the returned intent to the caller before finishing. When this activity
 * is embedded, the result goes to its parent instead. Typing in the action-bar SearchView fetches
 * web suggestions through an async task whose callback refills the suggestions adapter, while a
 * submitted query runs a food search task. Three fragment fields record which fragment fills the
 * frame, so repeated switch calls do not re-add it.
 */
package app.AlroRex.MealRecord.AddFoodItems;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.SearchView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate.MealAutoEstimateActivity;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsManualInput.ManualFoodItemInputActivity;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch.FoodAddOptionsDescriptionFragment;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch.FoodEmptySearchDescriptionFragment;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch.FoodItemSearchFragment;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch.FoodItemSearchWebInterfaceSuggestionSearchAsyncTask;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch.FoodSearchSuggestionsAdapter;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch.SearchFoodAsyncTask;
import app.AlroRex.MealRecord.AddFoodItems.UPCScanSearch.FoodItemUPCScanActivity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class AlroRexFoodItemAddActivity extends Activity implements FoodItemSearchWebInterfaceSuggestionSearchAsyncTask.OnFoodItemSearchSuggestionWebSearchCallBack {

    private static final String TAG = "GGFIAA";
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * which child activity returned, so each must stay distinct.
     */
    private final static int FOODITEMSERVINGSELECTION_REQUEST = 170;
    private final static int FOODITEMAUTOESTIMATION_REQUEST = 171;
    private final static int FOODITEMUPCSCAN_REQUEST = 172;
    private final static int FOODITEMMANUALINPUT_REQUEST = 173;
    /**
     * Non-null while that fragment is the one last placed in the frame; the switch methods test
     * these fields to avoid replacing a fragment with a fresh copy of itself.
     */
    private FoodAddOptionsDescriptionFragment foodAddOptionsDescriptionFragment = null;
    private FoodItemSearchFragment foodItemSearchFragment = null;
    private FoodEmptySearchDescriptionFragment foodEmptySearchDescriptionFragment = null;
    /**
     * Photo URL read from the last successful child result; starts empty rather than null.
     */
    private String mealPhotoURL = "";
    /**
     * Container whose contents the fragment transactions replace; it is made unclickable while a
     * search runs and clickable again in onResume.
     */
    private FrameLayout frameLayout;
    private AlroRexFoodSearchSuggestionListAdapter mSearchViewAdapter;
    private SearchView searchView;
    /**
     * Shared between setUpSearchView, which attaches it to the SearchView, and the web suggestion
     * callback, which swaps new cursors into it.
     */
    FoodSearchSuggestionsAdapter foodSearchSuggestionsAdapter;

    /**
     * A true "NewMeal" extra goes straight to the auto-estimate activity and false shows the
     * options fragment; when the intent carries no extras at all, nothing is placed in the frame
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gg_activity_fooditem_add);
        getActionBar().setHomeButtonEnabled(true);
        frameLayout = (FrameLayout) findViewById(R.id.foodTypeSearchFrameLayout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            boolean newMeal = bundle.getBoolean("NewMeal", false);
            if (newMeal) {
                toMealAutoEstimateActivity();
            } else {
                switchToFoodSearchOptionFragment();
            }
        }

    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.  The <var>resultCode</var>
     * will be {@link #RESULT_CANCELED} if the activity explicitly returned that,
     * didn't return any result, or crashed during its operation.
     * <p/>
     * <p>You will receive this call immediately before onResume() when your
     * activity is re-starting.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param intent      An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     * @see #startActivityForResult
     * @see #createPendingResult
     * @see #setResult(int)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every branch that accepts a result forwards the same intent to the caller, through
        // getParent() when embedded, so whoever started this screen receives the "Skipped" flag
        // and any "MealPhotoURL" the child returned.
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case FOODITEMAUTOESTIMATION_REQUEST: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // Auto-estimate results are marked as not skipped, while every other
                        // successful path below marks its result as skipped.
                        intent.putExtra("Skipped", false);
                        this.mealPhotoURL = intent.getStringExtra("MealPhotoURL");
                        if (this.mealPhotoURL != null)
                            intent.putExtra("MealPhotoURL", this.mealPhotoURL);

                        if (getParent() == null) {
                            setResult(Activity.RESULT_OK, intent);
                        } else {
                            getParent().setResult(Activity.RESULT_OK, intent);
                        }

                        // A missing "Recognized" extra counts as recognized; only an explicit
                        // false keeps this screen open on the options fragment so the user can add
                        // items another way, even though the OK result has already been set.
                        boolean recognized = intent.getBooleanExtra("Recognized", true);
                        if (!recognized) {
                            switchToFoodSearchOptionFragment();
                        } else {
                            finish();
                        }
                        break;
                    }
                    // If a cancelled auto-estimate was skipped and returned a photo URL, manual
                    // entry opens with that photo, and if it was skipped without a photo, the
                    // options fragment is shown. A plain cancel or a null intent closes this
                    // screen as well.
                    case Activity.RESULT_CANCELED: {
                        if (intent != null) {
                            boolean skipped = intent.getBooleanExtra("Skipped", false);
                            String photoURL = intent.getStringExtra("MealPhotoURL");
                            if (skipped) {
                                if (photoURL == null) {
                                    switchToFoodSearchOptionFragment();
                                } else {
                                    toFoodItemManualInputActivity(photoURL);
                                }
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                        break;
                    }
                    default: {
                    }
                }
                break;
            }
            // Serving selection, UPC scan and manual input all end the same way on success: the
            // result is forwarded with "Skipped" true and this screen finishes.
            case FOODITEMSERVINGSELECTION_REQUEST:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        intent.putExtra("Skipped", true);
                        // keep the photo of an unrecognised auto-estimate when this child has none
                        if (intent.getStringExtra("MealPhotoURL") != null)
                            this.mealPhotoURL = intent.getStringExtra("MealPhotoURL");
                        if (this.mealPhotoURL != null)
                            intent.putExtra("MealPhotoURL", this.mealPhotoURL);

                        if (getParent() == null) {
                            setResult(Activity.RESULT_OK, intent);
                        } else {
                            getParent().setResult(Activity.RESULT_OK, intent);
                        }
                        finish();
                        break;
                    }
                    default: {
                    }
                }
                break;
            // Only RESULT_OK is handled for UPC scans, so any other result leaves the user on
            // whatever fragment is showing.
            case FOODITEMUPCSCAN_REQUEST: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        intent.putExtra("Skipped", true);
                        if (intent.getStringExtra("MealPhotoURL") != null)
                            this.mealPhotoURL = intent.getStringExtra("MealPhotoURL");
                        if (this.mealPhotoURL != null)
                            intent.putExtra("MealPhotoURL", this.mealPhotoURL);

                        if (getParent() == null) {
                            setResult(Activity.RESULT_OK, intent);
                        } else {
                            getParent().setResult(Activity.RESULT_OK, intent);
                        }
                        finish();
                        break;
                    }
                }
                break;
            }
            case FOODITEMMANUALINPUT_REQUEST: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        intent.putExtra("Skipped", true);
                        if (intent.getStringExtra("MealPhotoURL") != null)
                            this.mealPhotoURL = intent.getStringExtra("MealPhotoURL");
                        if (this.mealPhotoURL != null)
                            intent.putExtra("MealPhotoURL", this.mealPhotoURL);
                        if (getParent() == null) {
                            setResult(Activity.RESULT_OK, intent);
                        } else {
                            getParent().setResult(Activity.RESULT_OK, intent);
                        }
                        finish();
                        break;
                    }
                    // Cancelling manual input closes this screen too rather than returning to the
                    // options fragment.
                    case Activity.RESULT_CANCELED: {
                        finish();
                        break;
                    }
                }
                break;
            }
            default:

        }
    }

    /**
     * Shows the options fragment once; while the field holds an instance, further calls do
     * nothing.
     */
    private void switchToFoodSearchOptionFragment() {
        if (foodAddOptionsDescriptionFragment == null) {
            foodAddOptionsDescriptionFragment = new FoodAddOptionsDescriptionFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.foodTypeSearchFrameLayout, foodAddOptionsDescriptionFragment, "FoodSearchOptionFragment");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            ft.commit();
        }

    }

    /**
     * Returns the search fragment so the caller can fill it; when one is already recorded, the
     * same instance comes back without a transaction. The other two fields are cleared because
     * their fragments were just replaced, which lets a later switch recreate them.
     */
    public FoodItemSearchFragment switchToFoodSearchFragment() {
        if (foodItemSearchFragment == null) {
            foodItemSearchFragment = new FoodItemSearchFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.foodTypeSearchFrameLayout, foodItemSearchFragment, "MealSearchFragment");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            ft.commit();
            foodEmptySearchDescriptionFragment = null;
            foodAddOptionsDescriptionFragment = null;
        }
        return foodItemSearchFragment;
    }

    /**
     * Follows the same pattern for the empty-results fragment; clearing the search field means the
     * next search that finds items builds a new search fragment.
     */
    public FoodEmptySearchDescriptionFragment switchToFoodSearchEmptyFragment() {
        if (foodEmptySearchDescriptionFragment == null) {
            foodEmptySearchDescriptionFragment = new FoodEmptySearchDescriptionFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.foodTypeSearchFrameLayout, foodEmptySearchDescriptionFragment, "EmptyFragment");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            ft.commit();
            foodItemSearchFragment = null;
            foodAddOptionsDescriptionFragment = null;
        }
        return foodEmptySearchDescriptionFragment;
    }

    /**
     * The action-bar home button leaves through exit(), the same path as the back key, so both
     * report RESULT_CANCELED.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                exit();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run after the menu is inflated, and every search listener depends on searchView being
     * assigned here; if the menu item has no action view, none of the search features are set up.
     */
    public void setUpSearchView(Menu menu) {
        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.foodSeachView).getActionView();
        if (searchView!=null) {
            // Ties the SearchView to the searchable configuration registered for this activity's
            // own component, whose ACTION_SEARCH intents onNewIntent turns into food searches.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
            searchView.setQueryRefinementEnabled(true);
            searchView.setSubmitButtonEnabled(false);
            searchView.setIconified(true);
            searchView.clearFocus();

            foodSearchSuggestionsAdapter = new FoodSearchSuggestionsAdapter(this);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {
                    // Suggestions are fetched only from two characters up, so "ap" starts a web
                    // lookup while "a" does not; each change starts a new task with this activity
                    // as its callback.
                    if (s.length() >= 2) {
                        FoodItemSearchWebInterfaceSuggestionSearchAsyncTask foodItemSearchWebInterfaceSuggestionSearchAsyncTask = new FoodItemSearchWebInterfaceSuggestionSearchAsyncTask(AlroRexFoodItemAddActivity.this);
                        foodItemSearchWebInterfaceSuggestionSearchAsyncTask.setCallback(AlroRexFoodItemAddActivity.this);
                        foodItemSearchWebInterfaceSuggestionSearchAsyncTask.execute(s);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Submitting applies the same two-character minimum before running the food
                    // search; returning true tells the SearchView the submit was handled.
                    if (s.length() >= 2) {
                        Log.d(TAG, s);
                        searchingFoodByButton(s);
                    }
                    return true;
                }

            });
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

                @Override
                public boolean onSuggestionSelect(int i) {
                    // Column 1 is SUGGEST_COLUMN_TEXT_1, because the callback builds each row as
                    // _id followed by the text; setQuery with submit true sends the text through
                    // onQueryTextSubmit, so choosing a suggestion runs a search.
                    Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(i);
                    String text = cursor.getString(1);
                    if (text.length() >= 2) {
                        searchView.setQuery(text, true);
                    }
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onSuggestionClick(int i) {
                    // Clicking behaves exactly like selecting: texts shorter than two characters
                    // are ignored, and focus is cleared either way.
                    Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(i);
                    String text = cursor.getString(1);
                    if (text.length() >= 2) {
                        searchView.setQuery(text, true);
                    }
                    searchView.clearFocus();
                    return true;
                }
            });
            searchView.setSuggestionsAdapter(foodSearchSuggestionsAdapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu must be inflated first because setUpSearchView looks up the search item in it.
        this.getMenuInflater().inflate(R.menu.menu_add_fooditem, menu);

        setUpSearchView(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * searchView is assigned only in setUpSearchView, so this must not be called before the
     * options menu exists.
     */
    public void setSearchTextFocus() {
        this.searchView.setIconified(false);
        this.searchView.requestFocus();
    }

    /**
     * Each navigation method starts its child activity with its own request code and then plays
     * the shared entry animation from AlroRexConfiguration.
     */
    public void toMealAutoEstimateActivity() {
        Intent intent = new Intent(this, MealAutoEstimateActivity.class);
        startActivityForResult(intent, FOODITEMAUTOESTIMATION_REQUEST);
        AlroRexConfiguration.activityAnimationEnter(this);
    }

    /**
     * The photo URL is attached only when present, so manual input can open with the photo from an
     * estimate the user skipped.
     */
    public void toFoodItemManualInputActivity(String mealPhotoURL) {
        Intent intent = new Intent(this, ManualFoodItemInputActivity.class);
        if (mealPhotoURL != null)
            intent.putExtra("MealPhotoURL", mealPhotoURL);
        startActivityForResult(intent, FOODITEMMANUALINPUT_REQUEST);
        AlroRexConfiguration.activityAnimationEnter(this);

    }

    public void toFoodItemUPCScanActivity() {
        Intent intent = new Intent(this, FoodItemUPCScanActivity.class);
        startActivityForResult(intent, FOODITEMUPCSCAN_REQUEST);
        AlroRexConfiguration.activityAnimationEnter(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Search intents delivered to this activity start a food search

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            searchingFoodDB(query);
        }

        super.onNewIntent(intent);
    }

    /**
     * Submit path from the SearchView; it runs the same search as an ACTION_SEARCH intent.
     */
    private void searchingFoodByButton(String query) {
        searchingFoodDB(query);
    }

    /**
     * Starts a food search for the given query
     */
    public void searchingFoodDB(String query) {
        // The frame is made unclickable while the search task runs; onResume makes it clickable
        // again.
        frameLayout.setClickable(false);
        SearchFoodAsyncTask searchFoodAsyncTask = new SearchFoodAsyncTask(this, query, searchView, 0);
        searchFoodAsyncTask.execute();
    }

    /**
     * Reports RESULT_CANCELED with no data, to the parent when embedded, so the caller can tell
     * the user left without adding food.
     */
    public void exit() {
        Intent intent = null;
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        this.exit();
    }

    @Override
    public void onSaveInstanceState(Bundle savedinstancestate) {
        super.onSaveInstanceState(savedinstancestate);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The frame is looked up again and made clickable, undoing the lock that searchingFoodDB
        // sets when this activity returns to the foreground.
        frameLayout = (FrameLayout) findViewById(R.id.foodTypeSearchFrameLayout);
        frameLayout.setClickable(true);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Callback function to handle the suggestion result of the web search query
     */
    @Override
    public void OnFoodItemSearchSuggestionWebSearchCallBack(boolean success, ArrayList<String> searchResult) {
        // The "_id" column is required by cursor adapters and holds the list position, so
        // ["apple", "apricot"] becomes rows (0, "apple") and (1, "apricot"). A failed lookup, an
        // empty or null list, or a missing SearchView leaves the previous suggestions showing.
        if (searchView != null && success) {
            if (searchResult != null && searchResult.size() > 0) {
                String[] columns = {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1};
                MatrixCursor cursor = new MatrixCursor(columns);
                for (int i = 0; i < searchResult.size(); i++) {
                    String[] tmp = {Integer.toString(i), searchResult.get(i)};
                    cursor.addRow(tmp);
                }
                foodSearchSuggestionsAdapter.swapCursor(cursor);
            }
        }
    }
}
