/*
 * Shows the current profile's reminders in a list and sends the user to the screens that add, edit
 * or delete them. onCreateView binds the add button and the list listeners, then fills the list
 * through updateReminderListView, which reads every reminder row with obtainReminderList, sorts it
 * and installs a new ReminderListAdapter. A tap opens the editor for that reminder's type in
 * update mode. A long press asks for confirmation, then deletes the row, cancels its alarm, sets
 * the next alarm again and reloads the list. Every move to another screen finishes the host
 * activity and passes on which kind of activity hosted this fragment.
 */
package app.AlroRex.Main.Reminder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ReminderEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;

public class AlroRexReminderFragment extends Fragment {
    private static final String TAG = "GGRF";
    /**
     * Both dbManager and preference are recreated on every database access, in loading and in
     * deleting, and the database is closed again before that access returns; nothing stays open
     * between calls.
     */
    private AlroRexDBManager dbManager;
    private AlroRexPreference preference;
    private ReminderListAdapter reminderListAdapter;

    // ListView to show all recorded reminders
    private ListView remindersListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Remember to inflate correct fragment layout!!!
        View rootView = inflater.inflate(R.layout.fragment_gluco_guide_reminder,
                container, false);

        // Bind event listeners to the add reminder button
        LinearLayout addReminder = (LinearLayout) rootView.findViewById(R.id.reminderAddButton);
        addReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start AlroRexReminderTypeActivity
                Intent intent = new Intent(getActivity(), AlroRexReminderTypeActivity.class);
                // Any host other than AlroRexMainActivity is labelled RegistrationActivity;
                // AlroRexReminderTypeActivity reads this extra and forwards it to the add
                // screen it opens.
                String parentActivityType;
                if (getActivity() instanceof AlroRexMainActivity)
                    parentActivityType = "AlroRexMainActivity";
                else
                    parentActivityType = "RegistrationActivity";
                intent.putExtra("ParentActivityType", parentActivityType);

                getActivity().startActivity(intent);
                // The host is finished after the next activity is started, so the reminder list is
                // not left underneath it.
                getActivity().finish();
                // Called after startActivity and finish so the fade replaces the default
                // transition.
                getActivity().overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });

        // Obtain list views
        remindersListView = (ListView) rootView.findViewById(R.id.remindersListView);
        // The list is filled before the click listeners are attached; both listeners look up items
        // by position in whatever adapter is installed at the time.
        updateReminderListView();

        remindersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the current adapter rather than from a captured list, so
                // it matches the list most recently installed by updateReminderListView.
                ReminderEntity selectedReminderRecord =
                        (ReminderEntity) remindersListView.getAdapter().getItem(position);
                if (selectedReminderRecord != null) {
                    // A reminderType that toReminderRecordActivityUpdate does not know opens
                    // nothing.
                    toReminderRecordActivityUpdate(selectedReminderRecord.reminderID, selectedReminderRecord.reminderType);
                }
            }
        });

        remindersListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Declared final so the Yes callback can still reach the record after this handler
                // has returned.
                final ReminderEntity selectedReminderRecord =
                        (ReminderEntity) remindersListView.getAdapter().getItem(position);
                if (selectedReminderRecord != null) {
                    AlertDialog.Builder DialogDeleteReminderConfirm =
                            new AlertDialog.Builder(getActivity());
                    DialogDeleteReminderConfirm.setTitle(R.string.deleteReminderTitle);
                    DialogDeleteReminderConfirm.setMessage(R.string.deleteConfirmBody);
                    DialogDeleteReminderConfirm.setCancelable(true);

                    DialogDeleteReminderConfirm.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    preference = new AlroRexPreference(getActivity());
                                    dbManager = new AlroRexDBManager(getActivity());
                                    // The database is opened for the active profile only for this
                                    // delete and is closed straight afterwards.
                                    dbManager.open(preference.getProfileID());
                                    dbManager.deleteReminderRecordByID(selectedReminderRecord.reminderID);
                                    dbManager.close();

                                    // Delete alarm as well
                                    ReminderAlarmManagement am = new ReminderAlarmManagement(getActivity());
                                    // The alarm is cancelled by reminderAlarmID, which is stored
                                    // apart from the row's reminderID.
                                    am.cancelAlarmByAlarmID(selectedReminderRecord.reminderAlarmID);
                                    // The next alarm is set again only after the row has been
                                    // removed from the database and its own alarm cancelled.
                                    am.setNextReminderAlarm();
                                    // Reloads from the database so the deleted reminder disappears
                                    // from the list.
                                    updateReminderListView();
                                }
                            });
                    DialogDeleteReminderConfirm.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Pressing No is to dismiss the dialog
                                    dialog.cancel();
                                }
                            });

                    DialogDeleteReminderConfirm.show();
                }
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire and open the editor.
                return true;
            }
        });

        return rootView;
    }

    /**
     * Builds one ReminderEntity per reminder row of the active profile. The loop reads from the
     * cursor's current position without moving to the first row, so getAllReminderRecords must
     * return a cursor already on its first row. The list comes back in database order, and sorting
     * is left to the caller.
     */
    private ArrayList<ReminderEntity> obtainReminderList() {
        // *** Read preference configuration data ***
        preference = new AlroRexPreference(getActivity());

        // Open the database
        dbManager = new AlroRexDBManager(getActivity());
        dbManager.open(preference.getProfileID());

        // Obtain all records
        ArrayList<ReminderEntity> reminderEntities = new ArrayList<>();
        Cursor csrReminderRecords = dbManager.getAllReminderRecords();
        // isAfterLast is true for a cursor with no rows, so an empty table yields an empty list.
        while (!csrReminderRecords.isAfterLast()) {
            ReminderEntity reminderEntity = new ReminderEntity();

            // Obtain values from database and convert formats if necessary
            reminderEntity.reminderID =
                    csrReminderRecords.getInt
                            (csrReminderRecords.getColumnIndexOrThrow("_id"));
            reminderEntity.reminderAlarmID = csrReminderRecords.getInt
                    (csrReminderRecords.getColumnIndexOrThrow("reminderAlarmID"));
            reminderEntity.reminderContent = csrReminderRecords.getString
                    (csrReminderRecords.getColumnIndexOrThrow("reminderContent"));
            reminderEntity.reminderType = csrReminderRecords.getString
                    (csrReminderRecords.getColumnIndexOrThrow("reminderType"));
            reminderEntity.reminderEntityID = csrReminderRecords.getInt
                    (csrReminderRecords.getColumnIndexOrThrow("reminderEntityID"));
            String uriString = csrReminderRecords.getString
                    (csrReminderRecords.getColumnIndexOrThrow("reminderAlarmSound"));
            // The stored text "Silent" means no sound and gives a null alarmSound; any other text
            // is parsed as a Uri.
            reminderEntity.alarmSound = (uriString.compareTo("Silent") != 0) ?
                    Uri.parse(uriString) : null;
            reminderEntity.alarmTimeout = csrReminderRecords.getInt
                    (csrReminderRecords.getColumnIndexOrThrow("reminderAlarmTimeout"));
            // Only a stored 1 counts as vibrate; 0, 2 or any other value gives false.
            reminderEntity.vibrate = (1 == csrReminderRecords.getInt
                    (csrReminderRecords.getColumnIndexOrThrow("reminderVibrate")));
            // The stored integer is used as an ordinal of RepeatType; a value outside the enum's
            // range throws ArrayIndexOutOfBoundsException and stops the whole load.
            reminderEntity.repeatType = ReminderEntity.RepeatType.values()
                    [csrReminderRecords.getInt
                    (csrReminderRecords.getColumnIndexOrThrow("reminderRepeatType"))];
            reminderEntity.UUID = csrReminderRecords.getString
                    (csrReminderRecords.getColumnIndexOrThrow("uuid"));

            try {
                reminderEntity.reminderCalendar = AlroRexConfiguration.parseUTCStringWithoutTimeZone
                        (csrReminderRecords.getString
                                (csrReminderRecords.getColumnIndexOrThrow("reminderDateTime")));
            } catch (ParseException pe) {
                // An unparseable date leaves reminderCalendar null, but the reminder is still
                // added to the list.
                reminderEntity.reminderCalendar = null;
                pe.printStackTrace();
            }
            reminderEntity.repeatType = ReminderEntity.RepeatType.values()
                    [csrReminderRecords.getInt
                    (csrReminderRecords.getColumnIndexOrThrow("reminderRepeatType"))];

            // Obtain sub content
            switch (reminderEntity.reminderType) {
                case "Blood Glucose":
                    break;
                // Only medication reminders get sub content, built from the linked medication row;
                // for example dose "5" and units "mg" give "5 mg".
                case "Medication":
                    // reminderEntityID is the key that links this reminder to its medication row.
                    long medicationReminderID = csrReminderRecords.getInt
                            (csrReminderRecords.getColumnIndexOrThrow("reminderEntityID"));
                    Cursor csrMedicationReminderRecords =
                            dbManager.getReminderMedicationRecordByID(medicationReminderID);

                    // If records available, fill the data into the record
                    if (csrMedicationReminderRecords != null) {
                        // Sub content is set only when exactly one medication row matches; with
                        // zero or several rows it stays unset.
                        if (csrMedicationReminderRecords.getCount() == 1) {
                            // Retrieve data from database
                            String dose = csrMedicationReminderRecords.getString
                                    (csrMedicationReminderRecords.getColumnIndexOrThrow("reminderMedicationDose"));
                            String doseUnits = csrMedicationReminderRecords.getString
                                    (csrMedicationReminderRecords.getColumnIndexOrThrow("reminderMedicationDoseUnits"));
                            reminderEntity.reminderSubContent = dose + " " + doseUnits;
                        }
                        csrMedicationReminderRecords.close();
                    }
                    break;
                case "Diet":
                    break;
                case "Exercise":
                    break;
            }

            // Insert into list
            reminderEntities.add(reminderEntity);

            // Move to next record
            csrReminderRecords.moveToNext();
        }
        if (csrReminderRecords != null)
            csrReminderRecords.close();

        // Close the database
        dbManager.close();

        return reminderEntities;
    }

    /**
     * Picks the editor activity from the type string, for example "Diet" opens
     * AlroRexDietReminderAddActivity, and marks it as an update of reminderID through the
     * UpdatingReminder and UpdatingReminderID extras. An unknown type leaves intent null, and
     * nothing is started or finished.
     */
    public void toReminderRecordActivityUpdate(int reminderID, String reminderType) {
        Intent intent = null;
        switch (reminderType) {
            case "Blood Glucose":
                intent = new Intent(getActivity(),
                        AlroRexBloodGlucoseReminderAddActivity.class);
                break;
            case "Medication":
                intent = new Intent(getActivity(), AlroRexMedicineReminderAddActivity.class);
                break;
            case "Diet":
                intent = new Intent(getActivity(), AlroRexDietReminderAddActivity.class);
                break;
            case "Exercise":
                intent = new Intent(getActivity(),
                        app.AlroRex.Main.Reminder.AlroRexExerciseReminderAddActivity.class);
                break;
        }
        if (intent != null) {
            // Set extras
            intent.putExtra("UpdatingReminder", true);
            intent.putExtra("UpdatingReminderID", reminderID);

            // Start the new activity
            String parentActivityType;
            if (getActivity() instanceof AlroRexMainActivity)
                parentActivityType = "AlroRexMainActivity";
            else
                parentActivityType = "RegistrationActivity";
            intent.putExtra("ParentActivityType", parentActivityType);

            getActivity().startActivity(intent);
            getActivity().finish();
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Needs remindersListView to be set, so it works only after onCreateView has looked it up.
     * Each call reads the database again and replaces the adapter. The sort uses ReminderEntity's
     * natural ordering.
     */
    public void updateReminderListView() {
        // Load all reminders from the database
        ArrayList<ReminderEntity> reminderEntities = obtainReminderList();

        // Sort the reminder entities
        Collections.sort(reminderEntities);

        // Update the list view
        reminderListAdapter = new ReminderListAdapter(getActivity(),
                reminderEntities);
        remindersListView.setAdapter(reminderListAdapter);
        reminderListAdapter.notifyDataSetChanged();
    }
}
