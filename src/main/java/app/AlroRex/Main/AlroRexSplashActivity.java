package app.AlroRex.Main;

import Initialization.AlroRexInitializationTask;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.AlroRex.GlucoGuideplus.R;

public class AlroRexSplashActivity extends Activity {
	//Initialization status text view to display current status of initialization
    private TextView loadingStatus;
	//Initialization task handler which handles the backend task of initialization
    private AlroRexInitializationTask initializationTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gg_splash);
        //Obtain current text view for displaying initialization status
        loadingStatus = (TextView)findViewById(R.id.statusText);
        //Initialize the initialization task
        initializationTask = new AlroRexInitializationTask(this, loadingStatus);
        //Start up initialization
        initializationTask.initialization();

    }
}
