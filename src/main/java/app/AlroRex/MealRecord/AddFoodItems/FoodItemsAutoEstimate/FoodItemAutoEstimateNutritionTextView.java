/*
 * A compound view that inflates a one-statement layout and, in updateUIElements, turns a
 * MacroNutritionEstimateEntity into a verdict: a dash when the current value is zero, otherwise
 * the entity's adequate statement in green or its warning statement in red. For most nutrients the
 * current value itself is tested against the entity's low and high bounds. For the UnHealthyFat
 * entry, the ratio of the current value to the target value is tested instead.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.AlroRex.LocalDataDAO.Entities.MacroNutritionEstimateEntity;

import com.AlroRex.GlucoGuideplus.R;

public class FoodItemAutoEstimateNutritionTextView extends LinearLayout
{
	private Context mContext;
	private TextView nutritionLabelTextView;
	private MacroNutritionEstimateEntity macroNutritionEstimateEntity;

	public FoodItemAutoEstimateNutritionTextView(Context context)
	{
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.gg_quickestimate_nutrition_statement, this, true);
	}

	public FoodItemAutoEstimateNutritionTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.gg_quickestimate_nutrition_statement, this, true);

	}

	public FoodItemAutoEstimateNutritionTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.gg_quickestimate_nutrition_statement, this, true);
	}

	
	public void updateUIElements(MacroNutritionEstimateEntity _macroNutritionEstimateEntity)
	{
		macroNutritionEstimateEntity = _macroNutritionEstimateEntity;
		// The title view is looked up again on every call instead of once in the constructor.
		nutritionLabelTextView = (TextView) findViewById(R.id.nutritionTitle);
		
		Log.d("NutrientEntity", macroNutritionEstimateEntity.getNutritionName()+" : "+macroNutritionEstimateEntity.getCurrentNutritionValue()+
				" : "+macroNutritionEstimateEntity.getHighBound()+" : "+macroNutritionEstimateEntity.getLowBound());
		// Zero is shown as a dash, and the text colour is left as an earlier call set it.
		if(_macroNutritionEstimateEntity.getCurrentNutritionValue() ==0)
		{
			nutritionLabelTextView.setText("--");
		}
		else
		{
			// The name must match "UnHealthyFat" exactly, including case, to take the ratio path.
			if (!macroNutritionEstimateEntity.getNutritionName().equals("UnHealthyFat"))
			{
				// The range is half-open: with bounds 20 and 40, a value of 20 is adequate and 40
				// gets the warning.
				if (macroNutritionEstimateEntity.getCurrentNutritionValue() >= macroNutritionEstimateEntity.getLowBound()
						&& macroNutritionEstimateEntity.getCurrentNutritionValue() < macroNutritionEstimateEntity.getHighBound())
				{
					nutritionLabelTextView.setText(macroNutritionEstimateEntity.getAdequateStatement());
					nutritionLabelTextView.setTextColor(getResources().getColor(R.color.progressBarGreen));
				}
				else
				{
					nutritionLabelTextView.setText(macroNutritionEstimateEntity.getWarningStatement());
					nutritionLabelTextView.setTextColor(getResources().getColor(R.color.progressBarRed));
				}
	
			}
			else
			{
				// Here the bounds act as fractions of the target: with a target of 10, a current
				// value of 6 gives 0.6, which is then checked with the same half-open rule.
				float unhealthyRatio = macroNutritionEstimateEntity.getCurrentNutritionValue() / macroNutritionEstimateEntity.getTargetNutritionValue();
	
				if (unhealthyRatio >= macroNutritionEstimateEntity.getLowBound()
						&& unhealthyRatio < macroNutritionEstimateEntity.getHighBound())
				{
					nutritionLabelTextView.setText(macroNutritionEstimateEntity.getAdequateStatement());
					nutritionLabelTextView.setTextColor(getResources().getColor(R.color.progressBarGreen));
				}
				else
				{
					nutritionLabelTextView.setText(macroNutritionEstimateEntity.getWarningStatement());
					nutritionLabelTextView.setTextColor(getResources().getColor(R.color.progressBarRed));
				}
	
			}
		}

	}
}
