/*
 * Holds the local profile for the profile setting screens. The profile is read through the same
 * ProfileXMLManager instance that the callers then use to write it back (updateProfileXMLFile) or
 * to serialize it for the upload in ProfileUpdatingAsyncTask, so that setLanguage on that manager
 * knows the loaded profile. When gg_profile.xml cannot be read a default ProfileEntity is used.
 */
package app.AlroRex.ProfileSettings;

import android.util.Log;

import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;

public class ProfileUpdatingManager {

    private static final String TAG = "ProfileUpdatingManager";

    /**
     * The profile read from gg_profile.xml; never null.
     */
    public ProfileEntity profile;

    /**
     * The manager of gg_profile.xml that loaded the profile.
     */
    public ProfileXMLManager profileXMLManager;

    public ProfileUpdatingManager()
    {
        profileXMLManager = new ProfileXMLManager();
        try {
            profile = profileXMLManager.generateProfileFromXMLFile();
        } catch (Exception e) {
            Log.e(TAG, "Can not read the local profile: " + e.toString());
        }
        if(profile == null)
            profile = new ProfileEntity();
    }
}
