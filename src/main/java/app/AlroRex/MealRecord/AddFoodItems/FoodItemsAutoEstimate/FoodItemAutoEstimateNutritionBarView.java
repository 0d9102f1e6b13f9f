/*
 * A compound view that inflates a nutrition-bar layout holding a title, an editable value, a unit
 * label, a seek bar and a row of three bound labels, and keeps them in step with one
 * MacroNutritionEstimateEntity. initNutritionBarUI must run before the other UI methods, because
 * it looks up the child views and stores the entity; until then, or until the matching setters are
 * used, those fields are null. When the entity changes, callers refresh the display through
 * updateNutrtionBarProgress and updateCurrentNutrtionValueTextView. The bound labels show either
 * the entity's numbers or fixed words, depending on which show method ran last.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.AlroRex.LocalDataDAO.Entities.MacroNutritionEstimateEntity;

import com.AlroRex.GlucoGuideplus.R;

public class FoodItemAutoEstimateNutritionBarView extends LinearLayout
{
	private Context mContext;
	private String nutritionBarLabel;
	private String nutritionUnit;
	private String nutritionName;
	private LinearLayout amountLabelLayout;
	private TextView nutritionLabelTextView;
	private EditText nutritionValueTextView;
	private TextView mealScoreTextView;
	private TextView tinyNutrtionValue;
	private TextView idealNutritionValue;
	private TextView largeNutritionValue;
	private TextView nutritionLabeUnitView;
	private SeekBar nutritionSeekBar;
	/**
	 * Cached progress value, taken from the entity or passed to setProgress; getProgress returns
	 * this field, not the seek bar's own position.
	 */
	private int progress;
	private MacroNutritionEstimateEntity macroNutritionEstimateEntity;

	public TextWatcher getTextWatcher()
	{
		return textWatcher;
	}

	public void setTextWatcher(TextWatcher textWatcher)
	{
		this.textWatcher = textWatcher;
	}

	/**
	 * Watcher that updateCurrentNutrtionValueTextView detaches while it writes the value and
	 * attaches again afterwards; this class attaches it nowhere else.
	 */
	private TextWatcher textWatcher;

	public TextView getMealScoreTextView()
	{
		return mealScoreTextView;
	}

	public void setMealScoreTextView(TextView mealScoreTextView)
	{
		this.mealScoreTextView = mealScoreTextView;
	}

	public FoodItemAutoEstimateNutritionBarView(Context context)
	{
		super(context);
		mContext = context;
		// Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
		// so findViewById on this view finds them later.
		LayoutInflater.from(context).inflate(R.layout.gg_quickestimate_nutritionbar, this, true);
	}

	/**
	 * Unlike updateNutrtionBarProgress, this takes the value from the caller rather than the
	 * entity, and it needs nutritionSeekBar to be set already.
	 */
	public void setProgress(int progress)
	{
		this.progress = progress;
		nutritionSeekBar.setProgress(progress);
	}

	public FoodItemAutoEstimateNutritionBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.gg_quickestimate_nutritionbar, this, true);

	}

	public FoodItemAutoEstimateNutritionBarView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.gg_quickestimate_nutritionbar, this, true);
	}

	public SeekBar getNutritionSeekBar()
	{
		return nutritionSeekBar;
	}

	public void setNutritionSeekBar(SeekBar nutritionSeekBar)
	{
		this.nutritionSeekBar = nutritionSeekBar;
	}

	public void disableProgressBarSelection()
	{
		nutritionSeekBar.setEnabled(false);
		nutritionSeekBar.setClickable(false);
		// A null thumb removes the draggable handle, so the bar is left only showing progress.
		nutritionSeekBar.setThumb(null);

	}

	public void disableNutritionEditText()
	{
		nutritionValueTextView.setEnabled(false);
		nutritionValueTextView.setClickable(false);
		// Without a key listener, typed keys no longer change the text even if the field is
		// enabled again later.
		nutritionValueTextView.setKeyListener(null);
	}

	public void initNutritionBarUI(MacroNutritionEstimateEntity _macroNutritionEstimateEntity)
	{
		macroNutritionEstimateEntity = _macroNutritionEstimateEntity;
		nutritionSeekBar = (SeekBar) findViewById(R.id.nutritionSeekBar);
		// The bar starts at 0. The entity's current progress is only cached in the field below, so
		// the bar stays at 0 until setProgress or updateNutrtionBarProgress is called.
		nutritionSeekBar.setProgress(0);

		amountLabelLayout = (LinearLayout) findViewById(R.id.amountLabels);
		nutritionLabelTextView = (TextView) findViewById(R.id.nutritionTitle);
		nutritionValueTextView = (EditText) findViewById(R.id.nutritionValue);
		
		nutritionUnit = macroNutritionEstimateEntity.getNutritionUnit();
		nutritionName = macroNutritionEstimateEntity.getNutritionName();
		
		nutritionLabeUnitView = (TextView) findViewById(R.id.nutritionUnit);
		nutritionLabeUnitView.setText(_macroNutritionEstimateEntity.getNutritionUnit());

		nutritionLabelTextView.setText(nutritionName);

		tinyNutrtionValue = (TextView) findViewById(R.id.lowerBound);
		idealNutritionValue = (TextView) findViewById(R.id.middleBound);
		largeNutritionValue = (TextView) findViewById(R.id.upperBound);

		progress = macroNutritionEstimateEntity.getCurrentProgress();
		// The maximum comes from the entity, so the same progress number fills a different share
		// of the bar for each nutrient.
		nutritionSeekBar.setMax(macroNutritionEstimateEntity.getMaxProgress());

	}

	public void hideAmountLabels()
	{
		// INVISIBLE rather than GONE keeps the label row's space, so the bar does not shift when
		// showLayout makes the row visible again.
		amountLabelLayout.setVisibility(View.INVISIBLE);
	}

	public void showDetailedAmountLabels()
	{
		// The cast drops any fraction, so a bound of 12.8 shows as 12; adding the empty string
		// turns the int into text.
		tinyNutrtionValue.setText((int) macroNutritionEstimateEntity.getMinValueOnBar() + "");
		idealNutritionValue.setText((int) macroNutritionEstimateEntity.getTargetNutritionValue() + "");
		largeNutritionValue.setText((int) macroNutritionEstimateEntity.getMaxValueOnBar() + "");
	}

	public void showGeneralAmountLabels()
	{
		// These fixed words replace any numbers set by showDetailedAmountLabels, and the reverse
		// also holds.
		tinyNutrtionValue.setText(mContext.getString(R.string.quick_estimate_tiny));
		idealNutritionValue.setText(mContext.getString(R.string.quick_estimate_ideal));
		largeNutritionValue.setText(mContext.getString(R.string.quick_estimate_huge));
	}

	public void showLayout()
	{
		amountLabelLayout.setVisibility(View.VISIBLE);
	}

	public void updateNutrtionBarProgress()
	{
		progress = macroNutritionEstimateEntity.getCurrentProgress();
		nutritionSeekBar.setProgress(progress);
	}

	public void updateCurrentNutrtionValueTextView()
	{
		// The fraction is dropped here as well, so 45.7 shows as 45.
		int currentNutritionValue = (int) macroNutritionEstimateEntity.getCurrentNutritionValue();
		String currentNutritionString = currentNutritionValue + "";
		// The watcher is removed first so that this programmatic setText does not trigger it.
		nutritionValueTextView.removeTextChangedListener(textWatcher);
		nutritionValueTextView.setText(currentNutritionString);
		// With no watcher set, the cursor stays where setText leaves it and nothing is attached;
		// otherwise the cursor moves to the end, for example to position 3 after writing "120".
		if (textWatcher != null)
		{
			nutritionValueTextView.setSelection(currentNutritionString.length());
			nutritionValueTextView.addTextChangedListener(textWatcher);
		}

	}

	public String getNutritionName()
	{
		return nutritionName;
	}

	public void setNutritionName(String nutritionName)
	{
		this.nutritionName = nutritionName;
	}

	public LinearLayout getAmountLabelLayout()
	{
		return amountLabelLayout;
	}

	public void setAmountLabelLayout(LinearLayout amountLabelLayout)
	{
		this.amountLabelLayout = amountLabelLayout;
	}

	public TextView getNutritionLabelTextView()
	{
		return nutritionLabelTextView;
	}

	public void setNutritionLabelTextView(TextView nutritionLabelTextView)
	{
		this.nutritionLabelTextView = nutritionLabelTextView;
	}

	public EditText getNutritionValueTextView()
	{
		return nutritionValueTextView;
	}

	public void setNutritionValueTextView(EditText nutritionValueTextView)
	{
		this.nutritionValueTextView = nutritionValueTextView;
	}

	public Context getmContext()
	{
		return mContext;
	}

	public void setmContext(Context mContext)
	{
		this.mContext = mContext;
	}

	public String getNutritionBarLabel()
	{
		return nutritionBarLabel;
	}

	public void setNutritionBarLabel(String nutritionBarLabel)
	{
		this.nutritionBarLabel = nutritionBarLabel;
	}

	public int getProgress()
	{
		return progress;
	}

	public String getNutritionUnit()
	{
		return nutritionUnit;
	}

	public void setNutritionUnit(String nutritionUnit)
	{
		this.nutritionUnit = nutritionUnit;
	}

	public MacroNutritionEstimateEntity getMacroNutritionEstimateEntity()
	{
		return macroNutritionEstimateEntity;
	}

	public void setMacroNutritionEstimateEntity(MacroNutritionEstimateEntity macroNutritionEstimateEntity)
	{
		this.macroNutritionEstimateEntity = macroNutritionEstimateEntity;
	}

}
