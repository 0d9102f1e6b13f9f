/*
 * Screen for editing the profile's access code, which also refreshes the brand data tied to that
 * code. Saving writes the code to the profile XML, rebuilds the brand request from the user ID and
 * the code, and sends it through a BrandLogoRequestAsyncTask that calls back into this activity.
 * Only onBrandLogoReceived resets the stored brand XML and leaves the screen, so after a save the
 * activity stays open until the task reports back. Leaving without saving asks first if the text
 * differs from the stored code.
 */
package app.AlroRex.ProfileSettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.BrandRequestXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.BrandXMLManager;
import app.AlroRex.Main.Branding.BrandLogoRequestAsyncTask;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ProfileAccessCodeSettingActivity extends Activity implements BrandLogoRequestAsyncTask.OnBrandLogoReceivedListener
{

    private ProfileUpdatingManager profileUpdating;
    private EditText accessCodeEditText;
    private ProfileEntity profile;

    /**
     * Comes from the launching intent. It decides whether exit returns to the new-user settings
     * screen or the regular one.
     */
    private boolean isNewUsr = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        profileUpdating = new ProfileUpdatingManager();
        profile = profileUpdating.profile;

        isNewUsr = getIntent().getBooleanExtra("isNewUsr", false);

        setContentView(R.layout.gg_profile_accesscode);
        accessCodeEditText = (EditText)findViewById(R.id.accessCode);
        // The field starts with the stored code, so askToSaveChanges sees no change until the user
        // edits it.
        accessCodeEditText.setText(profile.accessCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Home and back both go through the unsaved-changes check instead of exiting
                // directly.
                askToSaveChanges();
                result = true;
                break;
            case R.id.action_add:
                saveAndExit();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    // add options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed()
    {
        askToSaveChanges();
    }

    public void exit()
    {
        Intent it;
        if (isNewUsr) {
            it = new Intent(this, ProfileSettingNewUsrActivity.class);
        } else {
            it = new Intent(this, ProfileSettingActivity.class);
        }
        startActivity(it);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    public void askToSaveChanges()
    {
        // This is an exact string comparison, so even a trailing space counts as a change and
        // brings up the dialog.
        boolean AccessCodeNotChange = profile.accessCode.equals(accessCodeEditText.getText()
                .toString());
        if (AccessCodeNotChange)
        {
            exit();
        }
        else
        {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.gg_dialog_general, null);

            TextView title = (TextView) dialogView.findViewById(R.id.textViewTitleDialog);
            title.setText(R.string.changeWarningTitle);

            TextView content = (TextView) dialogView.findViewById(R.id.textViewContentDialog);
            content.setText(R.string.changeWarningMsg);

            dlgBuilder.setView(dialogView);

            // Save takes the full save path, so leaving waits for the brand callback. Cancel drops
            // the edit and leaves at once.
            dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            saveAndExit();
                        }
                    });

            dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            exit();
                        }
                    });
            dlgBuilder.show();
        }
    }

    public void saveAndExit()
    {
        String previousAccessCode = profile.accessCode;
        profile.accessCode = accessCodeEditText.getText().toString();
        boolean profileSaved = false;
        try
        {
            // Write failures are printed, and then no brand request is sent with the new code.
            profileUpdating.profileXMLManager.updateProfileXMLFile(profile);
            profileSaved = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
        if (!profileSaved)
        {
            profile.accessCode = previousAccessCode;
            return;
        }

        BrandRequestXMLManager brandRequestXMLManager = new BrandRequestXMLManager(this);
        brandRequestXMLManager.updateBrandRequestXML(profile.userID, profile.accessCode);

        BrandLogoRequestAsyncTask brandLogoRequestAsyncTask = new BrandLogoRequestAsyncTask(this);
        brandLogoRequestAsyncTask.setCallback(this);
        // There is no exit here, because leaving the screen is left to onBrandLogoReceived.
        brandLogoRequestAsyncTask.execute(brandRequestXMLManager.rootToString());
    }

    @Override
    public void onBrandLogoReceived(boolean receivedBrandInfo, String brandString)
    {
        // The brand file is deleted and regenerated in its initial form on every callback. A
        // failed request therefore leaves only the initial brand data.
        BrandXMLManager brandXMLManager = new BrandXMLManager(this);
        brandXMLManager.deleteXMLFile();
        brandXMLManager.generateInitBrandXml();

        if (receivedBrandInfo)
        {
            brandXMLManager.writeContentStringToXMLFile(brandString);
        }
        else if (brandString.length() > 0)
        {
            // the server's reason, e.g. "AccessCode not found"
            Toast.makeText(this, brandString, Toast.LENGTH_LONG).show();
        }
        // Exits whether or not brand info arrived.
        exit();
    }

}
