/*
 * Shows a reminder's text in an alert dialog hosted by a bare activity and turns the user's pick
 * from a list of actions into a follow-up screen. onCreate reads the reminder text from the
 * launching intent's extras, inflates the dialog layout, fills the subtitle and action list, then
 * builds and shows the dialog. The list's click listener matches the picked label and launches
 * either the medicine record screen or NotificationReceiverHandler with a do_action extra naming
 * the action. In every case, including an unmatched label, it then dismisses the dialog and
 * finishes the activity.
 */
package app.AlroRex.Main.Reminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.AlroRex.Medication.AlroRexMedicineRecordActivity;
import app.AlroRex.Util.NotificationReceiverHandler;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.List;

public class ReminderDialog extends Activity {
    private static final String TAG = "ReminderDialog";
    private View mDialogView = null;
    /**
     * Filled from the AlarmType extra in onCreate; it stays empty when the launching intent
     * carries no extras.
     */
    private String alarmType = "";
    /**
     * Shown as the dialog subtitle; when the intent has no extras it stays empty, so the subtitle
     * is blank.
     */
    private String alarmContent = "";
    private AlertDialog mAlertDialog;
    private AlertDialog.Builder mAlertDlgBuilder;
    private ListView mChoiceList;
    private TextView mSubTitle;

    /**
     * Kept in a field so onCreate can attach it to the list, and it reaches the dialog through the
     * mAlertDialog field.
     */
    OnItemClickListener mListClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> Av, View v, int index, long id) {
            Intent intent;
            String strSelListItem = (String) Av.getItemAtPosition(index);
            // A string switch compares with equals, so the tapped row's text must match one of
            // these literals exactly, case included. Rows come from the labels built in onCreate,
            // and any text that matches no literal falls to default.
            switch (strSelListItem) {
                case "MODIFY":
                    // Action for Modify the Reminder information
                    intent = new Intent(ReminderDialog.this,
                            AlroRexMedicineRecordActivity.class);
                    // The record screen is started first; dismissing the dialog and then finishing
                    // tears down this host activity as well.
                    startActivity(intent);
                    mAlertDialog.dismiss();
                    finish();
                    break;
                case "TAKE IT!":
                    // Action for Take It selection
                    intent = new Intent(ReminderDialog.this,
                            NotificationReceiverHandler.class);
                    // The four branches that start NotificationReceiverHandler differ only in the
                    // do_action value passed: log here, then will_do, skip and snooze.
                    intent.putExtra("do_action", "log");
                    startActivity(intent);
                    mAlertDialog.dismiss();
                    finish();
                    break;
                case "WILL DO":
                    // Action for Will Do selection
                    intent = new Intent(ReminderDialog.this,
                            NotificationReceiverHandler.class);
                    intent.putExtra("do_action", "will_do");
                    startActivity(intent);
                    mAlertDialog.dismiss();
                    finish();
                    break;
                case "SKIP":
                    // Action for Skip selection
                    intent = new Intent(ReminderDialog.this,
                            NotificationReceiverHandler.class);
                    intent.putExtra("do_action", "skip");
                    startActivity(intent);
                    mAlertDialog.dismiss();
                    finish();
                    break;
                case "SNOOZE":
                    // Action for Snooze the Reminder
                    intent = new Intent(ReminderDialog.this,
                            NotificationReceiverHandler.class);
                    intent.putExtra("do_action", "snooze");
                    startActivity(intent);
                    mAlertDialog.dismiss();
                    finish();
                    break;
                default:
                    // An unmatched label only logs, but the dialog and activity still close.
                    Log.e(TAG, "Unknown choice");
                    mAlertDialog.dismiss();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the intent has no extras, hence the guard. The two-argument
        // getString also falls back to an empty string when a key is missing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            alarmType = extras.getString("AlarmType", "");
            alarmContent = extras.getString("AlarmContent", "");
        }

        LayoutInflater inflater = getLayoutInflater();
        mAlertDlgBuilder = new AlertDialog.Builder(this);
        // Inflated with a null parent because the dialog, not a view group of this activity, hosts
        // it through setView.
        mDialogView = inflater.inflate(R.layout.gg_dialog_reminder, null);

        mSubTitle = (TextView)mDialogView.findViewById(R.id.notif_subtitle);
        mSubTitle.setText(alarmContent);

        mChoiceList = (ListView) mDialogView.findViewById(R.id.reminderActionList);
        // Five labels in this order: snooze, skip, take, modify, exercise take. Each row's text is
        // what the click listener switches on.
        List<String> actionLabels = new ArrayList<String>();
        actionLabels.add(getString(R.string.reminder_snooze_button));
        actionLabels.add(getString(R.string.reminder_skip_button));
        actionLabels.add(getString(R.string.reminder_take_button));
        actionLabels.add(getString(R.string.reminder_modify_button));
        actionLabels.add(getString(R.string.reminder_exercise_take_button));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                R.layout.reminder_listitem, actionLabels);
        mChoiceList.setAdapter(arrayAdapter);
        mChoiceList.setOnItemClickListener(mListClickListener);

        mAlertDlgBuilder.setCancelable(true);
        mAlertDlgBuilder.setInverseBackgroundForced(true);
        mAlertDlgBuilder.setView(mDialogView);
        // setView must come before create, because the dialog is built from the builder's settings
        // at that point. The result is kept in a field so the click listener can dismiss it.
        mAlertDialog = mAlertDlgBuilder.create();
        mAlertDialog.show();
    }
}
