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
 * The create-account screen, opened from the sign-in screen.
 * It takes the email and the password (typed twice) and creates the account with
 * AccountAuthenticationAsyncTask_Register (login type 0), which shows the server's answer and
 * opens the profile settings of the new user on success. Back returns to the sign-in screen.
 */
public class AlroRexRegisterActivity extends Activity {
    // The account sent to the server; AccountAuthenticationAsyncTask_Register reads and fills it
    AccountEntity account;
    AccountXMLManager accountXMLManager;

    // The data of the steps of this screen, by step index; step 0 is the account
    private ArrayList<Bundle> savedData = new ArrayList<Bundle>();

    private EditText emailText;
    private EditText passwordText;
    private EditText passwordConfirmText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gg_activity_register);
        setTitle("Create account");

        account = new AccountEntity(this);
        accountXMLManager = new AccountXMLManager();
        if (savedInstanceState != null && savedInstanceState.getBundle("SavedData") != null) {
            saveData(0, savedInstanceState.getBundle("SavedData"));
        }

        emailText = (EditText) findViewById(R.id.registerEmail);
        passwordText = (EditText) findViewById(R.id.registerPassword);
        passwordConfirmText = (EditText) findViewById(R.id.registerPasswordConfirm);
        String email = getIntent().getStringExtra("Email");
        if (email != null) {
            emailText.setText(email);
        }

        Button createAccountButton = (Button) findViewById(R.id.registerCreateAccountButton);
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount();
            }
        });
    }

    /**
     * Checks the form and runs the account creation request.
     */
    private void createAccount() {
        String email = emailText.getText().toString().trim();
        String password = passwordText.getText().toString();

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailText.setError("Please enter a valid email address");
            emailText.requestFocus();
            return;
        }
        if (password.length() == 0) {
            passwordText.setError("Please choose a password");
            passwordText.requestFocus();
            return;
        }
        if (!password.equals(passwordConfirmText.getText().toString())) {
            passwordConfirmText.setError("The passwords do not match");
            passwordConfirmText.requestFocus();
            return;
        }

        account.loginType = AlroRexLoginActivity.LOGIN_TYPE_REGISTER;
        account.Email = email;
        account.password = password;

        Bundle accountData = getSavedData();
        accountData.putString("Email", email);
        saveData(0, accountData);

        AccountAuthenticationAsyncTask_Register accountAuthenticationAsyncTask = new AccountAuthenticationAsyncTask_Register(this);
        accountAuthenticationAsyncTask.execute();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, AlroRexLoginActivity.class);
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
