/*
 * Builds the Progress screen list for the current profile. At construction it queries the local
 * database for the last seven days of meal, exercise, blood glucose and weight records. It turns
 * each set into prepared graph data and keeps one GraphEntity for each category that has data. The
 * list widget then calls getCount, getItem and getView, and getView inflates the matching mini
 * graph view for each entry. Each row is sized so that about three rows fill the screen between
 * the action bar and the system bars, whose heights are measured once in the constructor and
 * reused by every getView call.
 */
package app.AlroRex.Main.Progress;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.AlroRex.BloodGlucose.History.BloodGlucoseEntry;
import app.AlroRex.BloodGlucose.History.BloodGlucoseHistoryMiniGraphView;
import app.AlroRex.CalorieBalance.History.CalorieBalanceHistoryMiniGraphView;
import app.AlroRex.CalorieBalance.History.DataProcessing;
import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Exercise.History.ExerciseEntry;
import app.AlroRex.Exercise.History.ExerciseHistoryMiniGraphView;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.MealRecord.History.DietEntry;
import app.AlroRex.MealRecord.History.DietHistoryMiniGraphView;
import app.AlroRex.Weight.History.WeightEntry;
import app.AlroRex.Weight.History.WeightHistoryMiniGraphView;

import com.AlroRex.GlucoGuideplus.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Rows are fixed when initialFeatureList runs; calling it again discards the old list and rebuilds
 * it from the database.
 */
public class AlroRexProgressListAdapter extends BaseAdapter {

    /**
     * Divisor for the row minimum height in getView, so this many rows share the usable screen
     * height.
     */
    private int listItemsPerPage = 3;
    private Activity mContext;
    private LayoutInflater inflater;
    /**
     * Heights in pixels of the action bar, status bar and navigation bar, each 0 when it cannot be
     * resolved; getView subtracts them from the display height.
     */
    private int actionBarSize;
    private int topBarSize;
    private int bottomBarSize;
    /**
     * Entries in the order calorie balance, diet, exercise, glucose, weight, with any category
     * that produced no data left out; it may be empty, giving a list with no rows.
     */
    private ArrayList<GraphEntity> progress_graphs;

    /**
     * mContext is assigned first because initialFeatureList and the three bar-height helpers all
     * read it; it must be an Activity because getView calls getWindowManager on it.
     */
    public AlroRexProgressListAdapter(Activity context) {
        mContext = context;
        initialFeatureList();
        this.inflater = LayoutInflater.from(mContext);
        actionBarSize = getActionBarHeight();
        topBarSize = getStatusBarHeight(mContext);
        bottomBarSize = getNavigationBarHeight(mContext);
    }

    /**
     * Fills the list section by section. Each section opens the database for the current profile
     * ID and reads a cursor over the date range. It closes the cursor and the database, and only
     * then appends an entry if usable data came back.
     */
    public void initialFeatureList() {
        this.progress_graphs = new ArrayList<GraphEntity>();
        AlroRexPreference mPrefs = new AlroRexPreference(mContext);
        AlroRexDBManager manager = new AlroRexDBManager(mContext);
        //get data of the past week
        final Calendar c = Calendar.getInstance();
        // Example: at 15:30 on day D, endDate becomes D+1 at 00:00:00. After the minus seven days
        // below, startDate becomes D-6 at 00:00:00, so the range spans the seven calendar days
        // ending with today.
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        final Date endDate = c.getTime();
        c.add(Calendar.DATE, -7);
        final Date startDate = c.getTime();

        GraphEntity item1 = new GraphEntity();
        // The calorie balance section runs only when the daily calorie balance preference is
        // non-zero; otherwise it opens no database connection at all.
        if (mPrefs.getDailyCalorieBalance() != 0) {
            ArrayList<DietEntry> data = new ArrayList<DietEntry>();
            ArrayList<ExerciseEntry> data2 = new ArrayList<ExerciseEntry>();
            manager.open(mPrefs.getProfileID());
            Cursor csr1 = manager.getMealRecordsInDateRange(startDate, endDate);
            // A row whose recordedTime fails to parse is still added, carrying the nutrient values
            // read before the failure.
            if (csr1 != null && csr1.getCount() > 0) {
                while (!csr1.isAfterLast()) {
                        DietEntry d = new DietEntry();
                        try {
                            d.carb = csr1.getFloat(csr1.getColumnIndexOrThrow("carb"));
                            d.pro = csr1.getFloat(csr1.getColumnIndexOrThrow("pro"));
                            d.fat = csr1.getFloat(csr1.getColumnIndexOrThrow("fat"));
                            d.calories = csr1.getFloat(csr1.getColumnIndexOrThrow("cals"));
                            d.recordedTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone(csr1.getString(csr1.getColumnIndexOrThrow("recordedTime")));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        data.add(d);
                    csr1.moveToNext();
                }
            }
            // Exercise rows are read on the same open connection as the meals. Here an entry is
            // added only after its startTime parses, so a row with a bad time is skipped while the
            // loop continues to the next row.
            Cursor csr2 = manager.getExerciseRecordsInDateRange(startDate, endDate);
            if (csr2 != null && csr2.getCount() > 0) {
                while (!csr2.isAfterLast()) {

                    ExerciseEntry e = new ExerciseEntry();
                    try {
                        e.exerciseMinutes = csr2.getFloat(csr2.getColumnIndexOrThrow("minutes"));
                        e.exerciseCals = csr2.getFloat(csr2.getColumnIndexOrThrow("calories"));
                        e.exerciseType = csr2.getString(csr2.getColumnIndexOrThrow("type"));
                        e.recordedTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone(csr2.getString(csr2.getColumnIndexOrThrow("startTime")));
                        data2.add(e);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    csr2.moveToNext();
                }
            }
            // Both cursors are closed before manager.close, and the connection is closed before
            // the next section opens it again.
            if (csr1 != null)
                csr1.close();
            if (csr2 != null)
                csr2.close();
            manager.close();
            // Only the meal count decides whether this graph appears; the entry is still added
            // when no exercise was recorded in the range.
            if (data.size() > 0) {

                item1.calorieBalanceData = DataProcessing.prepareCalorieBalanceDataForGraph(data, data2,
                        startDate, endDate);
                item1.type = GraphEntity.Type.GRAPH;
                item1.graphType = GraphEntity.GraphType.CALORIE_BALANCE;
                progress_graphs.add(item1);
            }
        }

        GraphEntity item2 = new GraphEntity();
        ArrayList<DietEntry> data3 = new ArrayList<DietEntry>();
        manager.open(mPrefs.getProfileID());
        // Meals are queried again on a fresh connection, independent of the calorie balance
        // section, so a diet row can appear even when the calorie balance preference is 0.
        Cursor csr3 = manager.getMealRecordsInDateRange(startDate, endDate);
        if (csr3 != null && csr3.getCount() > 0) {
            while (!csr3.isAfterLast()) {
                // The score is read before the meal_type check and stored as the avgMealScore of
                // each kept entry.
                float mealScore = csr3.getInt(csr3.getColumnIndexOrThrow("meal_score"));
                // Rows with meal_type 0 are left out here, while the calorie balance section above
                // keeps them.
                if (csr3.getInt(csr3.getColumnIndexOrThrow("meal_type")) != 0) {
                    DietEntry d = new DietEntry();
                    try {
                        d.carb = csr3.getFloat(csr3.getColumnIndexOrThrow("carb"));
                        d.pro = csr3.getFloat(csr3.getColumnIndexOrThrow("pro"));
                        d.fat = csr3.getFloat(csr3.getColumnIndexOrThrow("fat"));
                        d.calories = csr3.getFloat(csr3.getColumnIndexOrThrow("cals"));
                        d.recordedTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone(csr3.getString(csr3.getColumnIndexOrThrow("recordedTime")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    d.avgMealScore = mealScore;
                    data3.add(d);
                }
                csr3.moveToNext();
            }
            // The count of kept meals decides whether the diet row is added, not the size of the
            // prepared series.
            if (data3.size() > 0) {
                item2.dietData = app.AlroRex.MealRecord.History.DataProcessing.prepareDietDataForGraph(data3, startDate, endDate);
                item2.type = GraphEntity.Type.GRAPH;
                item2.graphType = GraphEntity.GraphType.DIET;
                progress_graphs.add(item2);
            }
        }
        if (csr3 != null)
            csr3.close();
        manager.close();

        GraphEntity item3 = new GraphEntity();
        manager.open(mPrefs.getProfileID());
        Cursor csr4 = manager.getExerciseRecordsInDateRange(startDate, endDate);
        if (csr4 != null && csr4.getCount() > 0) {
            ArrayList<ExerciseEntry> data4 = new ArrayList<ExerciseEntry>();
            // The try wraps the whole loop, so a startTime that fails to parse stops reading at
            // that row. Entries gathered before it are still passed on to
            // prepareExerciseDataForGraph.
            try {
                while (!csr4.isAfterLast()) {
                    ExerciseEntry e = new ExerciseEntry();
                    // Minutes and calories are read as strings and converted with Float.valueOf.
                    e.exerciseMinutes = Float.valueOf(csr4.getString(csr4.getColumnIndexOrThrow("minutes")));
                    e.exerciseCals = Float.valueOf(csr4.getString(csr4.getColumnIndexOrThrow("calories")));
                    e.exerciseType = csr4.getString(csr4.getColumnIndexOrThrow("type"));
                    e.recordedTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone(csr4.getString(csr4.getColumnIndexOrThrow("startTime")));
                    data4.add(e);
                    csr4.moveToNext();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The entry is added only when the prepared series is non-null and non-empty, so
            // records in the range may still produce no exercise row.
            item3.exerciseData = app.AlroRex.Exercise.History.DataProcessing.prepareExerciseDataForGraph(data4, startDate, endDate);
            if (item3.exerciseData != null && item3.exerciseData.size() > 0) {
                item3.type = GraphEntity.Type.GRAPH;
                item3.graphType = GraphEntity.GraphType.EXERCISE;
                progress_graphs.add(item3);
            }
        }
        if (csr4 != null)
            csr4.close();
        manager.close();

        GraphEntity item4 = new GraphEntity();
        manager.open(mPrefs.getProfileID());
        Cursor csr5 = manager.getGlucoseRecordsInDateRange(startDate, endDate);
        if (csr5 != null && csr5.getCount() > 0) {
            ArrayList<BloodGlucoseEntry> data5 = new ArrayList<BloodGlucoseEntry>();
            // Same structure as the exercise loop: a measurement time that fails to parse ends
            // reading early, and the earlier entries are kept.
            try {
                while (!csr5.isAfterLast()) {
                    BloodGlucoseEntry e = new BloodGlucoseEntry();
                    e.glucoseLevel = csr5.getFloat(csr5.getColumnIndexOrThrow("level"));
                    e.glucoseType = csr5.getString(csr5.getColumnIndexOrThrow("type"));
                    e.measurementTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone(csr5.getString(csr5.getColumnIndexOrThrow("recordedTime")));
                    data5.add(e);
                    csr5.moveToNext();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The prepared glucose series, not the raw record count, decides whether the row is
            // shown.
            item4.bloodGlucoseData = app.AlroRex.BloodGlucose.History.DataProcessing.prepareBloodGlucoseDataForGraph(data5,
                    startDate, endDate, "0");
            if (item4.bloodGlucoseData != null && item4.bloodGlucoseData.size() > 0) {
                item4.type = GraphEntity.Type.GRAPH;
                item4.graphType = GraphEntity.GraphType.GLUCOSE;
                progress_graphs.add(item4);
            }
        }
        if (csr5 != null)
            csr5.close();
        manager.close();

        GraphEntity item5 = new GraphEntity();
        manager.open(mPrefs.getProfileID());
        Cursor csr6 = manager.getWeightRecordsInDateRange(startDate, endDate);
        // Weight follows the same pattern: a parse failure ends the loop, and the row appears only
        // if prepareWeightDataForGraph returns a non-empty list.
        if (csr6 != null && csr6.getCount() > 0) {
            ArrayList<WeightEntry> data6 = new ArrayList<WeightEntry>();
            try {
                while (!csr6.isAfterLast()) {
                    WeightEntry e = new WeightEntry();
                    e.weightValue = csr6.getFloat(csr6.getColumnIndexOrThrow("value"));
                    e.measurementTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone(csr6.getString(csr6.getColumnIndexOrThrow("recordedTime")));
                    data6.add(e);
                    csr6.moveToNext();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            item5.weightData = app.AlroRex.Weight.History.DataProcessing.prepareWeightDataForGraph(data6, startDate, endDate);
            if (item5.weightData != null && item5.weightData.size() > 0) {
                item5.type = GraphEntity.Type.GRAPH;
                item5.graphType = GraphEntity.GraphType.WEIGHT;
                progress_graphs.add(item5);
            }
        }
        if (csr6 != null)
            csr6.close();
        manager.close();

        GraphEntity item6 = new GraphEntity();
    }

    /**
     * Equals the number of categories that had data, from zero up to five.
     */
    @Override
    public int getCount() {
        return progress_graphs.size();
    }

    @Override
    public Object getItem(int position) {
        return progress_graphs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs are list positions, so they shift when a rebuild adds or drops a category.
        return position;
    }

    /**
     * Each call inflates a new row layout and does not use the view passed in. It then inserts the
     * category's own layout at index 0 of the row's progressView container.
     */
    @Override
    public View getView(int location, View view, ViewGroup parent) {
        view = inflater.inflate(R.layout.gg_progress_listitem, null);
        LinearLayout progressView = (LinearLayout) view.findViewById(R.id.progressView);
        // Display size is read on every call, while the bar heights were fixed at construction.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mContext.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Example: a 1920 px tall display with a 168 px action bar, a 72 px status bar and a 144
        // px navigation bar gives (1920 - 384) / 3 = 512 px. The integer division drops any
        // remainder.
        view.setMinimumHeight((height - (actionBarSize + topBarSize + bottomBarSize)) / listItemsPerPage);

        // initialFeatureList sets type GRAPH on every entry it adds; TEXT entries render their
        // title and msg instead.
        switch (progress_graphs.get(location).type) {
            case GRAPH:
                View v;
                // Every graph case takes the same steps: inflate the category layout, find its
                // mini graph view, hand it the prepared series, call measureGraphValueCount, then
                // add the layout filling progressView.
                switch (progress_graphs.get(location).graphType) {
                    case DIET:
                        v = inflater.inflate(R.layout.gg_progress_listitem_diet_graph, null);
                        DietHistoryMiniGraphView dhmgv = (DietHistoryMiniGraphView) v.findViewById(R.id.gg_progress_item_graph_diet_history);
                        dhmgv.setGraphViewStats(progress_graphs.get(location).dietData);
                        dhmgv.measureGraphValueCount();
                        progressView.addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        break;
                    case EXERCISE:
                        v = inflater.inflate(R.layout.gg_progress_listitem_exercise_graph, null);
                        ExerciseHistoryMiniGraphView ehmgv = (ExerciseHistoryMiniGraphView) v.findViewById(R.id.gg_progress_item_graph_exercise_history);
                        ehmgv.setGraphViewStats(progress_graphs.get(location).exerciseData);
                        ehmgv.measureGraphValueCount();
                        progressView.addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        break;
                    case GLUCOSE:
                        v = inflater.inflate(R.layout.gg_progress_listitem_blood_glucose_graph, null);
                        BloodGlucoseHistoryMiniGraphView bghmgv = (BloodGlucoseHistoryMiniGraphView) v.findViewById(R.id.gg_progress_item_graph_bg_history);
                        bghmgv.setGraphViewStats(progress_graphs.get(location).bloodGlucoseData);
                        bghmgv.measureGraphValueCount();
                        progressView.addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        break;
                    case WEIGHT:
                        v = inflater.inflate(R.layout.gg_progress_listitem_weight_graph, null);
                        WeightHistoryMiniGraphView whmgv = (WeightHistoryMiniGraphView) v.findViewById(R.id.gg_progress_item_graph_weight_history);
                        whmgv.setGraphViewStats(progress_graphs.get(location).weightData);
                        whmgv.measureGraphValueCount();
                        progressView.addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        break;
                    // CALORIE_BALANCE is the last case, so it needs no break; NONE and OTHER match
                    // no case and add nothing to progressView.
                    case CALORIE_BALANCE:
                        v = inflater.inflate(R.layout.gg_progress_listitem_calorie_balance_graph, null);
                        CalorieBalanceHistoryMiniGraphView cbmgv = (CalorieBalanceHistoryMiniGraphView) v.findViewById(R.id.gg_progress_item_graph_calbal_history);
                        cbmgv.setGraphViewStats(progress_graphs.get(location).calorieBalanceData);
                        cbmgv.measureGraphValueCount();
                        progressView.addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                }
                break;
            // Shows the entry's title and msg in a text layout instead of a graph.
            case TEXT:

                v = inflater.inflate(R.layout.gg_progress_listitem_text, null);
                TextView title = (TextView) v.findViewById(R.id.gg_progress_item_textTitle);
                title.setText(progress_graphs.get(location).title);
                TextView msg = (TextView) v.findViewById(R.id.gg_progress_item_textMsg);
                msg.setText(progress_graphs.get(location).msg);
                progressView.addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            // NONE adds nothing, leaving the row as the empty layout that still has the minimum
            // height set above.
            default:
                ;
        }
        return view;
    }

    /**
     * Resolves the theme's actionBarSize attribute and converts it to pixels with the current
     * display metrics; returns 0 when the theme does not resolve it.
     */
    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (mContext.getTheme()
                .resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources()
                    .getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Looks up the framework dimension resource by name; getIdentifier returns 0 when it is
     * absent, and the height is then taken as 0.
     */
    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Same lookup as getStatusBarHeight, for navigation_bar_height, with the same fallback to 0.
     */
    private static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();

        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
