package app.AlroRex.LocalDataDAO.Entities;

import android.content.Context;

import app.AlroRex.Configuration.AlroRexConfiguration;

/**
 * The Entity class of the account, it can be used to show or change the account information in the
 * local storage
 */
public class AccountEntity {
//Log In
public int loginType;

public String Email;
public String password;

public String registrationID;

public String userID;
public int deviceType;
public int appID;
public int language;


/**
 * Instantiates a new AccountEntity
 *
 * @param context   the context of the application
 */
public AccountEntity(Context context){
    Email = "";
    password = "";
    registrationID = "";
    userID = "0";
    loginType = 0;
    deviceType = 0;
    appID = AlroRexConfiguration.getAppID(context);
    language = AlroRexConfiguration.getLanguage(context);
}

/* (non-Javadoc)
 * @see java.lang.Object#toString()
 */
public String toString(){
    return "AccountEntity{" +
            "loginType=" + loginType +
            ", Email='" + Email + '\'' +
            ", password='" + password + '\'' +
            ", registrationID='" + registrationID + '\'' +
            ", userID='" + userID + '\'' +
            ", deviceType=" + deviceType +
            ", appID=" + appID +
            ", language=" + language +
            '}';
}

}
