/*
 * Builds and shows the dialogs a record-entry screen uses to pick a time, a date, or both, and to
 * confirm saving an unusually long exercise entry, plus helpers that leave the screen and size a
 * dialog to the display. The picker dialogs share one field, selectedRecordDateTime, which their
 * listeners update as the user changes the wheels or taps the calendar. When the display view
 * given to the constructor is not null, the listeners also write the formatted result into it.
 * Each generate method returns right after show, before any pick, so later picks reach the caller
 * through the public field, or through the same Date object for date-only picks, which that dialog
 * changes in place.
 */
package app.AlroRex.Configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import app.AlroRex.Exercise.AlroRexExerciseMainActivity;
import app.AlroRex.Exercise.AlroRexExerciseManualInputActivity;
import app.AlroRex.Main.AlroRexMainActivity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.Calendar;
import java.util.Date;

public class AlroRexDialogManager {

    /**
     * Screen the dialogs attach to and whose startActivity and finish the navigation helpers call;
     * exerciseAlertDialog also casts it to the manual exercise input activity.
     */
    private Activity activity;
    /**
     * Record time being edited, starting at the moment of construction. It is public so callers
     * can read it after the user closes a picker; the time and date-time dialogs replace the
     * object, while the date dialog changes it in place.
     */
    public Date selectedRecordDateTime = new Date();
    /**
     * View whose text shows the chosen value; it may be null, in which case the listeners only
     * update the field.
     */
    private TextView dateTimeDisplayButton;


    public AlroRexDialogManager(Activity _activity, View _timeDisplayButton){
            this.activity = _activity;
            selectedRecordDateTime = new Date();
            dateTimeDisplayButton = (TextView)_timeDisplayButton;
    }

    /**
     * Most recent confirmation dialog, kept so its Yes and No handlers can dismiss it.
     */
    private AlertDialog exerciseAlertDialog;

    /**
     * Sizes a dialog's window to fractions of the display: on a 1080x1920 display, ratios 0.9 and
     * 0.5 give 972x960 pixels, with the casts truncating any fraction. The window attributes are
     * copied first so that only width and height change.
     */
    public static void setDialogDimension(AlertDialog alertDialog, float widthRatio, float heightRatio, Context context) {

        final android.view.WindowManager.LayoutParams LP = new android.view.WindowManager.LayoutParams();
        LP.copyFrom(alertDialog.getWindow().getAttributes());

        WindowManager manager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        int width = manager.getDefaultDisplay().getWidth();
        int height = manager.getDefaultDisplay().getHeight();


        LP.width = (int) (width * widthRatio);
        LP.height = (int) (height * heightRatio);

        alertDialog.getWindow().setAttributes(LP);
    }

    /**
     * Returns to the main screen. The new activity is started before this one finishes, and
     * overridePendingTransition is called right after both so the switch fades instead of using
     * the default animation.
     */
    public void exit() {

        Intent intent = new Intent(activity, AlroRexMainActivity.class);
        activity.startActivity(intent);

        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * Same sequence as exit, but the target is the exercise main screen.
     */
    public void toExerciseActivity() {
        Intent intent = new Intent(activity, AlroRexExerciseMainActivity.class);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }


    /**
     * Shows a time-only picker; buttonPrefix goes before the formatted time on the display view,
     * separated by one space.
     */
    public Date generateTimePickerDialog(final String buttonPrefix) {
        LayoutInflater dialogInflater = (LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = dialogInflater.inflate(R.layout.gg_dialog_timeselection_layout, null);
        AlertDialog.Builder mealTimeDialogBuilder = new AlertDialog.Builder(activity);
        mealTimeDialogBuilder.setView(layout);
        final AlertDialog mealTimeDialog = mealTimeDialogBuilder.create();
        mealTimeDialog.show();

        TimePicker bgTimePicker = (TimePicker) mealTimeDialog.findViewById(R.id.timePicker);
        bgTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Keeps the year, month and day of the current selection and swaps in the picked
                // hour and minute; seconds and milliseconds carry over from the old value.
                Calendar c = Calendar.getInstance();
                c.setTime(selectedRecordDateTime);
                c.set(c.get(Calendar.YEAR), selectedRecordDateTime.getMonth(),
                        selectedRecordDateTime.getDate(), hourOfDay, minute);
                String mealTimeString = AlroRexConfiguration.timeDF.format(c.getTime());
                // getTime gives a new Date, so this replaces the field rather than changing a Date
                // a caller may already hold.
                selectedRecordDateTime = c.getTime();
                if (dateTimeDisplayButton != null) {
                    dateTimeDisplayButton.setText(buttonPrefix + " " + mealTimeString);
                }
            }
        });

        // The close button only dismisses; the listener has already stored each pick, so there is
        // no separate confirm step.
        Button closeButton = (Button) mealTimeDialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mealTimeDialog != null) {
                    mealTimeDialog.dismiss();
                }
            }
        });
        // Runs right after show, so this is the selection as it stood before any change in this
        // dialog.
        return this.selectedRecordDateTime;
    }

    /**
     * Shows a date-only picker opened on the current selection; the display view gets the date
     * alone, formatted with dateDF.
     */
    public Date generateDatePickerDialog() {
        final LayoutInflater dialogInflater = (LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = dialogInflater.inflate(R.layout.gg_dialog_date_selection_layout, null);
        final AlertDialog.Builder recordDateDialogBuilder = new AlertDialog.Builder(activity);
        recordDateDialogBuilder.setView(layout);
        final AlertDialog recordDateDialog = recordDateDialogBuilder.create();
        recordDateDialog.show();
        final DatePicker recordDatePicker = (DatePicker) recordDateDialog.
                findViewById(R.id.datePicker);
        recordDatePicker.getCalendarView().setDate(this.selectedRecordDateTime.getTime());
        recordDatePicker.getCalendarView().setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                c.setTime(selectedRecordDateTime);
                // Only year, month and day change, so the time of day stays as it was. Month is
                // zero-based as in Calendar, so tapping March gives 2.
                c.set(year, month, dayOfMonth);
                // Writes into the existing Date, so the object this method returned and every
                // other reference to the field see each new day.
                selectedRecordDateTime.setTime(c.getTimeInMillis());
                String dateTimeString = AlroRexConfiguration.dateDF.format(selectedRecordDateTime);
                if (dateTimeDisplayButton != null) {
                    dateTimeDisplayButton.setText(dateTimeString);
                }
                // Moves the calendar to the stored value, keeping the highlighted day in step with
                // the field.
                recordDatePicker.getCalendarView().setDate(selectedRecordDateTime.getTime());
            }
        });
        Button closeButton = (Button) recordDateDialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(recordDateDialog != null){
                    recordDateDialog.dismiss();
                }
            }
        });
        // Returns the same object the listener later changes in place.
        return this.selectedRecordDateTime;
    }

    /**
     * Shows one dialog with both a time picker and a calendar, titled by timeTitle and dateTitle.
     * Both listeners write through a single Calendar, so a time change keeps the chosen day and a
     * day change keeps the chosen time; for example, 14:30 on the 3rd followed by a tap on the 5th
     * gives 14:30 on the 5th.
     */
    public Date generateDateTimePickerDialog(String timeTitle, String dateTitle){
        LayoutInflater dialogInflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = dialogInflater.inflate(R.layout.gg_dialog_datetime_selection_layout,null);

        AlertDialog.Builder recordDateDialogBuilder = new AlertDialog.Builder(activity);

        recordDateDialogBuilder.setView(layout);

        final AlertDialog recordDateDialog = recordDateDialogBuilder.create();
        recordDateDialog.show();
        // Shared working copy of the selection; it is final so the anonymous listeners can capture
        // it.
        final Calendar currentCalendarTime = Calendar.getInstance();
        currentCalendarTime.setTime(this.selectedRecordDateTime);

        TextView timeTitleTextView = (TextView)recordDateDialog.findViewById(R.id.timeSelectionTextView);
        TextView dateTitleTextView = (TextView)recordDateDialog.findViewById(R.id.dateSelectionTextView);
        timeTitleTextView.setText(timeTitle);
        dateTitleTextView.setText(dateTitle);

        TimePicker bgTimePicker = (TimePicker)recordDateDialog.findViewById(R.id.timePicker);
        // These are set before the listener is attached, so the starting values don't pass through
        // it.
        bgTimePicker.setCurrentHour(currentCalendarTime.get(Calendar.HOUR_OF_DAY));
        bgTimePicker.setCurrentMinute(currentCalendarTime.get(Calendar.MINUTE));
        bgTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                currentCalendarTime.set(currentCalendarTime.get(Calendar.YEAR), currentCalendarTime.get(Calendar.MONTH),
                        currentCalendarTime.get(Calendar.DATE), hourOfDay, minute);
                // Replaces the field with a new Date; the display view changes only on day
                // changes, not on time changes.
                selectedRecordDateTime = currentCalendarTime.getTime();
            }
        });

        final DatePicker recordDatePicker = (DatePicker)recordDateDialog.findViewById(R.id.datePicker);
        recordDatePicker.getCalendarView().setDate(currentCalendarTime.getTime().getTime());
        recordDatePicker.getCalendarView().setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                currentCalendarTime.set(year, month, dayOfMonth, currentCalendarTime.get(Calendar.HOUR_OF_DAY),
                        currentCalendarTime.get(Calendar.MINUTE));
                // Shows only the date part, even though the stored value includes the time.
                String dateTimeString = AlroRexConfiguration.dateDF.format(currentCalendarTime.getTime());
                if(dateTimeDisplayButton != null){
                    dateTimeDisplayButton.setText(dateTimeString);
                }
                selectedRecordDateTime = currentCalendarTime.getTime();
            }
        });

        Button closeButton = (Button)recordDateDialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(recordDateDialog != null){
                    recordDateDialog.dismiss();
                }
            }
        });
        return this.selectedRecordDateTime;
    }

    /**
     * Warns that an exercise entry of the given minutes is unusually large and asks whether to
     * save anyway. If both flags are true, the vigorous texts win because they are assigned last.
     * Yes dismisses, saves and exits the input screen; No only dismisses.
     */
    public void exerciseAlertDialog(String buttonPrefix, boolean moderAlert, boolean vigorousAlert, int minutes) {
        String title = null;
        String content = null;
        if (moderAlert) {
            title = activity.getString(R.string.moderateAbnormalValueLargeWarningTitle);
            content = activity.getString(R.string.moderateAbnormalValueLargeWarningContent);
        }
        if (vigorousAlert) {
            title = activity.getString(R.string.vigorousAbnormalValueLargeWarningTitle);
            content = activity.getString(R.string.vigorousAbnormalValueLargeWarningContent);
        }
        // Puts the minute count wherever the text has ??; with minutes 150, each ?? becomes 150.
        content = content.replace("??", minutes + "");

        // Requires the screen given to the constructor to be the manual exercise input activity;
        // any other activity throws ClassCastException here.
        final AlroRexExerciseManualInputActivity exerciseActivity = (AlroRexExerciseManualInputActivity)activity;

        AlertDialog.Builder b = AlroRexGeneralDialog.create(activity, activity.getLayoutInflater(), title, content);
        b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (exerciseAlertDialog != null) {
                    exerciseAlertDialog.dismiss();
                }
                    exerciseActivity.save();
                    exerciseActivity.exit();
            }
        });
        b.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (exerciseAlertDialog != null) {
                    exerciseAlertDialog.dismiss();
                }
            }
        });
        // Stored in the field before show, so the button handlers, which read the field, dismiss
        // this dialog.
        exerciseAlertDialog = b.create();

        exerciseAlertDialog.show();

        // getButton returns null until the dialog is shown, so the text colors can only be set
        // after show.
        Button positiveButton = exerciseAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(activity.getResources().getColor(R.color.buttontextcolor));
        Button negativeButton = exerciseAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(activity.getResources().getColor(R.color.buttontextcolor));
    }

}
