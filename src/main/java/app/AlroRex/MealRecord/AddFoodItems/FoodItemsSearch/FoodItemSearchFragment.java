/*
 * Lists search results and routes a tapped item to the serving-selection screen. Items with an
 * empty ProviderID come from the local nutrition database and go straight to
 * SearchedFoodItemServingSelectionActivity with type nutiritionDB. Items with a ProviderID need
 * network access first; a FoodItemSearchWebInterfaceNutritionDetailsAsyncTask then fetches their
 * label and calls back into OnDetailedFoodItemWebSearchCallBack, which opens the same screen with
 * type webDB and the fetched label. The host supplies results through setFoodItems and refreshes
 * the list through updateFoodSelectedListView.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.FoodWebLabelEntity;
import app.AlroRex.MealRecord.AddFoodItems.AlroRexFoodItemAddActivity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class FoodItemSearchFragment extends Fragment implements FoodItemSearchWebInterfaceNutritionDetailsAsyncTask.OnDetailedFoodItemWebSearchCallBack{


    /**
     * These values are sent as the NutritionType extra to tell which source the item's data came
     * from: 0 for the local database, 1 for the web.
     */
    static final int nutiritionDB = 0;
    static final int webDB = 1;

    ArrayList<FoodItemEntity> foodItems;
    private ListView foodItemsListView;
    private SearchedFoodItemsListAdapter foodListAdpater;
    private AlroRexFoodItemAddActivity guideFoodItemAddActivity;
    /**
     * Request code for the serving screen. Because the launch goes through getActivity(), the
     * result is delivered to the host activity, not to this fragment.
     */
    private int MEALSERVINGSELECTION_REQUEST = 170;

    /**
     * Kept in a field so the asynchronous web callback can tell which item was tapped. A second
     * tap before the callback arrives replaces it.
     */
    FoodItemEntity selectedFoodItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup mContentView;

        // With no container, nothing is inflated and null is returned, so none of the listeners or
        // the adapter below are set up.
        if (container == null) {
            mContentView = null;
        } else {
            mContentView = (ViewGroup) inflater.inflate(R.layout.gg_fragment_mealsearch, container, false);
            guideFoodItemAddActivity = (AlroRexFoodItemAddActivity) getActivity();
            foodItemsListView = (ListView) mContentView.findViewById(R.id.foodItemsListView);

            foodItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    selectedFoodItem = foodItems.get(position);
                    if (selectedFoodItem != null) {

                        // An empty ProviderID marks a local-database item, which needs no web
                        // lookup and passes a null web label.
                        if (selectedFoodItem.ProviderID.equals("")) {
                            //nutrition Database search
                            toFoodItemServingSelectionActivity(selectedFoodItem,nutiritionDB, null);
                        } else {
                            // search for web data
                            // check network connectivity
                            if (AlroRexConfiguration.checkNetworkConnection(getActivity())) {

                                FoodItemSearchWebInterfaceNutritionDetailsAsyncTask foodItemSearchWebInterfaceNutritionDetailsAsyncTask = new FoodItemSearchWebInterfaceNutritionDetailsAsyncTask(getActivity(), selectedFoodItem);
                                foodItemSearchWebInterfaceNutritionDetailsAsyncTask.setCallback(FoodItemSearchFragment.this);
                                foodItemSearchWebInterfaceNutritionDetailsAsyncTask.execute();


                            }
                        }
                    }
                }
            });

            // The adapter is built only when results were set before the view was created.
            // Otherwise updateFoodSelectedListView has no adapter to refresh.
            if (foodItems != null) {
                foodListAdpater = new SearchedFoodItemsListAdapter(getActivity(), foodItems);
                foodItemsListView.setAdapter(foodListAdpater);
            }

        }

        return mContentView;
    }

    public void setFoodItems(ArrayList<FoodItemEntity> _foodItems) {
        this.foodItems = _foodItems;
    }

    /**
     * Can be called from any thread, because the work is posted to the UI thread. It is skipped
     * when the fragment has no activity, or when the list view or adapter was never created. The
     * adapter receives the current foodItems list before notifyDataSetChanged, so the list shows
     * the latest results.
     */
    public void updateFoodSelectedListView() {

        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (foodListAdpater != null && foodItemsListView != null) {
                        foodItemsListView.requestLayout();
                        foodListAdpater.setFoodItems(foodItems);
                        foodListAdpater.notifyDataSetChanged();

                        foodItemsListView.setAdapter(foodListAdpater);
                        foodItemsListView.invalidateViews();
                    }
                }
            });
        }
    }


    private void toFoodItemServingSelectionActivity(FoodItemEntity foodItemEntity, int nutritionType, FoodWebLabelEntity foodWebLabelEntity) {

        Intent intent = new Intent(getActivity(), SearchedFoodItemServingSelectionActivity.class);
        intent.putExtra("SelectedFoodItem", foodItemEntity);
        intent.putExtra("NutritionType", nutritionType);
        intent.putExtra("FoodWebLabel", foodWebLabelEntity);
        getActivity().startActivityForResult(intent, MEALSERVINGSELECTION_REQUEST);
        AlroRexConfiguration.activityAnimationLeave(getActivity());


    }

    @Override
    public void OnDetailedFoodItemWebSearchCallBack(boolean success,FoodWebLabelEntity foodWebLabelEntity) {

        // A failed fetch opens nothing. On success, the screen opens for selectedFoodItem, which
        // is whatever was tapped last.
        if (success && (selectedFoodItem!=null)) {
            toFoodItemServingSelectionActivity(selectedFoodItem,webDB,foodWebLabelEntity);
        }
    }
}
