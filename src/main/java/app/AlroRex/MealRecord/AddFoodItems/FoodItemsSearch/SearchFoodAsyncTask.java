/*
 * Runs a food search off the UI thread behind a progress dialog that cannot be cancelled.
 * doInBackground first prepares the local database. When the network check passes it queries the
 * web search, and it falls back to the local database when offline, when the web search returns
 * null, or when that search throws a parser or I/O exception. onPostExecute clears the search box,
 * closes and clears the local manager's cursor and database, and dismisses the dialog. It then
 * hands the results to the search-results fragment, or switches to the empty-results fragment when
 * nothing was found.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.SearchView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.MealRecord.AddFoodItems.AlroRexFoodItemAddActivity;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SearchFoodAsyncTask extends AsyncTask<Integer, Integer, String>{

	private ProgressDialog searchingDialog;		
	private AlroRexFoodItemAddActivity mContext;
	private String queryKeywords;
	
	//init the FoodItemsLocalDBSearchManager
	public FoodItemsLocalDBSearchManager localDBSearchFoodItemsManager;
	public FoodItemSearchWebInterfaceSearchingManager foodItemSearchWebInterfaceSearchingManager;
	
	private ArrayList<FoodItemEntity> searchedFoods;
	
	private SearchView searchView;
	
	public SearchFoodAsyncTask(AlroRexFoodItemAddActivity _mContext, String _queryKeywords, SearchView _searchView, int mealType){
		
		mContext = _mContext;	
		queryKeywords = _queryKeywords;	
		
		//init SearchFoodsManager
		localDBSearchFoodItemsManager = new FoodItemsLocalDBSearchManager(mContext);
		foodItemSearchWebInterfaceSearchingManager = new FoodItemSearchWebInterfaceSearchingManager(mContext);
		
		searchView = _searchView;
		
	}
	
	protected void onPreExecute(){
		
		//init the dialog
		searchingDialog = ProgressDialog.show(mContext, "", "Initial Database, please wait...", true);		
		searchingDialog.setCancelable(false);
		// The message depends on whether the local database already exists, since the first run
		// also has to create it.
		if(localDBSearchFoodItemsManager.dbHelper.checkDataBase()){
			searchingDialog.setMessage("Searching...");
		}else{
			searchingDialog.setMessage("Initial database and APIs...");
		}
		searchingDialog.show();
		
	}


	protected String doInBackground(Integer... params) {

		// Done before any search, so the local fallback always has a database to query.
		localDBSearchFoodItemsManager.createDB();
		
		//get results
		if(!AlroRexConfiguration.checkNetworkConnection(mContext)){
			searchedFoods = localDBSearchFoodItemsManager.doSearch(queryKeywords);
		}else{
			try {
				searchedFoods = foodItemSearchWebInterfaceSearchingManager.doSearch(queryKeywords);					
				if(searchedFoods == null){
					
					//fall back to local search
					searchedFoods = localDBSearchFoodItemsManager.doSearch(queryKeywords);

				}
					
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			// This second check covers the exception paths, where searchedFoods is still null
			// because the web search threw before assigning it.
			if(searchedFoods == null){
				//fall back to local search
				searchedFoods = localDBSearchFoodItemsManager.doSearch(queryKeywords);
			}
		}
		
		return "done!";
		
	}

	protected void onProgressUpdate(Integer... progress){

	}


	protected void onPostExecute(String result){
		
		//wipe out searchview
		searchView.setQuery("", false);
		searchView.clearFocus();
		
		//finish cursor and db
		if(localDBSearchFoodItemsManager.cursor != null){
			localDBSearchFoodItemsManager.cursor.close();
			localDBSearchFoodItemsManager.cursor = null;
		}
		if(localDBSearchFoodItemsManager.db != null){
			localDBSearchFoodItemsManager.db.close();
			localDBSearchFoodItemsManager.db = null;			
		}
		
		//dismiss dialog
		if(searchingDialog.isShowing()){
			searchingDialog.dismiss();
		}	
		
		// A null result and an empty list both lead to the empty-results fragment.
		if(searchedFoods != null && searchedFoods.size() > 0){
			
			//to switch to food item search fragement
			FoodItemSearchFragment foodItemSearchFragment = mContext.switchToFoodSearchFragment();
			// If the activity returns no fragment, neither the results nor the empty fragment is
			// shown.
			if(foodItemSearchFragment != null){
				
				//pass food items
				foodItemSearchFragment.setFoodItems(searchedFoods);	
				foodItemSearchFragment.updateFoodSelectedListView();
				
			}
			
		}else{
			mContext.switchToFoodSearchEmptyFragment();
		}			
	}	
	
	
}
