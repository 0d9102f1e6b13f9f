/*
 * Fetches a selected food item's detailed web label off the UI thread and reports it to the search
 * fragment. onPreExecute shows a progress dialog and builds the details manager. doInBackground
 * runs the manager's web query and keeps the returned label. onPostExecute closes the dialog and
 * calls the callback with a success flag and the label. setCallback must be called before execute,
 * since onPostExecute calls mCallback without checking it.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.FoodWebLabelEntity;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/*
 * Background Asynchronous Task to fetch detailed nutrition info of the selected food item from the web
 */
public class FoodItemSearchWebInterfaceNutritionDetailsAsyncTask extends AsyncTask<Integer /* Input Parameter */, Integer /* Progress Update */, String /* Return  */> {

    /**
     * Written on the background thread and read in onPostExecute. It stays null if the query
     * throws.
     */
    private FoodWebLabelEntity foodWebLabelEntity;
    private FoodItemEntity selectedFoodItemEntity;
    private ProgressDialog searchingDialog;

    private Activity mContext;
    private FoodItemSearchWebInterfaceNutritionDetailsManager foodItemSearchWebInterfaceNutritionDetailsManager;

    public interface OnDetailedFoodItemWebSearchCallBack {
        public void OnDetailedFoodItemWebSearchCallBack(boolean success, FoodWebLabelEntity foodWebLabelEntity);
    }

    private OnDetailedFoodItemWebSearchCallBack mCallback;

    public void setCallback(FoodItemSearchFragment fragment) {
        mCallback = (OnDetailedFoodItemWebSearchCallBack) fragment;
    }

    public FoodItemSearchWebInterfaceNutritionDetailsAsyncTask(Activity _mContext, FoodItemEntity _selectedFoodItemEntity) {

        this.mContext = _mContext;
        this.selectedFoodItemEntity = _selectedFoodItemEntity;

    }

    @Override
    protected void onPreExecute() {

        // Shown on the UI thread before the background work starts. The text passed to show is
        // replaced at once by setMessage.
        searchingDialog = ProgressDialog.show(mContext, "",
                "Initial Database, please wait...", true);
        searchingDialog.setMessage("Obtaining detailed food info from server...");
        searchingDialog.show();
        // The manager is built here on the UI thread, so doInBackground only has to run its query.
        foodItemSearchWebInterfaceNutritionDetailsManager = new FoodItemSearchWebInterfaceNutritionDetailsManager(mContext, selectedFoodItemEntity);

    }

    @Override
    protected String doInBackground(Integer... params) {

        // Each parser, IO or SAX failure is printed and swallowed, leaving the label null, which
        // onPostExecute reports as a failure.
        try {
            foodWebLabelEntity = foodItemSearchWebInterfaceNutritionDetailsManager.doFoodItemWebQuery();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        // The returned string is not read by onPostExecute.
        return "done!";
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(String result) {


        if (searchingDialog.isShowing()) {
            searchingDialog.dismiss();
        }

        // A non-null label is passed on as success. A null label produces a failure callback with
        // no label.
        if (foodWebLabelEntity != null && foodWebLabelEntity.servingSizeOptions.size()>=0) {
            mCallback.OnDetailedFoodItemWebSearchCallBack(true, foodWebLabelEntity);

        } else {
            if (foodWebLabelEntity == null) {

                mCallback.OnDetailedFoodItemWebSearchCallBack(false, null);
            }
        }

    }
}
