/*
 * Supplies the rows of a nutrient-breakdown list. Row 0 is a centred disclaimer text. Each later
 * row shows the entity at position − 1: a dial gauge when the entity's view type is 0, or a text
 * row otherwise. The entry named "Carbs" gets a carbs-specific gauge that also shows the sugar and
 * fibre passed to the constructor. Every call to getView builds a new view, and the recycled view
 * argument is ignored.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.MacroNutritionEstimateEntity;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate.FoodItemAutoEstimateNutritionTextView;
import app.AlroRex.MealRecord.MealCarbsComponentDialGuageView;
import app.AlroRex.MealRecord.MealNutritionComponentDialGuageView;

import com.AlroRex.GlucoGuideplus.R;

import java.text.ParseException;
import java.util.ArrayList;

public class MacroNutrientDetailedComponentsListAdapter extends ArrayAdapter{
	
	private String TAG = "MNDCLA";
	
	private Context mContext;
	private ArrayList<MacroNutritionEstimateEntity> quickEstimateNutritionEntities;
	private static final boolean SHOW_SPEEDOMETER = true;
	/**
	 * These two values are used only on the carbs gauge row.
	 */
	private float fibre;
	private float sugar;
	
		
	public MacroNutrientDetailedComponentsListAdapter(Context c, ArrayList<MacroNutritionEstimateEntity> _quickEstimateNutritionEntities,float _fibre, float _sugar){
		
		super(c , 0, _quickEstimateNutritionEntities);		
		this.quickEstimateNutritionEntities = _quickEstimateNutritionEntities;
		mContext = c;
		this.fibre = _fibre;
		this.sugar = _sugar;
	
	}

	
	/**
	 * One extra row for the disclaimer header, e.g. 4 entities give 5 rows.
	 */
	@Override
	public int getCount() {
		//header number
		return quickEstimateNutritionEntities.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return quickEstimateNutritionEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int location, View view, ViewGroup parent) {
						
		View itemView;
		
		if(location == 0){
			
			//set disclaimer text views here
			
			TextView disclaimerView = new TextView(mContext);
			
			itemView = disclaimerView;
			
			//set header view here
			disclaimerView.setPadding(20, 20, 20, 20);
			disclaimerView.setText(mContext.getText(R.string.nutrition_disclaimer));
			disclaimerView.setTextSize(18.0f);
			disclaimerView.setGravity(Gravity.CENTER);
			
		}else{			
		
			// Subtracting 1 undoes the header offset: row 1 shows entity 0.
			MacroNutritionEstimateEntity macroNutritionEstimateEntity = quickEstimateNutritionEntities.get(location - 1);
			
			Log.d(TAG,macroNutritionEstimateEntity.toString());
			
			//set view accordingly to the view type
			if(macroNutritionEstimateEntity.getViewType() == 0){
				
				// Only an exact, case-sensitive "Carbs" name gets the carbs gauge.
				if(!macroNutritionEstimateEntity.getNutritionName().equals("Carbs")){
					
					MealNutritionComponentDialGuageView nutritionSpeedometerView = new MealNutritionComponentDialGuageView(mContext);
					nutritionSpeedometerView.initNutritionDialUI(macroNutritionEstimateEntity);
					itemView = nutritionSpeedometerView;
					
				}else{
					
					MealCarbsComponentDialGuageView carbsSpeedometerView = new MealCarbsComponentDialGuageView(mContext);
					carbsSpeedometerView.initNutritionDialUI(macroNutritionEstimateEntity);					
					
					//format sugar and fibre for the current locale
					try{
						carbsSpeedometerView.setFibreSugarText(AlroRexConfiguration.parseLocacleFloatString(mContext, sugar), AlroRexConfiguration.parseLocacleFloatString(mContext, fibre));
						
					}catch(ParseException e){
						// On a parse failure the stack trace is printed and the carbs gauge is
						// still returned, without its sugar and fibre text.
						e.printStackTrace();						
					}
					itemView = carbsSpeedometerView;
					
					
				}
				
			}else{			
				FoodItemAutoEstimateNutritionTextView macroNutrientEstimateNutritionTextView = new FoodItemAutoEstimateNutritionTextView(mContext);
				macroNutrientEstimateNutritionTextView.updateUIElements(macroNutritionEstimateEntity);
				itemView = macroNutrientEstimateNutritionTextView;
			}
		}
		
		return itemView;
	}

}
