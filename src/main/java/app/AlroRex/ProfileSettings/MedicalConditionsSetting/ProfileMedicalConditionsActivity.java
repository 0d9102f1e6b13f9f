/*
 * Edits the profile's ethnicity code and medical-condition selections, which are stored in the
 * profile XML. onCreate loads the profile, checks the radio button for the stored ethnicity, and
 * checks each list row whose index appears in medicationConditions. Radio clicks update race, and
 * list taps toggle a parallel Boolean list. The menu actions save and then offer goal setting if
 * condition index 2 was selected, and otherwise return to the settings screen. The back button
 * goes straight to that check without saving.
 */
package app.AlroRex.ProfileSettings.MedicalConditionsSetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.Main.Goal.AlroRexGoalSettingActivity;
import app.AlroRex.ProfileSettings.ProfileSettingActivity;
import app.AlroRex.ProfileSettings.ProfileSettingNewUsrActivity;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ProfileMedicalConditionsActivity extends Activity {
    /**
     * Codes 0–5 correspond, in order, to the six radio button ids used in checkRaceRadioGroup and
     * onRaceRadioButtonClicked.
     */
    int race = 0;
    ListView medicalConditionListView;
    ProfileXMLManager profileXMLManager;
    ProfileEntity profileEntity;
    RadioGroup raceRadioGroup;
    /**
     * Holds one entry per string in the conditions array, and entry i is true when condition i is
     * selected. save turns it back into a list of indexes.
     */
    private ArrayList<Boolean> selectedIndexes;
    private boolean isNewUsr = false;
    /**
     * Set to true only inside save and never reset to false.
     */
    private boolean isOverWeight = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.gg_profile_medical_condition);
        isNewUsr = this.getIntent().getBooleanExtra("isNewUsr", false);
        profileXMLManager = new ProfileXMLManager();
        try {
            profileEntity = profileXMLManager.generateProfileFromXMLFile();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (profileEntity == null) {
            exit();
            return;
        }
        race = profileEntity.ethnicity;
        raceRadioGroup = (RadioGroup) findViewById(R.id.raceRadioGroup);
        checkRaceRadioGroup();
        final String[] medicalConditions = getResources().getStringArray(R.array.medicationConditions);
        // For example, five conditions start as [F,F,F,F,F], and stored indexes [0,2] turn that
        // into [T,F,T,F,F].
        selectedIndexes = new ArrayList<Boolean>(Collections.nCopies(medicalConditions.length, false));
        if (profileEntity.medicationConditions.size() > 0) {
            for (int selectedCondition : profileEntity.medicationConditions) {
                // Stored indexes past the end of the array are skipped. Because save rebuilds the
                // list from selectedIndexes, such indexes are dropped from the profile on the next
                // save.
                if (selectedCondition <= medicalConditions.length - 1)
                    selectedIndexes.set(selectedCondition, true);
            }
        }
        medicalConditionListView = (ListView) findViewById(R.id.medicationConditionListView);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_list_item_multiple_choice, medicalConditions);
        medicalConditionListView.setAdapter(adapter);
        medicalConditionListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Restores the list's checked rows so that they match selectedIndexes.
        for (int i = 0, size = selectedIndexes.size(); i < size; i++) {
            if (selectedIndexes.get(i)) {
                medicalConditionListView.setItemChecked(i, true);
            }
        }

        medicalConditionListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // This toggles instead of reading the row's checked state, so it stays in
                        // step with the ListView only because both start from the same values and
                        // both flip on every tap.
                        selectedIndexes.set(position, !selectedIndexes.get(position));
                    }

                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile_medical_condition, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // save must run first because it is where isOverWeight gets set before
                // askToSetWeightGoals reads it.
                save();
                askToSetWeightGoals();
                result = true;
                break;
            case R.id.action_add:
                save();
                askToSetWeightGoals();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void exit()
    {
        Intent intent;
        Class<?> parentActivity;
        if(isNewUsr)
        {
            parentActivity = ProfileSettingNewUsrActivity.class;
        }else {
            parentActivity = ProfileSettingActivity.class;
        }
        intent = new Intent(this, parentActivity);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Passes isFromMedicalCondition and the isNewUsr flag on to the goal screen and finishes this
     * one.
     */
    public void toGoalSetting() {
        Intent intent;
        Class<?> parentActivity;
        parentActivity = AlroRexGoalSettingActivity.class;
        intent = new Intent(this, parentActivity);
        intent.putExtra("isFromMedicalCondition", true);
        intent.putExtra("isNewUsr", isNewUsr);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Changes only the in-memory race value; nothing is written to the profile until save runs.
     */
    public void onRaceRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.medicalWhiteButton:
                if (checked)
                    race = 0;
                break;
            case R.id.medicalBlackButton:
                if (checked)
                    race = 1;
                break;
            case R.id.medicalAsianButton:
                if (checked)
                    race = 2;
                break;
            case R.id.medicalAboriginalButton:
                if (checked)
                    race = 3;
                break;
            case R.id.medicalHispanicButton:
                if (checked)
                    race = 4;
                break;
            case R.id.medicalOtherButton:
                if (checked)
                    race = 5;
                break;
        }
    }

    /**
     * Replaces the stored condition list completely, writing the selected indexes in ascending
     * order.
     */
    public void save() {
        profileEntity.ethnicity = race;
        profileEntity.medicationConditions = new ArrayList<Integer>();
        for (int i = 0; i < selectedIndexes.size(); i++) {
            if (selectedIndexes.get(i)) {
                profileEntity.medicationConditions.add(i);
                // Selecting index 2 triggers the goal prompt. For example, selecting rows 1 and 2
                // stores [1,2] and sets isOverWeight.
                if (i == 2) {
                    isOverWeight = true;
                }
            }
        }
        // Write failures are only printed, and navigation continues afterwards.
        try {
            profileXMLManager.updateProfileXMLFile(profileEntity);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    public void checkRaceRadioGroup() {
        // A stored code outside 0–5 checks no button, so the group keeps its layout state while
        // race keeps that code until a button is clicked.
        switch (race) {
            case 0:
                raceRadioGroup.check(R.id.medicalWhiteButton);
                break;
            case 1:
                raceRadioGroup.check(R.id.medicalBlackButton);
                break;
            case 2:
                raceRadioGroup.check(R.id.medicalAsianButton);
                break;
            case 3:
                raceRadioGroup.check(R.id.medicalAboriginalButton);
                break;
            case 4:
                raceRadioGroup.check(R.id.medicalHispanicButton);
                break;
            case 5:
                raceRadioGroup.check(R.id.medicalOtherButton);
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back does not save. Unless a save has already happened, isOverWeight is still false and
        // the screen simply exits.
        askToSetWeightGoals();
        return;
    }

    public void askToSetWeightGoals() {
        if(!isOverWeight)
        {
            exit();
            return;
        }
        // Confirm opens goal setting, while Cancel returns to the settings screen. The profile has
        // already been saved by the menu action in either case.
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.gg_dialog_general, null);
        TextView textViewTitleTextView = (TextView) view.findViewById(R.id.textViewTitleDialog);
        textViewTitleTextView.setText(R.string.weightGoalSettingTitle);
        TextView textViewContentTextView = (TextView) view.findViewById(R.id.textViewContentDialog);
        textViewContentTextView.setText(R.string.weightGoalSetting);
        dlgBuilder.setView(view);

        dlgBuilder.setPositiveButton(R.string.changeWarningMsgConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                toGoalSetting();
            }
        });
        dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                exit();
            }
        });
        dlgBuilder.show();
    }
}
