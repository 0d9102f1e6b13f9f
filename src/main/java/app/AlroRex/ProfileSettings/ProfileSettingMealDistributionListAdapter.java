/*
 * Supplies one row per meal for a list in which the user sets the percentage of the daily calorie
 * balance given to each meal. The constructor reads the meal names and the balance, sums the
 * starting percentages, and sizes every row so four rows fill half of the screen left over after
 * the action, status and navigation bars. Editing a row's percentage writes it back into the
 * shared distributions list and recomputes the total. It then updates two summary views that the
 * owner supplies through the setters, turning them red when the total passes 100.
 */
package app.AlroRex.ProfileSettings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class ProfileSettingMealDistributionListAdapter extends ArrayAdapter {

    /**
     * The list passed to the constructor is stored as is, so edits made in rows change the
     * caller's list as well.
     */
    public ArrayList<Float> distributions;
    /**
     * Meal names from R.array.mealCaloriesDistribution, indexed by row position; getView expects
     * at least as many names as there are entries in distributions.
     */
    private String[] mealTypes;
    private Activity mContext;
    /**
     * Number of rows that share the list height; each row's height is the list height divided by
     * this.
     */
    private int itemNumberPerScreen = 4;
    private int actionBarSize;
    private int screenHeight;
    private int statusBarSize;
    private int navigationBarSize;
    private float listMarginDP = 8F;
    /**
     * Fraction of the usable screen height, after the three bars are taken away, that the rows are
     * sized to fill.
     */
    private final float listViewRatio = 0.5F;
    private AbsListView.LayoutParams listViewItemLinearLayoutParams;
    private TextView totalPercentageTextView;
    private TextView dailyCaloriesTextView;
    /**
     * Sum of all percentages, recomputed by calculateMealCaloriesTotalDistribution after each
     * accepted edit.
     */
    public float totalDistribution;
    private LayoutInflater inflater;
    /**
     * Daily calorie balance read once from AlroRexPreference when the adapter is built; each
     * row's calories are a percentage of this.
     */
    private float totalCaloriesBalance;

    public ProfileSettingMealDistributionListAdapter(Activity context, ArrayList<Float> _distributions) {
        super(context, 0, _distributions);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        distributions = _distributions;
        // Runs before any sizing because it fills mealTypes, totalCaloriesBalance and
        // totalDistribution, which the rows and the summary views rely on.
        initMealDistributionArray();
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        actionBarSize = getActionBarHeight();
        statusBarSize = getStatusBarHeight(mContext);
        navigationBarSize = getNavigationBarHeight(mContext);
        screenHeight = metrics.heightPixels;
        Resources r = mContext.getResources();
        // Converts the 8dp side margin to pixels; at a density of 3 this is 24px, so a 1080px wide
        // screen gives rows 1032px wide.
        float marginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, listMarginDP, r.getDisplayMetrics());
        int width = (int) (metrics.widthPixels - (marginPx * 2));
        // For example, a 1920px screen with a 168px action bar, a 72px status bar and a 144px
        // navigation bar gives (1920 - 384) * 0.5 = 768px, so each of the four rows is 192px high.
        int listViewHeight = (int) ((screenHeight - (actionBarSize + statusBarSize + navigationBarSize)) * listViewRatio);
        int listViewItemHeight = listViewHeight / itemNumberPerScreen;
        listViewItemLinearLayoutParams = new AbsListView.LayoutParams(width, listViewItemHeight);
    }

    public void initMealDistributionArray() {
        mealTypes = mContext.getResources().getStringArray(R.array.mealCaloriesDistribution);
        AlroRexPreference preference = new AlroRexPreference(mContext);
        totalCaloriesBalance = preference.getDailyCalorieBalance();
        // Totals the starting percentages so that totalDistribution is correct before the first
        // edit.
        calculateMealCaloriesTotalDistribution(distributions);
    }

    /**
     * Resets totalDistribution to zero and then adds every entry, so repeated calls don't
     * accumulate; an empty list gives a total of zero.
     */
    public boolean calculateMealCaloriesTotalDistribution(ArrayList<Float> distributions) {
        boolean isQualified = false;
        totalDistribution = 0;
        for (float distribution : distributions) {
            totalDistribution += distribution;
        }
        return isQualified;
    }

    @Override
    public int getCount() {
        return distributions.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int location, View view, ViewGroup parent) {
        // Inflates a new row on every call and applies the fixed size worked out in the
        // constructor, so all rows have the same height.
        View mealDistributionItemView = inflater.inflate(R.layout.gg_fragment_mealdistribution_item, null);
        mealDistributionItemView.setLayoutParams(listViewItemLinearLayoutParams);
        TextView mealTypeTitleTextView = (TextView) mealDistributionItemView.findViewById(R.id.mealType);
        mealTypeTitleTextView.setText(mealTypes[location]);
        final TextView mealTypeCaloriesTextView = (TextView) mealDistributionItemView.findViewById(R.id.mealTypeCalories);
        // Stored values are whole percentages, so 25 becomes 0.25; with a balance of 2000, the row
        // shows 500.
        float percentage = (float) (distributions.get(location) / 100.0);
        mealTypeCaloriesTextView.setText("" + (int) (totalCaloriesBalance * percentage));
        final EditText mealCaloriesRatioEditText = (EditText) mealDistributionItemView.findViewById(R.id.mealTypePercentage);
        // The text is set before the watcher is attached, so filling in the starting value does
        // not count as an edit.
        mealCaloriesRatioEditText.setText("" + (int) distributions.get(location).floatValue());
        mealCaloriesRatioEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is ignored, and the list and totals keep their previous values.
                if (s.length() > 0) {
                    String nutritionDistributionString = mealCaloriesRatioEditText.getText().toString();
                    float distributionRatio = AlroRexConfiguration.validatedFloatParser(nutritionDistributionString);
                    if (TextUtils.isEmpty(nutritionDistributionString)) {
                        mealCaloriesRatioEditText.setError(mContext.getString(R.string.meal_calories_distribution_empty));
                    } else if (distributionRatio > 100) {
                        mealCaloriesRatioEditText.setError(mContext.getString(R.string.meal_calories_distribution_large));
                    } else {
                        // Replaces this row's entry in the shared list, so the owner sees the new
                        // percentage.
                        distributions.set(location, distributionRatio);
                        mealTypeCaloriesTextView.setText("" + (int) (totalCaloriesBalance * (distributionRatio / 100.0F)));
                        calculateMealCaloriesTotalDistribution(distributions);
                        // totalPercentageTextView and dailyCaloriesTextView must be set through
                        // the setters before any edit, because they are used here without a null
                        // check. For example, 25, 30, 30 and 20 sum to 105, so both views turn
                        // red.
                        if (totalDistribution > 100) {
                            totalPercentageTextView.setTextColor(
                                    mContext.getResources().getColor(R.color.progressBarRed));
                            dailyCaloriesTextView.setTextColor(
                                    mContext.getResources().getColor(R.color.progressBarRed));
                        } else {
                            totalPercentageTextView.setTextColor(
                                    mContext.getResources().getColor(R.color.valuetextcolor));
                            dailyCaloriesTextView.setTextColor(
                                    mContext.getResources().getColor(R.color.valuetextcolor));
                        }
                        totalPercentageTextView.setText((int) totalDistribution + "%");
                        // With a total of 105 and a balance of 2000, this shows 2100 kcals.
                        dailyCaloriesTextView.setText(Math.round((float)(totalDistribution/100.0)*totalCaloriesBalance) + " kcals");
                    }
                }
            }
        });
        return mealDistributionItemView;
    }

    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Resolves the action bar height from the theme; the height stays 0 when the theme does
        // not define it.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform dimension by name; a missing resource gives an id of 0, and the
        // height is then 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public TextView getTotalPercentageTextView() {
        return totalPercentageTextView;
    }

    /**
     * The owner must call this and setDailyCaloriesTextView before any row is edited.
     */
    public void setTotalPercentageTextView(TextView totalPercentageTextView) {
        this.totalPercentageTextView = totalPercentageTextView;
    }

    public TextView getDailyCaloriesTextView() {
        return dailyCaloriesTextView;
    }

    public void setDailyCaloriesTextView(TextView dailyCaloriesTextView) {
        this.dailyCaloriesTextView = dailyCaloriesTextView;
    }
}
