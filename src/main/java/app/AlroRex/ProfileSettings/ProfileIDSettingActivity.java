/*
 * Lets the user edit the profile's user-specific ID in one text field and write it back to the
 * profile XML file. onCreate loads the profile through a new ProfileUpdatingManager and fills the
 * field with the stored ID. The up button and the back key go through askToSaveChanges, which
 * leaves at once if the text is unchanged and otherwise asks whether to save. The add action saves
 * without asking. Every exit returns to either the new-user or the regular settings screen, chosen
 * by the isNewUsr intent extra.
 */
package app.AlroRex.ProfileSettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ProfileIDSettingActivity extends Activity {

    /**
     * Same object as profileUpdating.profile, so the new ID that saveAndExit assigns here is
     * exactly what updateProfileXMLFile receives.
     */
    private ProfileEntity profile;
    private ProfileUpdatingManager profileUpdating;
    private EditText userIDEditText;

    /**
     * Set from the "isNewUsr" intent extra, which defaults to false when absent. It only decides
     * which settings screen exit opens.
     */
    private boolean isNewUsr = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        profileUpdating = new ProfileUpdatingManager();
        profile = profileUpdating.profile;

        isNewUsr = getIntent().getBooleanExtra("isNewUsr", false);

        setContentView(R.layout.gg_profile_userid);

        userIDEditText = (EditText)findViewById(R.id.userIdEditText);
        // The stored ID placed here is the baseline that askToSaveChanges compares the field
        // against to detect an edit.
        userIDEditText.setText(profile.userSpecificID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Up asks before leaving, action_add saves straight away, and any other item goes to the
        // framework, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                askToSaveChanges();
                break;
            case R.id.action_add:
                saveAndExit();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back is overridden so the default finish never runs directly, and leaving always passes
        // the unsaved-change check.
        askToSaveChanges();
    }

    /**
     * Starts the chosen settings screen with a fade transition, then finishes this activity so it
     * is removed from the back stack.
     */
    public void exit() {
        Class nextActivity;
        if (isNewUsr)
            nextActivity = ProfileSettingNewUsrActivity.class;
        else
            nextActivity = ProfileSettingActivity.class;
        Intent intent = new Intent(this, nextActivity);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Prompt dialog to ask if save input info.
     */
    public void askToSaveChanges() {
        // Plain string equality, so any difference counts as a change. For example, a stored "A12"
        // and a typed "A12 " open the dialog.
        boolean IDNotChange = profile.userSpecificID.equals(userIDEditText.getText().toString());
        if(IDNotChange) {
            exit();
        } else {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.gg_dialog_general, null);
            TextView title = (TextView)view.findViewById(R.id.textViewTitleDialog);
            TextView msg = (TextView)view.findViewById(R.id.textViewContentDialog);
            title.setText(R.string.changeWarningTitle);
            msg.setText(R.string.changeWarningMsg);
            dlgBuilder.setView(view);
            // Save goes through saveAndExit, which keeps this screen open if the write fails.
            // Cancel drops the edit and leaves.
            dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveAndExit();
                }
            });
            dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exit();
                }
            });
            dlgBuilder.show();
        }
    }

    public void saveAndExit() {
        // The new ID is assigned to the shared profile before the write, so after a failed write
        // the in-memory profile already holds it.
        profile.userSpecificID = userIDEditText.getText().toString();
        try {
            profileUpdating.profileXMLManager.updateProfileXMLFile(profile);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "The profile could not be saved.", Toast.LENGTH_LONG).show();
            return;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Toast.makeText(this, "The profile could not be saved.", Toast.LENGTH_LONG).show();
            return;
        } catch (SAXException e) {
            e.printStackTrace();
            Toast.makeText(this, "The profile could not be saved.", Toast.LENGTH_LONG).show();
            return;
        }
        exit();
    }
}
