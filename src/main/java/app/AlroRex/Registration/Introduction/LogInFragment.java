/*
 * Shows the introduction's start page, whose login button opens AlroRexLoginActivity and closes
 * the hosting activity. The argument bundle it is given is not read.
 */
package app.AlroRex.Registration.Introduction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.AlroRex.Login.AlroRexLoginActivity;

import com.AlroRex.GlucoGuideplus.R;

public class LogInFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup registrationView= (ViewGroup) inflater.inflate(R.layout.gg_introduction_start, container, false);

        final View loginButton = registrationView.findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AlroRexLoginActivity.class);
                getActivity().startActivity(i);
                // overridePendingTransition applies to the startActivity call just made, so it
                // must follow it directly.
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Finishing the host means back from the login screen does not return to the
                // introduction.
                getActivity().finish();
            }
        });

        return registrationView;
    }
}
