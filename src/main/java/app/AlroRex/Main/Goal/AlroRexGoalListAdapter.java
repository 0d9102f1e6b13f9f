/*
 * Shows the user's weight goal, daily step goal, weekly step goal and weekly moderate-to-vigorous
 * minutes goal as four rows of a list, reading the latest stored record of each from the local
 * database and the starting weight from the profile XML. getView inflates a layout for each row
 * and keeps references to its text views in fields, so the public set* methods can redraw a row's
 * text after the activity edits a value. Row clicks are passed back to the hosting activity
 * through five callback interfaces; the activity is expected to open an editor and then call the
 * matching setter. The constructor loads the data through initialGoalList before any row is drawn.
 */
package app.AlroRex.Main.Goal;

import android.content.Context;
import android.database.Cursor;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ExerciseGoalEntity;
import app.AlroRex.LocalDataDAO.Entities.AlroRexGoalEntity;
import app.AlroRex.LocalDataDAO.Entities.AlroRexGoalEntity.Goal_Type;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.LocalDataDAO.Entities.WeightGoalEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/*
 * Adapter for AlroRex Goal Settings ListView
 */
public class AlroRexGoalListAdapter extends BaseAdapter {
	/**
	 * Type codes passed to getLastExerciseGoalRecordByType to select which exercise goal record is
	 * loaded.
	 */
	private static final int DAILY_STEP = 2;
	private static final int WEEKLY_STEP = 3;
	private static final int MOD_VIG = 1;
	private static final int LIGHT = 0;

	/**
	 * The hosting activity gets the row's goal type when that row's info icon is tapped.
	 */
	public interface OnInfoClicked {
		public void onInfoClicked(AlroRexGoalEntity.Goal_Type goalType);
	}

	/**
	 * Each click callback below receives the currently shown value, or a default when no goal
	 * exists, so the editor can start from it.
	 */
	public interface OnWeightGoalRateClicked {
		public void onWeightGoalRateClicked(float rate);
	}

	public interface OnDailyStepGoalCountClicked {
		public void onDailyStepGoalCountClicked(int data);
	}

	public interface OnWeeklyStepGoalCountClicked {
		public void onWeeklyStepGoalCountClicked(int data);
	}
	
	public interface OnModVigMinsClicked {
		public void onModVigMinsClicked(int data);
	}

	/*
	 * List Item Layout View fields so that they can be accessed from other parts of this class
	 */
	private TextView currentWeightText;
	/**
	 * These references point at the views of the most recent getView call for each goal type; the
	 * setup and set* methods write into whichever views were bound last.
	 */
	private TextView currentWeightGoalText;
	private LinearLayout currentWeightGoalLayout;
	private TextView currentDailyStepsGoalText;
	private LinearLayout currentDailyStepsGoalLayout;
	private TextView currentWeeklyStepsGoalText;
	private LinearLayout currentWeeklyStepsGoalLayout;

	// Weight Goal Components
	private EditText goalValueEditText;
	/**
	 * Bound only when the weight goal is set by date, together with goalValueEditText's date-mode
	 * use and weightGoalTargetUnitsText.
	 */
	private EditText goalDurationEditText;

	/*
	 * Variables for Weight Goal values
	 */
	public WeightGoalEntity weightGoal = null;
	/**
	 * Read from the profile XML in kilograms; it stays 0 when reading fails, and setupWeightText
	 * then leaves the weight text untouched.
	 */
	public float startWeight;
	/**
	 * Each exercise goal stays null until a database record is loaded or a setter creates it; the
	 * click handlers and text setup fall back to defaults while it is null.
	 */
	public ExerciseGoalEntity exerciseStepsPerDayGoal = null;
	public ExerciseGoalEntity exerciseStepsPerWeekGoal = null;
	public ExerciseGoalEntity exerciseModVigMinutesPerWeekGoal = null;

	private TextView currentModVigMinsGoalText;
	private LinearLayout currentModVigMinsGoalLayout;

	private TextView weightGoalTargetUnitsText;

	/**
	 * Fixed at construction; selects the rate-change layout and its click handler, or the
	 * target-and-duration layout with its edit texts.
	 */
	private boolean weightGoalByRate = true; // default is goal by rate

	/**
	 * Holds one entry per goal type in a fixed order: weight, steps per day, steps per week,
	 * mod-vig minutes; entries carry only their type, the goal data lives in the fields above.
	 */
	private ArrayList<AlroRexGoalEntity> goals;

	private Context mContext;
	private LayoutInflater inflater;
	private AlroRexPreference preference;
	private AlroRexDBManager dbManager;

	private OnInfoClicked mInfoClickedCallback;
	private OnWeightGoalRateClicked mWeightGoalRateClickedCallback;
	private OnDailyStepGoalCountClicked mDailyStepGoalCountClickedCallback;
	private OnWeeklyStepGoalCountClicked mWeeklyStepGoalCountClickedCallback;
	private OnModVigMinsClicked mModVigMinsClickedCallback;
	
	/**
	 * The activity is stored as the context and as all five callbacks, so it must implement every
	 * listener interface declared above.
	 */
	public AlroRexGoalListAdapter(AlroRexGoalSettingActivity activity, boolean weightGoalByRate) {
		mContext = activity;
		mInfoClickedCallback = activity;
		mWeightGoalRateClickedCallback = activity;
		mDailyStepGoalCountClickedCallback = activity;
		mWeeklyStepGoalCountClickedCallback = activity;
		mModVigMinsClickedCallback = activity;

		this.weightGoalByRate = weightGoalByRate;

		preference = new AlroRexPreference(mContext);
		dbManager = new AlroRexDBManager(mContext);
		inflater = LayoutInflater.from(mContext);

		initialGoalList();
	}

	/*
	 * Read current Weight Goal and Steps Goals
	 */
	public void initialGoalList() {
		// Rebuilds the list from scratch; the goal fields are only assigned when a record is
		// found.
		this.goals = new ArrayList<AlroRexGoalEntity>();

		AlroRexGoalEntity weightGoalListItem = new AlroRexGoalEntity();
		weightGoalListItem.goalType = Goal_Type.WEIGHT;

		// The database is opened for the current profile and stays open until the last cursor has
		// been read and closed.
		dbManager.open(preference.getProfileID());
		Cursor csr = dbManager.getLastWeightGoalRecord();
		// A null or empty cursor leaves weightGoal null, which the rate click handler treats as a
		// rate of 0.
		if (csr != null && csr.getCount() > 0) {
			this.weightGoal = new WeightGoalEntity();
			try {
				this.weightGoal.setGoalStartValue(csr.getFloat(csr.getColumnIndexOrThrow("startValue")));
				this.weightGoal.setGoalEndValue(csr.getFloat(csr.getColumnIndexOrThrow("endValue")));
				this.weightGoal.setGoalStartDate(AlroRexConfiguration.parseUTCStringWithoutTimeZone(csr
						.getString(csr.getColumnIndexOrThrow("startTime"))));
				this.weightGoal.setGoalEndDate(AlroRexConfiguration.parseUTCStringWithoutTimeZone(csr
						.getString(csr.getColumnIndexOrThrow("endTime"))));
				this.weightGoal.setGoalRate(csr.getFloat(csr.getColumnIndexOrThrow("rate")));
				this.weightGoal.setUUID(csr.getString(csr.getColumnIndexOrThrow("uuid")));

				this.weightGoal.setGoalEntryDate(AlroRexConfiguration.parseUTCStringWithoutTimeZone(csr
						.getString(csr.getColumnIndexOrThrow("recordedTime"))));

			} catch (ParseException pe) {
				// If a date fails to parse, the entity keeps the values set before the failure and
				// later fields remain unset.
				pe.printStackTrace();
			}
		}

		// Any of the four exceptions leaves startWeight at its earlier value, 0 on first load.
		ProfileXMLManager profileXMLManager;
		try {
			profileXMLManager = new ProfileXMLManager();
			ProfileEntity pe = profileXMLManager.generateProfileFromXMLFile();
			this.startWeight = pe.weight;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		goals.add(weightGoalListItem);

		AlroRexGoalEntity exerciseStepsPerDayGoalListItem = new AlroRexGoalEntity();
		exerciseStepsPerDayGoalListItem.goalType = Goal_Type.EXERCISE_STEPS_PER_DAY;

		// Each cursor is closed before the variable is reused for the next query, so no cursor
		// outlives its read.
		if (csr != null)
			csr.close();
		// Only the latest record of each type is read; its target becomes the shown goal.
		csr = dbManager.getLastExerciseGoalRecordByType(DAILY_STEP);
		if (csr != null && csr.getCount() > 0) {
			this.exerciseStepsPerDayGoal = new ExerciseGoalEntity();
			try {
				this.exerciseStepsPerDayGoal.setUUID(csr.getString(csr.getColumnIndexOrThrow("uuid")));
				this.exerciseStepsPerDayGoal.setType(csr.getInt(csr.getColumnIndexOrThrow("type")));
				this.exerciseStepsPerDayGoal.setTarget(csr.getInt(csr.getColumnIndexOrThrow("target")));
				this.exerciseStepsPerDayGoal.setRecordedTime(AlroRexConfiguration
						.parseUTCStringWithoutTimeZone(csr.getString(csr
								.getColumnIndexOrThrow("recordedTime"))));
			} catch (ParseException pe) {
				pe.printStackTrace();
			}
		}
		goals.add(exerciseStepsPerDayGoalListItem);

		AlroRexGoalEntity exerciseStepsPerWeekGoalListItem = new AlroRexGoalEntity();
		exerciseStepsPerWeekGoalListItem.goalType = Goal_Type.EXERCISE_STEPS_PER_WEEK;
		if (csr != null)
			csr.close();
		csr = dbManager.getLastExerciseGoalRecordByType(WEEKLY_STEP);
		if (csr != null && csr.getCount() > 0) {
			this.exerciseStepsPerWeekGoal = new ExerciseGoalEntity();
			try {
				this.exerciseStepsPerWeekGoal.setUUID(csr.getString(csr.getColumnIndexOrThrow("uuid")));
				this.exerciseStepsPerWeekGoal.setType(csr.getInt(csr.getColumnIndexOrThrow("type")));
				this.exerciseStepsPerWeekGoal
						.setTarget(csr.getInt(csr.getColumnIndexOrThrow("target")));
				this.exerciseStepsPerWeekGoal.setRecordedTime(AlroRexConfiguration
						.parseUTCStringWithoutTimeZone(csr.getString(csr
								.getColumnIndexOrThrow("recordedTime"))));
			} catch (ParseException pe) {
				pe.printStackTrace();
			}
		}
		goals.add(exerciseStepsPerWeekGoalListItem);
		
		AlroRexGoalEntity exerciseModVigMinutesPerWeekGoalListItem = new AlroRexGoalEntity();
		exerciseModVigMinutesPerWeekGoalListItem.goalType = Goal_Type.EXERCISE_MOD_VIG_MINUTES_PER_WEEK;
		if (csr != null)
			csr.close();
		csr = dbManager.getLastExerciseGoalRecordByType(MOD_VIG);
		if (csr != null && csr.getCount() > 0) {
			this.exerciseModVigMinutesPerWeekGoal= new ExerciseGoalEntity();
			try {
				this.exerciseModVigMinutesPerWeekGoal.setUUID(csr.getString(csr.getColumnIndexOrThrow("uuid")));
				this.exerciseModVigMinutesPerWeekGoal.setType(csr.getInt(csr.getColumnIndexOrThrow("type")));
				this.exerciseModVigMinutesPerWeekGoal.setTarget(csr.getInt(csr.getColumnIndexOrThrow("target")));
				this.exerciseModVigMinutesPerWeekGoal.setRecordedTime(AlroRexConfiguration.parseUTCStringWithoutTimeZone(csr
								.getString(csr.getColumnIndexOrThrow("recordedTime"))));
			} catch (ParseException pe) {
				pe.printStackTrace();
			}
		}
		goals.add(exerciseModVigMinutesPerWeekGoalListItem);
		
		// Closes the cursor from the mod-vig query, the last one opened.
		if(csr != null)
			csr.close();
		
		// The database is closed only after all four queries, so none of them runs on a closed
		// connection.
		dbManager.close();
	}

	@Override
	public int getCount() {
		return goals.size();
	}

	@Override
	public Object getItem(int position) {
		return goals.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids because the list has a fixed order and never reorders.
		return position;
	}

	@Override
	public View getView(final int location, View view, ViewGroup parent) {
		// A new view is inflated on every call and the recycled view is ignored, so the field
		// references always point at the freshly bound views.
		View goalListItemView = null;
		// determines which goal list item will be shown
		switch (goals.get(location).goalType) {
		// Weight row: layout, click target and which fields get bound all depend on
		// weightGoalByRate.
		case WEIGHT:
			if (weightGoalByRate) {
				goalListItemView = inflater.inflate(R.layout.weight_goal_ratechange_list_item, null);
			} else {
				goalListItemView = inflater.inflate(R.layout.weight_goal_list_item, null);
			}

			goalListItemView.findViewById(R.id.goal_info).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The goal type is looked up at click time through the captured position, not
					// copied when the view is built.
					mInfoClickedCallback.onInfoClicked(goals.get(location).goalType);
				}
			});

			currentWeightText = (TextView) goalListItemView.findViewById(R.id.currentWeightText);
			currentWeightGoalText = (TextView) goalListItemView.findViewById(R.id.currentWeightGoalText);

			goalValueEditText = (EditText) goalListItemView.findViewById(R.id.weightGoalTargetValue);

			// In rate mode the whole goal layout is the click target; in date mode the duration
			// and units views are bound instead.
			if (weightGoalByRate) {
				currentWeightGoalLayout = (LinearLayout) goalListItemView.findViewById(R.id.currentWeightGoalLayout);
				currentWeightGoalLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends 0 when no weight goal exists, so the editor starts from the
						// maintain option.
						float f = 0;
						if (weightGoal != null) {
							f = weightGoal.getGoalRate();
						}
						mWeightGoalRateClickedCallback.onWeightGoalRateClicked(f);
					}
				});
			} else {
				goalDurationEditText = (EditText) goalListItemView.findViewById(R.id.weightGoalDurationValue);
				weightGoalTargetUnitsText = (TextView) goalListItemView.findViewById(R.id.weightGoalTargetUnitsText);
			}

			// The text setters run after the findViewById calls because they write into the fields
			// just assigned.
			setupWeightText();
			setupWeightGoalText();

			// setup goal by date ui
			if (!weightGoalByRate) {
				setUpWeightGoalEditTexts();
				setupTargetUnitsText();
			}
			break;
		case EXERCISE_STEPS_PER_DAY:
			goalListItemView = inflater.inflate(R.layout.steps_per_day_goal_list_item, null);

			goalListItemView.findViewById(R.id.goal_info).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mInfoClickedCallback.onInfoClicked(goals.get(location).goalType);
				}
			});
			currentDailyStepsGoalText = (TextView) goalListItemView.findViewById(R.id.currentDailyStepCountGoalText);

			currentDailyStepsGoalLayout = (LinearLayout) goalListItemView
					.findViewById(R.id.currentDailyStepCountGoalLayout);
			currentDailyStepsGoalLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// default 7500 steps per day goal when no goal is set yet
					int i = AlroRexConfiguration.dailyStepGoal;
					// A stored goal's target overrides the configured default that the editor
					// would otherwise open with.
					if (exerciseStepsPerDayGoal != null) {
						i = exerciseStepsPerDayGoal.getTarget();
					}
					mDailyStepGoalCountClickedCallback.onDailyStepGoalCountClicked(i);
				}
			});

			setupDailyStepsGoalText();
			break;
		case EXERCISE_STEPS_PER_WEEK:
			goalListItemView = inflater.inflate(R.layout.steps_per_week_goal_list_item, null);

			goalListItemView.findViewById(R.id.goal_info).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mInfoClickedCallback.onInfoClicked(goals.get(location).goalType);
				}
			});

			currentWeeklyStepsGoalText = (TextView) goalListItemView.findViewById(R.id.currentWeeklyStepCountGoalText);

			currentWeeklyStepsGoalLayout = (LinearLayout) goalListItemView
					.findViewById(R.id.currentWeeklyStepCountGoalLayout);
			currentWeeklyStepsGoalLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same fallback as the daily row, using the configured weekly step default.
					int i = AlroRexConfiguration.weeklyStepGoal;
					if (exerciseStepsPerWeekGoal != null) {
						i = exerciseStepsPerWeekGoal.getTarget();
					}
					mWeeklyStepGoalCountClickedCallback.onWeeklyStepGoalCountClicked(i);
				}
			});

			setupWeeklyStepsGoalText();
			break;
		case EXERCISE_MOD_VIG_MINUTES_PER_WEEK:
			goalListItemView = inflater.inflate(R.layout.mod_vig_mins_per_week_goal_list_item, null);

			goalListItemView.findViewById(R.id.goal_info).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mInfoClickedCallback.onInfoClicked(goals.get(location).goalType);
				}
			});

			currentModVigMinsGoalText = (TextView) goalListItemView.findViewById(R.id.currentModVigWeeklyMinsGoalText);
			
			currentModVigMinsGoalLayout = (LinearLayout) goalListItemView
					.findViewById(R.id.currentModVigWeeklyMinsGoalLayout);
	
			currentModVigMinsGoalLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same fallback, using the configured weekly exercise minutes default.
					int i = AlroRexConfiguration.weeklyExerciseGoal;
					if (exerciseModVigMinutesPerWeekGoal != null) {
						i = exerciseModVigMinutesPerWeekGoal.getTarget();
					}
					mModVigMinsClickedCallback.onModVigMinsClicked(i);
				}
			});

			setupModVigGoalText();
			break;
		}

		return goalListItemView;
	}

	private void setupWeightText() {
		// Skipped when no start weight was read, so the layout's own text stays; for example 72.5
		// kg formats as "72.5 kg" in metric.
		if (this.startWeight > 0) {

			DecimalFormat df = new DecimalFormat("###.##");

			String weightText;
			// Any unit setting other than "Metric" is treated as imperial, and kilograms are
			// converted to pounds for display.
			if (preference.getGlobalUnit().equals("Metric")) {
				weightText = df.format(this.startWeight) + " kg";
			} else {
				weightText = df.format(AlroRexConfiguration.convertWeightMetricToImp(this.startWeight)) + " lb";
			}

			currentWeightText.setText(weightText);
		}
	}

	private void setupWeightGoalText() {
		if (weightGoal != null) {
			DecimalFormat df = new DecimalFormat("###.##");
			if (weightGoalByRate) {
				String goalText = "";

				// The rate is stored in kilograms per week; its sign carries the direction and the
				// shown number is its absolute value.
				float tempRateOfChange = weightGoal.getGoalRate();
				/*
				 * Determine whether the user is gaining or losing weight
				 * 
				 * Prefix the correct direction to the goal text if the user has gain or loss goal
				 */

				if (tempRateOfChange == 0) {
					goalText = "Maintain my current weight";
				} else {
					// Example: a rate of -1.25 in metric gives "Lose 1.25 kg per week"; 1.25 gives
					// "Gain 1.25 kg per week".
					if (tempRateOfChange < 0) {
						goalText = "Lose ";
					} else if (tempRateOfChange > 0) {
						goalText = "Gain ";
					}

					if (preference.getGlobalUnit().equals("Metric")) {
						goalText = goalText + df.format(Math.abs(tempRateOfChange)) + " kg per week";
					} else {
						goalText = goalText
								+ df.format(Math
										.abs(AlroRexConfiguration.convertWeightMetricToImp(tempRateOfChange)))
								+ " lb per week";
					}
				}
				currentWeightGoalText.setText(goalText);

			} else {
				// Date mode builds text such as "Reach 80 kg by " followed by the end date in the
				// configured pretty format.
				String goalText = "Reach ";

				if (preference.getGlobalUnit().equals("Metric")) {
					goalText = goalText + df.format(weightGoal.getGoalEndValue()) + " kg";
				} else {
					goalText = goalText
							+ df.format(AlroRexConfiguration.convertWeightMetricToImp(weightGoal.getGoalEndValue()))
							+ " lb";
				}

				// Assumes the goal has an end date; one created by setWeightGoalRate carries only
				// a rate.
				goalText = goalText + " by " + AlroRexConfiguration.prettyDateFormat.format(weightGoal.getGoalEndDate());
				currentWeightGoalText.setText(goalText);
			}
		}
	}

	private void setupDailyStepsGoalText() {
		String goalText;
		// The stored target is shown with the localized unit string; with no goal a fixed literal
		// is shown instead of a value from the configuration.
		if (exerciseStepsPerDayGoal != null) {
			goalText = exerciseStepsPerDayGoal.getTarget() + " " + mContext.getString(R.string.steps_goal_unit);
		} else {
			// This literal does not follow the configured default used by the click handler.
			goalText = "7500 steps";
		}
		currentDailyStepsGoalText.setText(goalText);
	}

	private void setupWeeklyStepsGoalText() {
		String goalText;
		if (exerciseStepsPerWeekGoal != null) {
			goalText = exerciseStepsPerWeekGoal.getTarget() + " " + mContext.getString(R.string.steps_goal_unit);
		} else {
			goalText = "37500 steps";
		}
		currentWeeklyStepsGoalText.setText(goalText);
	}

	private void setupModVigGoalText() {
		String goalText;
		if (exerciseModVigMinutesPerWeekGoal != null) {
			goalText = exerciseModVigMinutesPerWeekGoal.getTarget() + " " + mContext.getString(R.string.min_goal_unit);
		} else {
			goalText = "150 min";
		}
		currentModVigMinsGoalText.setText(goalText);
	}
	
	/*
	 * This is for updating the weight goal at selected edittexts for weight and weight goal.
	 */
	private void setUpWeightGoalEditTexts() {
		// Fills the target and duration fields from the stored goal, or clears both when there is
		// none.
		if (weightGoal != null) {
			Calendar startDate = Calendar.getInstance();
			Calendar endDate = Calendar.getInstance();
			startDate.setTime(weightGoal.getGoalStartDate());
			endDate.setTime(weightGoal.getGoalEndDate());

			long ms1 = startDate.getTimeInMillis();
			long ms2 = endDate.getTimeInMillis();
			// Whole days between start and end, truncated; the weeks value keeps the fraction for
			// formatting below.
			int diffInDays = (int) ((ms2 - ms1) / AlroRexConfiguration.dayInMilisecs);
			float weeksCount = diffInDays / 7f;

			if (preference.getGlobalUnit().equals("Metric")) {
				goalValueEditText.setText(String.format("%.1f", weightGoal.getGoalEndValue()));
			} else {
				goalValueEditText.setText(String.format("%.1f",
						AlroRexConfiguration.convertWeightMetricToImp(weightGoal.getGoalEndValue())));
			}
			// "%.0f" rounds to the nearest week: 66 days gives 9.43, shown as "9"; 67 days gives
			// 9.57, shown as "10".
			goalDurationEditText.setText(String.format("%.0f", weeksCount));
		} else {
			// With no stored goal both fields start empty so the user types fresh values.
			goalValueEditText.setText("");
			goalDurationEditText.setText("");
		}

		// setRawInputType changes the keyboard type shown to number without changing how the typed
		// text is treated.
		goalValueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		/*
		 * Capture when the user clicks the Done button on the keyboard.
		 * When done, hide the keyboard.
		 */
		goalValueEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action is consumed; returning false for other actions lets the
				// default handling run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					handled = true;
					goalValueEditText.clearFocus();
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(goalValueEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return handled;
			}
		});

		goalDurationEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		
		/*
		 * Capture when the user clicks the Done button on the keyboard.
		 * When done, hide the keyboard.
		 */
		goalDurationEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					handled = true;
					goalDurationEditText.clearFocus();
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(goalDurationEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return handled;
			}
		});
	}

	private void setupTargetUnitsText() {
		if (preference.getGlobalUnit().equals("Metric")) {
			weightGoalTargetUnitsText.setText("kg");
		} else {
			weightGoalTargetUnitsText.setText("lb");
		}
	}

	public void setWeightGoalRate(float rate) {
		// Creates an entity holding only the rate when none exists, then redraws the rate text
		// from it.
		if (weightGoal == null) {
			weightGoal = new WeightGoalEntity();
		}
		weightGoal.setGoalRate(rate);
		setupWeightGoalText();
	}

	/**
	 * Stores the new target and redraws the daily row's text through the view bound last.
	 */
	public void setDailyStepsTarget(int steps) {
		if (exerciseStepsPerDayGoal == null) {
			exerciseStepsPerDayGoal = new ExerciseGoalEntity();
		}
		exerciseStepsPerDayGoal.setTarget(steps);
		setupDailyStepsGoalText();
	}
	
	/**
	 * Same as the daily setter, for the weekly step row.
	 */
	public void setWeeklyStepsTarget(int steps) {
		if (exerciseStepsPerWeekGoal == null) {
			exerciseStepsPerWeekGoal = new ExerciseGoalEntity();
		}
		exerciseStepsPerWeekGoal.setTarget(steps);
		setupWeeklyStepsGoalText();
	}
	
	/**
	 * Stores the given value as the weekly mod-vig minutes target and redraws that row's text.
	 */
	public void setWeeklyModVigMinutesTarget(int steps) {
		if (exerciseModVigMinutesPerWeekGoal == null) {
			exerciseModVigMinutesPerWeekGoal = new ExerciseGoalEntity();
		}
		exerciseModVigMinutesPerWeekGoal.setTarget(steps);
		setupModVigGoalText();
	}
}
