/*
 * Runs the same feature loading and selection list as the non-registration fragment, but as a
 * support fragment inside RegistrationActivitySimple. The done button asks checkSelectedIndexes
 * whether anything is checked. If not, it shows a toast. If so, saveData runs the registration
 * finish step and then starts the new-user request task, with the host activity receiving its
 * callback. Selection changes reach selectedIndexes through the shared list held by the adapter.
 */
package app.AlroRex.FeatureInput;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import app.AlroRex.LocalDataDAO.Entities.AlroRexFeatureEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.FeatureInputsXMLManager;
import app.AlroRex.Registration.NewUserRegistrationRequestAsyncTask;
import app.AlroRex.Registration.RegistrationActivitySimple;
import app.AlroRex.Registration.RegistrationOnFinish;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AlroRexFeatureInputSelectionSupportFragment extends Fragment{

	// Data
	private ArrayList<Boolean> selectedIndexes;
	public ArrayList<AlroRexFeatureEntity> features;
	FeatureInputsXMLManager featureInputsXMLManager;
	
	// UI
	private AbsListView mListView;
	AlroRexInputSelectionListAdapter mainLayoutListAdapter;
	/**
	 * Set in onCreateView by casting the host; a host of any other type makes that cast throw
	 * ClassCastException.
	 */
	private RegistrationActivitySimple registrationActivity;
	private Button registrationFinishButton;
	
	//Data Transfer
	private RegistrationOnFinish registrationOnFinish;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        View view;
		//Initializing views and data from registration activity
		view = inflater.inflate(R.layout.fragment_reg_alrorex_feature_input, container, false);
		// Set the list adapter for the ListView
		// Discover its AbsListView from specified XML layout (simple ListView).
		mListView =  (ListView)view.findViewById(R.id.featureInputSelectionListView);

		registrationActivity = ((RegistrationActivitySimple)getActivity());
		
		// The listener reads selectedIndexes, which is filled only later in onActivityCreated, so
		// the check assumes that step has run before the user can click.
		registrationFinishButton = (Button) view.findViewById(R.id.done_button);
		registrationFinishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkSelectedIndexes()){
					saveData();
				} else {
					Toast.makeText(registrationActivity, R.string.feature_input_selection_enter, Toast.LENGTH_LONG).show();
				}				
			}
		});   		    		
		return view;
	}
	
	/**
	 *	Generate feature input list
	 */
	public void initFeatureInputList() {
		// Initialization of data
		
		featureInputsXMLManager = new FeatureInputsXMLManager(getActivity());
		
		// Failures are only printed, and loading continues with whatever getFeatureEntities
		// returns.
		try {
			featureInputsXMLManager.generateFeatureInputEntities();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		features = featureInputsXMLManager.getFeatureEntities();
		// Same size as features so index i refers to the same feature in both lists, e.g. 5
		// features give five true entries.
		selectedIndexes = new ArrayList<Boolean>(Collections.nCopies(features.size(), true));
	}
	
	/**
	 * The system calls this method once the activity's onCreate() method has returned. 
	 * Right before calling Activity.onResume()
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Create data source
		initFeatureInputList();
		// Connect data to surface
		mainLayoutListAdapter = new AlroRexInputSelectionListAdapter(
				getActivity(), selectedIndexes, features, featureInputsXMLManager);
		
		// Set selected items indicators
		int featureSize = features.size();
		// Only a selected value of exactly 1 counts as checked; every other value clears the
		// default true.
		for(int i=0;i<featureSize;++i){
			if(features.get(i).selected==1){
				selectedIndexes.set(i, true);
			} else {
				selectedIndexes.set(i,false);
			}
		}
		
		// Set after seeding so the first drawn checkboxes match the stored selection.
		mListView.setAdapter(mainLayoutListAdapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	 
	/**
	 * Counts true entries and returns false only when there are none, which covers an empty
	 * feature list.
	 */
	public boolean checkSelectedIndexes(){
		int selectedNumber = 0;
		boolean result = true;
		
		for(Boolean selected: selectedIndexes){
			if(selected){
				selectedNumber++;
			}
		}
		
		if(selectedNumber<1){
			result = false;
		}
		return result;
	}
	
	/*  Finishes the registration and starts the new user
	 *  registration request with the server.
	 */
	public void saveData() {
		
		// Skips all work when no host was captured in onCreateView.
		if(registrationActivity!=null){
    		/* Request for server registration using external communication */			
			registrationOnFinish = new RegistrationOnFinish(registrationActivity);
			// Runs before the request task starts, so this finish step is always done first.
			registrationOnFinish.onRegistrationFinish();
		
	    	NewUserRegistrationRequestAsyncTask newUserRegistrationRequestAsyncTask = new 
					NewUserRegistrationRequestAsyncTask(getActivity());
	    	// The host activity is cast to RegistrationActivitySimple, so the same host-type
	    	// requirement holds here.
	    	newUserRegistrationRequestAsyncTask.setCallback((RegistrationActivitySimple) getActivity());
	    	// execute returns at once, and the request runs in the background after saveData has
	    	// returned.
	    	newUserRegistrationRequestAsyncTask.execute();
		}
	}
	
}
