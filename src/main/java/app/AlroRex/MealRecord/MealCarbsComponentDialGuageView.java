/*
 * Compound view that inflates the carbs dial layout into itself and fills it from one
 * macronutrient estimate. initNutritionDialUI binds the name, value and unit texts, sets the
 * dial's needle from the entity's current progress, and lays out five colored bands before asking
 * the dial to compute its ranges. setFibreSugarText fills two extra text views. Both methods look
 * up children with findViewById, so they work only after a constructor has inflated the layout.
 */
package app.AlroRex.MealRecord;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.AlroRex.LocalDataDAO.Entities.MacroNutritionEstimateEntity;

import com.AlroRex.GlucoGuideplus.R;

public class MealCarbsComponentDialGuageView extends LinearLayout {

	private Context mContext;
	private DialGuageView dialGuageView;
	private TextView nutritionLabelTextView;
	private TextView nutritionValueTextView;
	private TextView nutritionLabeUnitView;
	private MacroNutritionEstimateEntity macroNutritionEstimateEntity;
	private TextView fibreTextView;
	private TextView sugarTextView;
	
	public MealCarbsComponentDialGuageView(Context context) {
		super(context);
		mContext = context;
		// Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
		// so findViewById on this view finds them. All three constructors do the same.
		LayoutInflater.from(context).inflate(R.layout.gg_nutrition_dialguage_carbs, this, true);
	}

	public MealCarbsComponentDialGuageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.gg_nutrition_dialguage_carbs, this, true);
	}

	public MealCarbsComponentDialGuageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.gg_nutrition_dialguage_carbs, this, true);
	}
	
	public void initNutritionDialUI(MacroNutritionEstimateEntity _macroNutritionEstimateEntity){
		macroNutritionEstimateEntity = _macroNutritionEstimateEntity;
		nutritionLabelTextView = (TextView) findViewById(R.id.nutritionTitle);
		nutritionValueTextView = (TextView) findViewById(R.id.nutritionValue);
		nutritionLabeUnitView = (TextView) findViewById(R.id.nutritionUnit);
		nutritionLabelTextView.setText(macroNutritionEstimateEntity.getNutritionName());
		// Concatenating with an empty string turns the value into its text form.
		nutritionValueTextView.setText(""+macroNutritionEstimateEntity.getCurrentNutritionValue());
		nutritionLabeUnitView.setText(macroNutritionEstimateEntity.getNutritionUnit());

		dialGuageView = (DialGuageView) findViewById(R.id.dialguage);

		// The needle position comes from the entity's progress, on the same scale as the bands
		// below.
		dialGuageView.setSpeed(macroNutritionEstimateEntity.getCurrentProgress());
		
		// The bands are symmetric around the target: red "low" from 0 to 2000, yellow from 2000 to
		// 4000, green "target" from 4000 to 6000, yellow from 6000 to 8000, and red "high" from
		// 8000 up to the dial's MAX_SPEED. The yellow bands have empty labels.
		dialGuageView.addColoredRange(0.0, 2000.0, mContext.getResources().getColor(R.color.dialRangeRed),mContext.getResources().getString(R.string.nutrition_dial_low));
		dialGuageView.addColoredRange(2000.0, 4000.0, mContext.getResources().getColor(R.color.dialRangeYellow),"");
		dialGuageView.addColoredRange(4000.0, 6000.0, mContext.getResources().getColor(R.color.dialRangeGreen),mContext.getResources().getString(R.string.nutrition_dial_target));
		dialGuageView.addColoredRange(6000.0, 8000.0, mContext.getResources().getColor(R.color.dialRangeYellow),"");
		dialGuageView.addColoredRange(8000.0, DialGuageView.MAX_SPEED, mContext.getResources().getColor(R.color.dialRangeRed),mContext.getResources().getString(R.string.nutrition_dial_high));

		// Runs after every range is added, so the dial computes from the full set of bands.
		dialGuageView.calcRanges();
		
	}

	/**
	 * The parameter order is sugar first, then fibre; each string goes to its own view as given.
	 */
	public void setFibreSugarText(String sugar, String fibre) {
		fibreTextView = (TextView) findViewById(R.id.fibreValue);
		sugarTextView = (TextView) findViewById(R.id.sugarValue);
		
		fibreTextView.setText(fibre);
		sugarTextView.setText(sugar);
	}

}
