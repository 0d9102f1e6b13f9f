package app.AlroRex.UploadingManager;

import android.content.Context;

import app.AlroRex.LocalDataDAO.AlroRexXMLManager.AccountXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.LocalDataDAO.Entities.AccountEntity;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;

import java.util.Date;

/** Accounts on the backend stand-in, made through the app's own account and profile exchanges. */
final class ServerAccounts {
    private ServerAccounts() {
    }

    /** The LoginInfo body as the login screen has AccountXMLManager write it. */
    static String loginInfo(Context context, int loginType, String email, String password) throws Exception {
        AccountEntity account = new AccountEntity(context);
        account.loginType = loginType;
        account.Email = email;
        account.password = password;
        AccountXMLManager accountXMLManager = new AccountXMLManager();
        accountXMLManager.updateAccountXMLFile(account);
        accountXMLManager.obtainRootElement();
        return accountXMLManager.rootToString();
    }

    /** A reply written to gg_profile.xml and read back, as AccountAuthenticationAsyncTask.updateUserInfo does. */
    static ProfileEntity profileOf(String reply) throws Exception {
        ProfileXMLManager profileXMLManager = new ProfileXMLManager();
        profileXMLManager.writeContentStringToXMLFile(reply);
        return profileXMLManager.generateProfileFromXMLFile();
    }

    /** gg_profile.xml of that profile, the body of regaction. */
    static String profileBody(ProfileEntity profile) throws Exception {
        ProfileXMLManager profileXMLManager = new ProfileXMLManager();
        profileXMLManager.updateProfileXMLFile(profile);
        profileXMLManager.obtainRootElement();
        return profileXMLManager.rootToString();
    }

    /** A new account with a registered profile; its user ID. */
    static String registeredUser(Context context, String email) throws Exception {
        AlroRexServerCommunication communication = new AlroRexServerCommunication(context);
        ProfileEntity profile = profileOf(communication.communicationRequestPost("verifyaction", "LoginInfo",
                loginInfo(context, 0, email, "pw")));
        profile.registrationDate = new Date();
        String reply = communication.communicationRequestPost("regaction", "Profile", profileBody(profile));
        if (!reply.equals("Initial Registration Success")) {
            throw new IllegalStateException("regaction: " + reply);
        }
        return profile.userID;
    }
}
