/*
 * Builds one list row per DailySummaryEntity, showing the day's steps, light, moderate and
 * vigorous minutes from the pedometer and from manual entry, and the calories. The date label is
 * replaced by the localized "today" or "yesterday" string when its formatted text matches one of
 * those days. Each row's info icon calls generateCalsGoalText, which builds a new calories dialog
 * and stores it in the shared weeklyMinuteDialog field. The Close handler dismisses the dialog
 * through that field.
 */
package app.AlroRex.Exercise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.DailySummaryEntity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.Date;

public class ExerciseDailySummaryHistoryListAdapter extends BaseAdapter {

	private ArrayList<DailySummaryEntity> dailySummaryEntities;
	private Activity mContext;
	private LayoutInflater inflater;
	/**
	 * Captured once when the adapter is built, so a list left open past midnight keeps labelling
	 * rows against the old day.
	 */
	private Date today     = new Date();
	/**
	 * 60 * 60 * 24 * 1000 = 86,400,000 ms, one day, which still fits in an int. This value is only
	 * ever compared after formatting with dateDF.
	 */
	private Date yesterday = new Date(today.getTime() - 60 * 60 * 24 * 1000);

	/**
	 * Row count is taken from the list once in the constructor.
	 */
	private int size;

	/**
	 * Keeps the most recently built dialog so the Close handler can reach it and dismiss it.
	 */
	private AlertDialog weeklyMinuteDialog;

	/**
	 * Constructor of ExerciseDailySummaryHistoryListAdapter
	 * */
	public ExerciseDailySummaryHistoryListAdapter(Activity _mContext,
			ArrayList<DailySummaryEntity> _recordExerciseEntities) {
		mContext = _mContext;

		inflater = LayoutInflater.from(mContext);

		this.dailySummaryEntities = _recordExerciseEntities;

		// getCount keeps returning this snapshot, so adding to or removing from the list later
		// does not change the number of rows.
		size = dailySummaryEntities.size();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Every row is enabled, so the activity's item click listener fires for any position.
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public Object getItem(int position) {
		return dailySummaryEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh row on every call and ignores the recycled view passed in, so no state
	 * carries over between rows.
	 */
	public View getView(final int location, View view, ViewGroup parent) {
		DailySummaryEntity dailySummaryEntity = (DailySummaryEntity) getItem(location);

		View exerciseDailySummaryHistoryListItemView = inflater.inflate(R.layout.gg_exercise_dailysummary_listitem, null);

		// A null entry still returns the inflated layout, just with its default texts.
		if (dailySummaryEntity != null) {
			TextView dateText = (TextView) exerciseDailySummaryHistoryListItemView.findViewById(R.id.contentDateText);

			TextView pedometerStep = (TextView) exerciseDailySummaryHistoryListItemView.findViewById(R.id.currentStepValuePedometer);
			TextView pedometerLight = (TextView) exerciseDailySummaryHistoryListItemView.findViewById(R.id.totalLightMinutesValuePedometer);
			TextView pedometerModerate = (TextView) exerciseDailySummaryHistoryListItemView.findViewById(R.id.totalModerateMinutesValuePedometer);
			TextView pedometerVigorous = (TextView) exerciseDailySummaryHistoryListItemView.findViewById(R.id.totalVigorousMinutesValuePedometer);

			TextView manualLight = (TextView) exerciseDailySummaryHistoryListItemView.findViewById(R.id.totalLightMinutesValueManul);
			TextView manualModerate = (TextView) exerciseDailySummaryHistoryListItemView.findViewById(R.id.totalModerateMinutesValueManual);
			TextView manualVigorous = (TextView) exerciseDailySummaryHistoryListItemView.findViewById(R.id.totalVigorousMinutesValueManual);

			TextView totalCals = (TextView) exerciseDailySummaryHistoryListItemView.findViewById(R.id.totalCalsValue);

			pedometerStep.setText(dailySummaryEntity.dailySteps + " steps");
			// The casts drop the fraction, so 12.9 minutes shows as "12 mins".
			pedometerLight.setText((int)dailySummaryEntity.lightPedometer + " mins");
			pedometerModerate.setText((int)dailySummaryEntity.moderatePedometer + " mins");
			pedometerVigorous.setText((int)dailySummaryEntity.vigorousPedometer + " mins");

			manualLight.setText((int)dailySummaryEntity.lightManual + " mins");
			manualModerate.setText((int)dailySummaryEntity.moderateManual + " mins");
			manualVigorous.setText((int)dailySummaryEntity.vigorousManual + " mins");
			
			totalCals.setText((int)dailySummaryEntity.dailyCalories + " cals");


			// Matching against today and yesterday is done on these formatted strings, so two
			// instants count as the same day exactly when dateDF renders them identically.
			String dateString = AlroRexConfiguration.dateDF.format(dailySummaryEntity.getExerciseDate());

			dateText.setText(dateString);

			if (dateString.equals(AlroRexConfiguration.dateDF.format(today))) {
				dateText.setText(mContext.getResources().getString(R.string.content_feed_date_today));
			}

			// Runs after the today check; the two labels can only both match if today and
			// yesterday format to the same string.
			if (dateString.equals(AlroRexConfiguration.dateDF.format(yesterday))) {
				dateText.setText(mContext.getResources().getString(R.string.content_feed_date_yesterday));
			}

	
			// when user click on the cals infor icon, a dialog expalining the meaning of displayed values will pop up
			ImageView calsInfoImageView = (ImageView) exerciseDailySummaryHistoryListItemView.findViewById(R.id.calsInfo);
			// The listener is attached only when the layout contains the icon.
			if (calsInfoImageView != null) {
				calsInfoImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						generateCalsGoalText();
					}
				});
			}
		}

		return exerciseDailySummaryHistoryListItemView;
	}

	/**
	 * Order matters: the message view and the positive button are looked up only after show(),
	 * because they are not available before the dialog is shown.
	 */
	public void generateCalsGoalText() {
		String stepTargetString = mContext.getResources().getString(R.string.calsCountInfo);

		// The later setPositiveButton call replaces the earlier one, so the single positive button
		// reads "Close" and runs the dismiss handler.
		weeklyMinuteDialog = new AlertDialog.Builder(mContext).setPositiveButton(android.R.string.ok, null)
				.setTitle(" Calories Consumption: ")
				.setMessage(stepTargetString)
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Dismisses whichever dialog the field currently holds, which is the one
						// most recently built.
						weeklyMinuteDialog.dismiss();
					}
				}).create();

		weeklyMinuteDialog.show();

		// /////////////////////////////
		// show dialog description //
		// //////////////////////////

		// link support
		((TextView) weeklyMinuteDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

		// The standard message view of the dialog. Its text comes from the calsCountInfo resource.
		final TextView dialogTextView = (TextView) weeklyMinuteDialog.findViewById(android.R.id.message);
		// LinkMovementMethod makes link spans in the message respond to taps instead of being
		// plain text.
		dialogTextView.setMovementMethod(LinkMovementMethod.getInstance());
		dialogTextView.setAutoLinkMask(Linkify.WEB_URLS);
		dialogTextView.setMovementMethod(LinkMovementMethod.getInstance());
		dialogTextView.setClickable(true);
		// Colours are applied after show() so they override the dialog's default styling.
		dialogTextView.setTextColor(mContext.getResources().getColor(R.color.titletextcolor));

		dialogTextView.setGravity(Gravity.LEFT);

		dialogTextView.setBackgroundColor(mContext.getResources().getColor(R.color.transcolor));

		// getButton returns the positive button only because the dialog has already been shown.
		final Button positiveButton = weeklyMinuteDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setTextColor(mContext.getResources().getColor(R.color.buttontextcolor));
	}

}
