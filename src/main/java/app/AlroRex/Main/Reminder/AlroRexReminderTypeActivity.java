/*
 * Lists the reminder types and opens the add screen for the chosen one, or returns to the main
 * activity. The row position picks the next activity, and the ParentActivityType extra this
 * activity received is forwarded to it. The back key and the home button both go through exit,
 * which starts AlroRexMainActivity on a fixed tab and finishes this activity. The options menu
 * also opens a help tip dialog filled from the reminderTip string array.
 */
package app.AlroRex.Main.Reminder;

import android.app.FragmentTransaction;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Main.AlroRexHelpTipDialogFragment;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Medication.AlroRexMedicineSelectionActivity;

import com.AlroRex.GlucoGuideplus.R;

public class AlroRexReminderTypeActivity extends ListActivity implements
        AlroRexHelpTipDialogFragment.OnHelpTipDialogInteractionListener {
    /**
     * Sent as the LastSelected extra when returning to AlroRexMainActivity; it is never
     * changed.
     */
    private int parentMainActivityTabIndex = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.gg_reminder_type_layout);

        // Initialize the list view
        setListAdapter(new AlroRexReminderTypesListAdapter(this));

        // Bind event listeners
        final String parentActivityType = getIntent().getStringExtra("ParentActivityType");
        // Positions must match the row order of AlroRexReminderTypesListAdapter: 0 Medication,
        // 1 Blood Glucose, 2 Exercise, 3 Diet. Any other position leaves intent null and nothing
        // happens.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                switch (position) {
                    // Medication
                    case 0:
                        intent = new Intent(AlroRexReminderTypeActivity.this,
                                AlroRexMedicineSelectionActivity.class);
                        // Medication goes through medicine selection first, and the ParentActivity
                        // extra "Reminder" marks where the request came from.
                        intent.putExtra("ParentActivity", "Reminder");
                        break;

                    // Diet
                    case 3:
                        intent = new Intent(AlroRexReminderTypeActivity.this,
                                AlroRexDietReminderAddActivity.class);
                        break;

                    // Exercise
                    case 2:
                        intent = new Intent(AlroRexReminderTypeActivity.this,
                                AlroRexExerciseReminderAddActivity.class);
                        break;

                    // Blood Glucose
                    case 1:
                        intent = new Intent(AlroRexReminderTypeActivity.this,
                                AlroRexBloodGlucoseReminderAddActivity.class);
                        break;
                }
                if (intent != null) {
                    // Forwarded as received; it is null if the starting intent did not carry it.
                    intent.putExtra("ParentActivityType", parentActivityType);
                    startActivity(intent);
                    // This activity finishes once the next one is started, so it leaves the back
                    // stack.
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not simply finish here; it goes through exit, which starts the main activity
        // explicitly.
        exit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gluco_guide_reminder_type, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here report true; anything else returns whatever the superclass returns.
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                exit();
                break;

            case R.id.action_tip:
                // Use the AlroRexHelpTipDialogFragment to display the help
                showHelpTipDialogFragment();
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    public void exit() {
        // Start the main Activity
        Intent intent = new Intent(AlroRexReminderTypeActivity.this, AlroRexMainActivity.class);
        intent.putExtra("LastSelected", parentMainActivityTabIndex);
        startActivity(intent);
        // The leave animation is applied after the main activity is started and before this one
        // finishes.
        AlroRexConfiguration.activityAnimationLeave(AlroRexReminderTypeActivity.this);
        finish();
    }

    // This method will display the Help Content Fragment
    public void showHelpTipDialogFragment() {
        // Call the help tip dialog fragment to display the contents
        android.app.FragmentTransaction ft =
                getFragmentManager().beginTransaction();
        // Adding the transaction to the back stack lets the back key pop the help dialog.
        ft.addToBackStack(null);
        String tag = "TAG";
        String[] helpContent;

        // Get appropriate help tip contents
        helpContent = getResources().getStringArray(R.array.reminderTip);

        // Pass the content to the Fragment Dialog
        AlroRexHelpTipDialogFragment newFragment =
                AlroRexHelpTipDialogFragment.newInstance("", helpContent);

        // Start the help tip dialog
        newFragment.show(ft, tag);
    }

    /**
     * Required by OnHelpTipDialogInteractionListener; any Uri passed in is ignored.
     */
    @Override
    public void OnHelpTipDialogInteractionListener(Uri uri) {
        // Nothing to do for this implementation
    }
}
