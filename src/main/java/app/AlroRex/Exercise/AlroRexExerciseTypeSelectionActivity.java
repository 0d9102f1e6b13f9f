/*
 * Lists exercise types and opens the manual input screen for the one tapped. The chosen
 * ExerciseTypeEntity is passed as the "SelectedExercise" intent extra, which
 * AlroRexExerciseManualInputActivity reads in onCreate. Tapping a type, pressing home and
 * pressing back all finish this activity, so it never stays beneath the next screen.
 */
package app.AlroRex.Exercise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ExerciseTypeEntity;

import com.AlroRex.GlucoGuideplus.R;

public class AlroRexExerciseTypeSelectionActivity extends Activity {

    //VIEW DECLRATIONS
    private ListView exerciseTypeListView;
    private ExerciseTypeAdapter exerciseAdapter;
    private ExerciseTypeEntity selectedExerciseType;
    private AlertDialog weeklyMinuteDialog;


    /**
     * On create method used for setting up the list of exercise types.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // Set the views and layout
        setContentView(R.layout.gg_exercise_manualinput_layout);

        //get resource id and initialize excerciseAdapter
        exerciseTypeListView = (ListView) findViewById(R.id.exerciseListView);
        exerciseAdapter = new ExerciseTypeAdapter(this);
        exerciseTypeListView.setAdapter(exerciseAdapter);

        //When an item is selected, the selected exercise type is passed to the next activity
        exerciseTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list position indexes the adapter's exerciseTypes directly, so the list view
                // must show exactly that list in that order.
                selectedExerciseType=exerciseAdapter.exerciseTypes.get(position);
                Intent intent = new Intent(AlroRexExerciseTypeSelectionActivity.this,AlroRexExerciseManualInputActivity.class);
                intent.putExtra("SelectedExercise",selectedExerciseType);
                startActivity(intent);
                // Finished after starting the input screen, whose own exit returns to the main
                // exercise screen rather than here.
                finish();
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);

            }
        });
    }

    /**
     * onCreateOptionsMenu() method using for creating menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu. This adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_exercise_manual_main, menu);
        // Returns true so the inflated menu is displayed.
        return true;
    }

    /**
     * onOptionsItemSelected() method using for selecting menu item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // Home returns to the main exercise screen, the same as back.
            case android.R.id.home:
                exit();
                returnValue=true;
                break;
            default:
                returnValue=super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    public void exit() {
        Intent intent = new Intent(this, AlroRexExerciseMainActivity.class);
        startActivity(intent);
        // The leave animation is applied after the main screen has been started and before this
        // activity finishes.
        AlroRexConfiguration.activityAnimationLeave(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        exit();
    }



}
