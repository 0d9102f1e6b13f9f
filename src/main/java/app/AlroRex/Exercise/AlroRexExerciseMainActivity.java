/*
 * Exercise dashboard that shows today's exercise minutes, today's steps against the daily step
 * goal, and weekly steps and moderate/vigorous minutes against their goals. onCreate reads the
 * persisted pedometer flag and loads the latest goals from the database, and only then wires the
 * views, because the goal labels use those goals. Each onResume creates the step service manager,
 * refreshes the pedometer status and runs ExerciseRecordDataProcessAsyncTask. The task's callback
 * stores the totals in public fields and redraws the progress views. The pedometer toggle rests on
 * the stepServiceManagement that onResume assigns. Every navigation method starts another activity
 * and finishes this one.
 */
package app.AlroRex.Exercise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Exercise.AlroRexPedometer.AlroRexPedometerActivity;
import app.AlroRex.Exercise.AlroRexPedometer.StepAlarmManagement;
import app.AlroRex.Exercise.AlroRexPedometer.StepServiceManagement;
import app.AlroRex.Exercise.History.ExerciseRecordDataProcessAsyncTask;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Main.Goal.AlroRexGoalSettingActivity;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

public class AlroRexExerciseMainActivity extends Activity implements ExerciseRecordDataProcessAsyncTask.OnExerciseDataProcessedListener, OpenDialogFragmentDialog.OnPedometerFragmentInteractionListener {
	
	private static final String TAG = "GGEMA";
	
	/**
	 * Vertical scale applied to each of the three progress bars after every update, making them
	 * thicker.
	 */
	private static final float ProgressBarScale = 2f;
	
	/**
	 * Sent as "LastSelected" when leaving to the main activity, so that it opens on this tab.
	 */
	private static final int parentMainActivityTabIndex = 1;
	
	/**
	 * Copies of the today values, made in updateTodayMinutes just before the labels are filled.
	 */
	private int todayLightMinutes = 0;
	private int todayModerateMinutes = 0;
	private int todayVigorousMinutes = 0;
	
	private TextView weeklyModerateTextView;
	private ProgressBar moderateProgressBar;
	private TextView lightExerciseTextView;
	private TextView moderateExerciseTextView;
	private TextView vigorousExerciseTextView;
	private TextView weeklyStepsGoalTextView;
	private TextView moderateWeeklyGoalTextView;
	private TextView dailyStepsGoalTextView;
	private TextView remainingGoalTextView;
	private ProgressBar stepProgressBar;
	private AlroRexPreference preference;
	private AlroRexDBManager dbManager;
	
	
	//Whether the pedometer is started
	private boolean startPedometerService;
	/**
	 * Persists the pedometer on/off flag under "Start_Pedometer_Service", so the state outlives
	 * the activity.
	 */
	private SharedPreferences mState;
	private SharedPreferences.Editor mStateEditor;
	private LinearLayout pedometerStatusLinearLayout;
	private TextView pedometerStatusTextView;
	private ImageView pedometerButtonImageView;
	private Drawable startPedometerButtonIcon;
	private Drawable stopPedometerButtonIcon;
	private Drawable startPedometerStatusIcon;
	private Drawable stopPedometerStatusIcon;
	private ImageView pedometerStatusImageView;
	
	
	//Instance of ProfileXMLManager class which handle ProfileEntity entity
	private ProfileXMLManager profileXMLManager;
	
	//The stepServiceManagement is used to manage the pedometer.	
	private StepServiceManagement stepServiceManagement;
	
	int totalSteps=0;
	
	/**
	 * Written by OnExerciseDataProcessed; they read 0 until the async task has reported.
	 */
	public int weeklyModerateExerciseMinutes = 0;
	public int weeklySteps = 0;
	public int todayLightExerciseMinutes = 0;
	public int todayModerateExerciseMinutes = 0;
	public int todayVigorousExerciseMinutes = 0;
	public int steps = 0;
	
	/**
	 * Goal type codes passed to getLastExerciseGoalRecordByType to select which goal row to read.
	 */
	private static final int LIGHT = 0;
	private static final int MOD_VIG = 1;
	private static final int DAILY_STEP = 2;
	private static final int WEEKLY_STEP = 3;
	
    /**
     * Defaults from the configuration; getCurrentGoalData overwrites each one only when the
     * database holds a record of that type.
     */
    private int dailyStepGoal = AlroRexConfiguration.dailyStepGoal;
    private int weeklyStepGoal = AlroRexConfiguration.weeklyStepGoal;
    private int weeklyModVigMinsGoal = AlroRexConfiguration.weeklyExerciseGoal;
	/**
	 * Daily goal minus today's steps; it goes zero or negative once the goal is reached.
	 */
	private int remainingSteps = 0;
	
	private TextView todayStepsTextView;
	private TextView weeklyLightTextView;
	private ProgressBar lightProgressBar;
	private ImageView stepInfoImageView;
	/**
	 * Kept as a field so that the Close button's listener can dismiss this same dialog.
	 */
	private AlertDialog weeklyMinuteDialog;


	/**
	 * Must run after setContentView, because every lookup here needs the inflated layout. It must
	 * also run after getCurrentGoalData, or the goal labels would show the configuration defaults.
	 */
	public void initUIElements() {
		weeklyModerateTextView = (TextView)this.findViewById(R.id.currentModerateVigorousTargetValue);
		moderateProgressBar = (ProgressBar)this.findViewById(R.id.moderateVigorousProgressBar);
		lightExerciseTextView = (TextView)this.findViewById(R.id.totalLightMinutesValue);
		moderateExerciseTextView = (TextView)this.findViewById(R.id.totalModerateMinutesValue);
		vigorousExerciseTextView = (TextView)this.findViewById(R.id.totalVigorousMinutesValue);

		weeklyStepsGoalTextView = (TextView)this.findViewById(R.id.currentWeeklyStepsGoal);
		moderateWeeklyGoalTextView = (TextView)this.findViewById(R.id.currentModVigMinGoal);
		dailyStepsGoalTextView = (TextView)this.findViewById(R.id.currentDailyStepsGoal);
		remainingGoalTextView = (TextView)this.findViewById(R.id.remainStepGoalText);
		stepProgressBar = (ProgressBar)this.findViewById(R.id.dailyStepProgressBar);

		// Each goal label is the shared "goal" string followed by the number, for example the
		// prefix plus "10000".
		weeklyStepsGoalTextView.setText(getString(R.string.exercise_goal)+ weeklyStepGoal);
		moderateWeeklyGoalTextView.setText(getString(R.string.exercise_goal)+ weeklyModVigMinsGoal);
		dailyStepsGoalTextView.setText(getString(R.string.exercise_goal)+ dailyStepGoal);

		todayStepsTextView = (TextView)this.findViewById(R.id.currentStepValue);
		//Setting listener whenever the user touches today's step count: the live pedometer screen
		todayStepsTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toPedometerActivity();
			}
		});
		weeklyLightTextView = (TextView)this.findViewById(R.id.currentLightValue);
		lightProgressBar = (ProgressBar)this.findViewById(R.id.weeklyStepsProgressBar);
		
		pedometerStatusLinearLayout = (LinearLayout)this.findViewById(R.id.pedometerLinearLayout);
		pedometerStatusTextView =(TextView)this.findViewById(R.id.pedometerStatusTextView);
		pedometerStatusImageView = (ImageView)this.findViewById(R.id.pedometerStatusImageView);
		pedometerButtonImageView = (ImageView)this.findViewById(R.id.pedometerActionImageView);
		stepInfoImageView= (ImageView)this.findViewById(R.id.stepInfo);

		//Setting listener whenever the user touches the "Manage Step Goals" link
		LinearLayout goalSettingLinearLayout = (LinearLayout) this.findViewById(R.id.goalSettingLinearLayout);
		goalSettingLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toGoalSettingActivity();
			}
		});

		//Setting listener whenever the user touches the "Log an Exercise Activity" link
		LinearLayout addExerciseLinearLayout = (LinearLayout) this.findViewById(R.id.exerciseManualInputLinearLayout);
		addExerciseLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toExerciseManualInputActivity();
			}
		});

		//Pedometer status's drawables
		startPedometerButtonIcon = this.getResources().getDrawable(
				android.R.drawable.ic_media_play);
		// The play icon marks the action to start and the pause icon the action to stop;
		// displayPedometerStatusLayout picks between them.
		stopPedometerButtonIcon = this.getResources().getDrawable(
				android.R.drawable.ic_media_pause);
		startPedometerStatusIcon = this.getResources().getDrawable(R.drawable.pre_suc);
		stopPedometerStatusIcon = this.getResources().getDrawable(R.drawable.pre_fail);


	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//pedometer status
		mState = getSharedPreferences("state", 0);
		// Read before the layout is built; the status button's click handler uses this flag to
		// decide between starting and stopping.
		startPedometerService = mState.getBoolean("Start_Pedometer_Service", false);
		
		setContentView(R.layout.gg_exercise_main_layout);
		//Keep the soft keyboard hidden
		this. getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		preference = new AlroRexPreference(this);
		dbManager = new AlroRexDBManager(this);
		// Loaded before initUIElements so that the labels and the later progress ratios use the
		// stored goals.
		getCurrentGoalData();

		initUIElements();
		//Setting listener whenever the user touches the pedometer's status button
		pedometerStatusLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts as a toggle: a running pedometer is stopped, a stopped one is started.
				if (startPedometerService) {
					setPedometerStopped();
				} else {
					setPedometerRunning();
				}
			}
		});

		stepInfoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				generateStepCountGoalText();
			}
		});
	}
	
    /** start the pedometer. */
    public void setPedometerRunning() {
    		// Relies on stepServiceManagement, which is first assigned in onResume. The service is
    		// always started, but the alarm is set only on a change from stopped to running. A
    		// repeated start, such as from the dialog callback, therefore does not set it again.
    		stepServiceManagement.startStepService(this);
    		if (!startPedometerService) {
			StepAlarmManagement am = new StepAlarmManagement(this);
			am.setAlarm();
    		}
    		startPedometerService = true;
    		
		mStateEditor = mState.edit();
		mStateEditor.putBoolean("Start_Pedometer_Service", startPedometerService);
		// commit writes synchronously, so the flag is stored before the status view is redrawn.
		mStateEditor.commit();
		
		displayPedometerStatusLayout();
	}
	
	/** stop the pedometer.*/
	public void setPedometerStopped() {
		// The service is stopped and the alarm cancelled even if the pedometer was already
		// stopped.
		stepServiceManagement.stopStepService(this);
		StepAlarmManagement am = new StepAlarmManagement(this);
		am.cancelAlarm();
		
		startPedometerService = false;
		
		mStateEditor = mState.edit();
		mStateEditor.putBoolean("Start_Pedometer_Service", startPedometerService);
		mStateEditor.commit();

		displayPedometerStatusLayout();
	}
	
	/** display the pedometer's status and its button based on the choice.*/
	public void displayPedometerStatusLayout() {
		// While running, the pause button (to stop) and the success status icon are shown;
		// otherwise the play button and the failure icon.
		if (startPedometerService) {
			pedometerStatusTextView.setText(this.getResources().getString(R.string.status_exercise_pedometer_running));
			pedometerButtonImageView.setImageDrawable(stopPedometerButtonIcon);
			pedometerStatusImageView.setImageDrawable(startPedometerStatusIcon);
		} else {
			pedometerStatusTextView.setText(this.getResources().getString(R.string.status_exercise_pedometer_stopped));
			pedometerButtonImageView.setImageDrawable(startPedometerButtonIcon);
			pedometerStatusImageView.setImageDrawable(stopPedometerStatusIcon);
		} 
	} 

    @Override
    protected void onResume() {
        super.onResume();
        // A new manager is made on every resume; the pedometer start and stop methods use
        // whichever instance was made last.
        stepServiceManagement = new StepServiceManagement();
        displayPedometerStatusLayout();
        // May start the pedometer through OnPedometerFragmentInteractionListener, before the
        // exercise data below arrives.
        openPedometerDialogFragment();
        
        //Manage XML for Exercise
        ExerciseRecordDataProcessAsyncTask exerciseRecordProcessAsyncTask = new ExerciseRecordDataProcessAsyncTask(this);
        // The totals are recomputed on every resume; they arrive in OnExerciseDataProcessed, which
        // redraws the screen.
        exerciseRecordProcessAsyncTask.setCallback(this);
        exerciseRecordProcessAsyncTask.execute();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
	/**
	 * updateWeeklyMinutes has to run before the preference reads below, because it stores
	 * weeklySteps and weeklyModerateExerciseMinutes as the weekly values. Worked example: a weekly
	 * step goal of 70000 and 35000 steps give a ratio of 0.5, so the bar shows 50. A goal of 0
	 * leaves the ratio at 0 and the bar empty.
	 */
	public void updateExerciseProgressUI() {
		updateTodayMinutes();
		updateWeeklyMinutes();
		updateTodaySteps();
		
		int stepValue = preference.getWeeklyStepValue();
	    float stepRatio = 0;
	    if(weeklyStepGoal != 0) {
	    	stepRatio = (float)stepValue/weeklyStepGoal;
	    }
	    int moderateMinute = preference.getModerateExerciseWeeklyValue();
        float moderateRatio = 0;
	    if(weeklyModVigMinsGoal != 0) {
		    moderateRatio = (float)moderateMinute/weeklyModVigMinsGoal;
	    }
	    
	    
	    // A goal met or passed turns the weekly step text green and fills the bar to 100, even
	    // when the ratio is above 1.
	    if (stepRatio >= 1f) {
	    	weeklyLightTextView.setText(weeklySteps+getString(R.string.exercise_steps_title));
	    	weeklyLightTextView.setTextColor(this.getResources().getColor(R.color.progressBarGreen));
	        lightProgressBar.setProgress(100);
	    } else {
	    	weeklyLightTextView.setText(weeklySteps+getString(R.string.exercise_steps_title));
	        // The cast truncates, so a ratio of 0.999 shows 99, not 100.
	        lightProgressBar.setProgress((int)(stepRatio*100));
	    }
	    lightProgressBar.setScaleY(ProgressBarScale);
	    
	    
	    // A met moderate/vigorous goal turns the weekly minutes text yellow and fills the bar.
	    if (moderateRatio >= 1f) {
	    	weeklyModerateTextView.setText(weeklyModerateExerciseMinutes+getString(R.string.exercise_minutes_title));
	    	weeklyModerateTextView.setTextColor(this.getResources().getColor(R.color.progressBarYellow));
	        moderateProgressBar.setProgress(100);
	    } else {
	    	weeklyModerateTextView.setText(weeklyModerateExerciseMinutes+getString(R.string.exercise_minutes_title));
	        moderateProgressBar.setProgress((int)(moderateRatio * 100));
	    }
	    moderateProgressBar.setScaleY(ProgressBarScale);
	    
	    
	}
	
	
    /**
     * open pedometer Dialog Fragment
     * 
     */ 
    private void openPedometerDialogFragment() {
		// The flag is cleared right after showing, so the dialog appears only once, the first time
		// it is still set.
		if (preference.getIsShowPedometerOpenDialog()) {
            OpenDialogFragmentDialog openDialogFragmentDialog = new OpenDialogFragmentDialog();
            String tag = "ExerciseMain";
            openDialogFragmentDialog.show(getFragmentManager(), tag);
            preference.setIsShowPedometerOpenDialog(false);
		}
	}

	/**
	 * Steps up in tiers: below 100 gives 100, below 200 gives 200, and anything else gives 300.
	 * For example, 150 gives 200 and 250 gives 300. updateWeeklyMinutes applies it to weekly step
	 * counts.
	 */
	public int calculateLightTarget(int weeklyMinute) {
	        if (weeklyMinute < 100) {
	            return 100;
	        }
	        if (weeklyMinute < 200) {
	            return 200;
	        }
	        return 300;
	}

	/**
	 * Tiers: below 30 gives 30, below 60 gives 60, below 90 gives 90, and anything else gives 150.
	 * For example, 75 gives 90 and 120 gives 150.
	 */
	public int calculateModerateTarget(int weeklyMinute) {
	        if (weeklyMinute < 30) {
	            return 30;
	        }
	        if (weeklyMinute < 60) {
	            return 60;
	        }
	        if (weeklyMinute < 90) {
	            return 90;
	        }
	        return 150;
	}

	/**
	 * The profile is read from the XML file; any parse or IO failure only prints a stack trace and
	 * leaves both profile counts at 0. Each stored target comes from the larger of the profile's
	 * count and the task's count. The stored current values are always the task's counts.
	 */
	private void updateWeeklyMinutes() {
	    profileXMLManager = new ProfileXMLManager();
	    ProfileEntity profile = null;
	    try {
		profile = profileXMLManager.generateProfileFromXMLFile();
	    } catch (DOMException e1) {
		e1.printStackTrace();
	    } catch (ParserConfigurationException e1) {
		e1.printStackTrace();
	    } catch (SAXException e1) {
		e1.printStackTrace();
	    } catch (IOException e1) {
		e1.printStackTrace();
	    } catch (ParseException e1) {
		e1.printStackTrace();
	    } 
	    
	    int weeklyStepCount = 0;
	    int moderareWeeklyMinutes = 0;
	    if (profile != null) {
    	        weeklyStepCount = profile.weeklyStepCounts;
    	        moderareWeeklyMinutes = profile.moderateAndVigorousMinutes;
	    }
	    
	    // The larger count picks the tier: a profile count of 120 and a task count of 45 give
	    // calculateLightTarget(120), which is 200.
	    if (weeklyStepCount >= weeklySteps) {
	        preference.setStepTarget(calculateLightTarget(weeklyStepCount));
	    } else {
	        preference.setStepTarget(calculateLightTarget(weeklySteps));
	    }
	    preference.setWeeklyStepValue(weeklySteps);
	    // The same rule holds for minutes: a profile value of 120 and a task value of 45 store
	    // calculateModerateTarget(120), which is 150.
	    if (moderareWeeklyMinutes >= weeklyModerateExerciseMinutes) {
	        preference.setModerateExerciseWeeklyTarget(calculateModerateTarget(moderareWeeklyMinutes));
	    } else {
	        preference.setModerateExerciseWeeklyTarget(calculateModerateTarget(weeklyModerateExerciseMinutes));
	    }
	    preference.setModerateExerciseWeeklyValue(weeklyModerateExerciseMinutes);
	}

	
	/**
	 * Example: a goal of 10000 and 6000 steps leave 4000 remaining, and the bar shows 60. With a
	 * goal of 0, remainingSteps is never positive, so the division by the goal in the else branch
	 * is never reached.
	 */
	public void updateTodaySteps()
	{
    	    int totalSteps=steps;
    	    todayStepsTextView.setText(totalSteps+"");
    	    remainingSteps=dailyStepGoal - totalSteps;
    	    // Remaining steps are divided by the steps-per-minute constant in float, and the cast
    	    // truncates toward zero to give the approximate walking minutes shown.
    	    int remaininMinutes = (int)(remainingSteps/(float) AlroRexConfiguration.walkingStepMinute);
    	    // Reaching or passing the goal shows the congratulation text with today's total and a
    	    // full bar.
    	    if(remainingSteps <= 0) {
    		remainingGoalTextView.setText(getString(R.string.exercise_minutes_congs)+totalSteps+getString(R.string.exercise_steps_title));
    		remainingGoalTextView.setTextSize(16f);
    		stepProgressBar.setProgress(100);
    	    } else {
    	        remainingGoalTextView.setText(getString(R.string.exercise_minutes_remaining)+remainingSteps+" ~"+remaininMinutes+getString(R.string.exercise_minutes_title));
    		stepProgressBar.setProgress((int)(totalSteps/(float)dailyStepGoal*100));
    	    }
    	    stepProgressBar.setScaleY(ProgressBarScale);
	}
	
	/**
	 * Copies the task's values into the private today fields, then labels each with the minutes
	 * suffix.
	 */
	public void updateTodayMinutes()
	{
		todayLightMinutes = todayLightExerciseMinutes;
		todayModerateMinutes = todayModerateExerciseMinutes;
		todayVigorousMinutes = todayVigorousExerciseMinutes;
		
		lightExerciseTextView.setText(todayLightMinutes + getString(R.string.exercise_minutes_title));
		moderateExerciseTextView.setText(todayModerateMinutes + getString(R.string.exercise_minutes_title));
		vigorousExerciseTextView.setText(todayVigorousMinutes + getString(R.string.exercise_minutes_title));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_exercise_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Starts as true so that the home and history items count as handled; other items go to
		// the superclass.
		boolean returnBoolean = true;
		
		switch(item.getItemId()) {
			case android.R.id.home:
				exit();
				break;
			case R.id.exerciseHistory:
				toExerciseHistoryActivity();
				break;
			default:
				returnBoolean = super.onOptionsItemSelected(item);
				break;
		}
		
		return returnBoolean;
	}
	
	/**
	 * Fills the step goal explanation and shows it in a dialog whose message text can be tapped.
	 */
	public void generateStepCountGoalText() {
		String stepTargetString = this.getResources().getString(R.string.stepCountInfo);
		// String.replace swaps every occurrence of each placeholder for the matching site from the
		// configuration.
		stepTargetString = stepTargetString.replace("ADA", AlroRexConfiguration.ADAWebSite);
		stepTargetString = stepTargetString.replace("CDA", AlroRexConfiguration.CDAWebSite);
		stepTargetString = stepTargetString.replace("ACSM", AlroRexConfiguration.ACSMWebSite);
		// The second setPositiveButton replaces the first, so the dialog ends up with one positive
		// button, "Close", which dismisses the dialog.
		weeklyMinuteDialog = 
				new AlertDialog.Builder(this)
		        .setPositiveButton(android.R.string.ok, null)
		        .setTitle(" Step Count Goal: ")
		        .setMessage(stepTargetString	)
		        .setPositiveButton("Close", new DialogInterface.OnClickListener()
		        {
		            @Override
		            public void onClick(DialogInterface dialog, int id) {
		            	weeklyMinuteDialog.dismiss();
		            }
		        })
		        
		        .create();
		
		    
		    weeklyMinuteDialog.show();
		    
		    // The message view and the buttons exist only after show(), so these lookups and
		    // restyling must come after it.
		    TextView textview = (TextView)weeklyMinuteDialog.findViewById(android.R.id.message);
		    textview.setMovementMethod(LinkMovementMethod.getInstance());
		    
	        TextView dialogTextView = (TextView)weeklyMinuteDialog.findViewById(android.R.id.message);
			dialogTextView.setMovementMethod(LinkMovementMethod.getInstance());
			dialogTextView.setAutoLinkMask(Linkify.WEB_URLS);
			dialogTextView.setMovementMethod(LinkMovementMethod.getInstance());
			dialogTextView.setClickable(true);
			dialogTextView.setTextColor(this.getResources().getColor(R.color.titletextcolor));
		    dialogTextView.setGravity(Gravity.LEFT);
		    dialogTextView.setBackgroundColor(this.getResources().getColor(R.color.transcolor));
		    
		    
		    // getButton also needs the dialog to be shown; before that it would not return the
		    // button.
		    Button positiveButton = weeklyMinuteDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		    positiveButton.setTextColor(this.getResources().getColor(R.color.buttontextcolor));
	}
	
	 /**
	  * Goes back to the main activity on this screen's tab and finishes this one; both Up and back
	  * use it.
	  */
	 public void exit(){
		Intent intent = new Intent(this, AlroRexMainActivity.class);
		intent.putExtra("LastSelected", parentMainActivityTabIndex);
		startActivity(intent);
		AlroRexConfiguration.activityAnimationLeave(this);
		finish();
		
	}
	
	/**
	 * Like the other navigation methods, it finishes this activity, so coming back means a fresh
	 * start in which onCreate and onResume reload goals and totals.
	 */
	public void toExerciseHistoryActivity() {
        
        Intent intent = new Intent(this, AlroRexDailySummaryHistoryListActivity.class);     
        startActivity(intent);
        AlroRexConfiguration.activityAnimationEnter(this);
        finish();
    }
	
	public void toGoalSettingActivity() {
        
        Intent intent = new Intent(this, AlroRexGoalSettingActivity.class);     
        startActivity(intent);
        AlroRexConfiguration.activityAnimationEnter(this);
        finish();
    }
	
	public void toPedometerActivity() {
        
        Intent intent = new Intent(this, AlroRexPedometerActivity.class);     
        startActivity(intent);
        AlroRexConfiguration.activityAnimationEnter(this);
        finish();
    }
	
	public void toExerciseManualInputActivity() {
        
        Intent intent = new Intent(this, AlroRexExerciseTypeSelectionActivity.class);     
        startActivity(intent);
        AlroRexConfiguration.activityAnimationEnter(this);
        finish();
    }

	@Override
	public void onBackPressed() {
		//If the system back button has been used then it should reload the exit() method
		exit();
	}
	
	//Receives the processed exercise data
	@Override
	public void OnExerciseDataProcessed(boolean success, int weeklyStep, int weeklyModerateMinutes, int totalDailySteps,
			int lightExerciseMinutes, int moderateExerciseMinutes, int vigorousExerciseMinutes) {
		
		// The values are stored whatever success holds, then every progress view is redrawn from
		// them.
		weeklyModerateExerciseMinutes = weeklyModerateMinutes;
		weeklySteps = weeklyStep;
		todayLightExerciseMinutes = lightExerciseMinutes;
		todayModerateExerciseMinutes = moderateExerciseMinutes;
		todayVigorousExerciseMinutes = vigorousExerciseMinutes;
		steps = totalDailySteps;
		
		//Now go in to update the progress UI easily
		updateExerciseProgressUI();
	}


	/**
	 * Only true starts the pedometer; false leaves its state unchanged.
	 */
	@Override
	public void OnPedometerFragmentInteractionListener(Boolean openPedometer) {
		
		//if true
		if (openPedometer) {
			setPedometerRunning();
		}
		
	}
	
	
	/**
	 * Opens the database for the current profile and reads, for each goal type, the "target"
	 * column of the last record. A type with no rows keeps its configuration default. Each cursor
	 * is closed before the next query, and the database is closed at the end.
	 */
	private void getCurrentGoalData() {
		
		dbManager.open(preference.getProfileID());
		Cursor csr = null;
		
		//Read the last record from the exercise Goal daily step table 
		csr = dbManager.getLastExerciseGoalRecordByType(DAILY_STEP);
		
		// A null cursor or an empty one both leave the goal unchanged.
		if (csr != null && csr.getCount() > 0) {
			//If the csr is not null and has already data into it
			this.dailyStepGoal = csr.getInt(csr.getColumnIndexOrThrow("target"));			
		}
		if (csr != null) {
			csr.close();
		}
		
		//Read the last record from the exercise Goal weekly step table 
		csr = dbManager.getLastExerciseGoalRecordByType(WEEKLY_STEP);
		
		if (csr != null && csr.getCount() > 0) {
			//If the csr is not null and has already data into it
			this.weeklyStepGoal = csr.getInt(csr.getColumnIndexOrThrow("target"));			
		}
		if (csr != null) {
			csr.close();
		}
		
		//Read the last record from the exercise Goal moderate exercise weekly table 
		csr = dbManager.getLastExerciseGoalRecordByType(MOD_VIG);
		
		if (csr != null && csr.getCount() > 0) {
			//If the csr is not null and has already data into it
			this.weeklyModVigMinsGoal = csr.getInt(csr.getColumnIndexOrThrow("target"));			
		}
		
		if (csr != null) {
			csr.close();
		}
		dbManager.close();
	}

}
