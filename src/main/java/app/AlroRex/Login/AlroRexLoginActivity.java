package app.AlroRex.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.AlroRex.LocalDataDAO.Entities.AccountEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.AccountXMLManager;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

/**
 * The sign-in screen, reached from the splash, the introduction and sign-out.
 * It takes the email and password and signs in with AccountAuthenticationAsyncTask (login type 1),
 * which shows the server's answer and opens the main screen on success. "Create account" opens
 * AlroRexRegisterActivity with the email typed so far.
 */
public class AlroRexLoginActivity extends Activity {
    static final int LOGIN_TYPE_REGISTER = 0;
    static final int LOGIN_TYPE_SIGN_IN = 1;

    // The account sent to the server; AccountAuthenticationAsyncTask reads and fills it
    AccountEntity account;
    AccountXMLManager accountXMLManager;

    // The data of the steps of this screen, by step index; step 0 is the account
    private ArrayList<Bundle> savedData = new ArrayList<Bundle>();

    private EditText emailText;
    private EditText passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gg_activity_login);
        setTitle("Sign in");

        account = new AccountEntity(this);
        accountXMLManager = new AccountXMLManager();
        if (savedInstanceState != null && savedInstanceState.getBundle("SavedData") != null) {
            saveData(0, savedInstanceState.getBundle("SavedData"));
        }

        emailText = (EditText) findViewById(R.id.loginEmail);
        passwordText = (EditText) findViewById(R.id.loginPassword);

        Button signInButton = (Button) findViewById(R.id.loginSignInButton);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        Button createAccountButton = (Button) findViewById(R.id.loginCreateAccountButton);
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toRegisterActivity();
            }
        });
    }

    /**
     * Checks the form and runs the sign-in request.
     */
    private void signIn() {
        String email = emailText.getText().toString().trim();
        String password = passwordText.getText().toString();

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailText.setError("Please enter a valid email address");
            emailText.requestFocus();
            return;
        }
        if (password.length() == 0) {
            passwordText.setError("Please enter your password");
            passwordText.requestFocus();
            return;
        }

        account.loginType = LOGIN_TYPE_SIGN_IN;
        account.Email = email;
        account.password = password;

        Bundle accountData = getSavedData();
        accountData.putString("Email", email);
        saveData(0, accountData);

        AccountAuthenticationAsyncTask accountAuthenticationAsyncTask = new AccountAuthenticationAsyncTask(this);
        accountAuthenticationAsyncTask.execute();
    }

    private void toRegisterActivity() {
        Intent intent = new Intent(this, AlroRexRegisterActivity.class);
        intent.putExtra("Email", emailText.getText().toString().trim());
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * @return the data of the account step of this screen
     */
    Bundle getSavedData() {
        if (savedData.isEmpty()) {
            savedData.add(new Bundle());
        }
        return savedData.get(0);
    }

    /**
     * Keeps the data of one step of this screen.
     * @param index the step
     * @param data its data
     */
    void saveData(int index, Bundle data) {
        while (savedData.size() <= index) {
            savedData.add(new Bundle());
        }
        savedData.set(index, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("SavedData", getSavedData());
    }
}
