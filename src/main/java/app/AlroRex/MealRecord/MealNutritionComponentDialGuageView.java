/*
 * Builds a compound view that inflates the nutrition gauge layout into itself and shows a
 * nutrient's name, value and unit next to a dial gauge. After construction, initNutritionDialUI
 * must be called to bind a MacroNutritionEstimateEntity. That call fills the three texts, sets the
 * dial needle from the entity's current progress, adds five coloured ranges and then calls
 * calcRanges.
 */
package app.AlroRex.MealRecord;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.AlroRex.LocalDataDAO.Entities.MacroNutritionEstimateEntity;

import com.AlroRex.GlucoGuideplus.R;

public class MealNutritionComponentDialGuageView extends LinearLayout {

    private TextView nutritionLabelTextView;
    private TextView nutritionLabeUnitView;
    private TextView nutritionValueTextView;

    private DialGuageView dialGuageView;

    private MacroNutritionEstimateEntity macroNutritionEstimateEntity;

    private Context mContext;

    public MealNutritionComponentDialGuageView(Context context) {
        super(context);
        mContext = context;
        // Every constructor inflates the layout, so the child views exist before
        // initNutritionDialUI looks them up.
        inflateLayout(context);
    }

    public MealNutritionComponentDialGuageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflateLayout(context);
    }

    public MealNutritionComponentDialGuageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Passing true attaches the inflated children directly to this LinearLayout, which is why
        // findViewById on this view finds them.
        LayoutInflater.from(context).inflate(R.layout.gg_nutrition_dialguage, this, true);
    }

    public void initNutritionDialUI(MacroNutritionEstimateEntity _macroNutritionEstimateEntity) {
        macroNutritionEstimateEntity = _macroNutritionEstimateEntity;

        nutritionLabelTextView = (TextView) this.findViewById(R.id.nutritionTitle);
        nutritionValueTextView = (TextView) this.findViewById(R.id.nutritionValue);
        nutritionLabeUnitView = (TextView) this.findViewById(R.id.nutritionUnit);

        nutritionLabelTextView.setText(macroNutritionEstimateEntity.getNutritionName());
        // Concatenating with "" turns the numeric value into a String before it is shown.
        nutritionValueTextView.setText(macroNutritionEstimateEntity.getCurrentNutritionValue() + "");
        nutritionLabeUnitView.setText(macroNutritionEstimateEntity.getNutritionUnit());

        dialGuageView = (DialGuageView) this.findViewById(R.id.dialguage);
        dialGuageView.setSpeed(macroNutritionEstimateEntity.getCurrentProgress());

        // The bands, in order, are red 0 to 2000 labelled low, yellow 2000 to 4000, green 4000 to
        // 6000 labelled target, yellow 6000 to 8000, and red 8000 to MAX_SPEED labelled high. The
        // yellow bands have empty labels.
        dialGuageView.addColoredRange(0, 2000, mContext.getResources().getColor(R.color.dialRangeRed), mContext.getResources().getString(R.string.nutrition_dial_low));
        dialGuageView.addColoredRange(2000, 4000, mContext.getResources().getColor(R.color.dialRangeYellow), "");
        dialGuageView.addColoredRange(4000, 6000, mContext.getResources().getColor(R.color.dialRangeGreen), mContext.getResources().getString(R.string.nutrition_dial_target));
        dialGuageView.addColoredRange(6000, 8000, mContext.getResources().getColor(R.color.dialRangeYellow), "");
        dialGuageView.addColoredRange(8000, DialGuageView.MAX_SPEED, mContext.getResources().getColor(R.color.dialRangeRed), mContext.getResources().getString(R.string.nutrition_dial_high));

        // Runs only after all five ranges have been added, so the calculation covers the full set.
        dialGuageView.calcRanges();
    }
}
