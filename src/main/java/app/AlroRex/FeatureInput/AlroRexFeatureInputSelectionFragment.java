/*
 * Loads the feature entities through FeatureInputsXMLManager and keeps a Boolean list of the same
 * length as their selection state. onActivityCreated seeds that list from each entity's selected
 * flag. It then hands the list, the entities and the manager to the list adapter, which toggles
 * and saves entries when the user clicks. Because the adapter holds the same list object,
 * checkSelectedIndexes sees the user's clicks; the host activity calls it before leaving.
 */
package app.AlroRex.FeatureInput;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import app.AlroRex.LocalDataDAO.Entities.AlroRexFeatureEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.FeatureInputsXMLManager;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AlroRexFeatureInputSelectionFragment extends Fragment{

	// Data
	private ArrayList<Boolean> selectedIndexes;
	public ArrayList<AlroRexFeatureEntity> features;
	FeatureInputsXMLManager featureInputsXMLManager;
	
	// UI
	private AbsListView mListView;
	AlroRexInputSelectionListAdapter mainLayoutListAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        View view;
		view = inflater.inflate(R.layout.fragment_alrorex_feature_input, container, false);
        // Set the list adapter for the ListView
        // Discover its AbsListView from specified XML layout (simple ListView).
        mListView =  (ListView)view.findViewById(R.id.featureInputSelectionListView);
		return view;
	}
	
	/**
	 *	Generate feature input list
	 */
	public void initFeatureInputList() {
		// Initialization of data
		
		featureInputsXMLManager = new FeatureInputsXMLManager(getActivity());
		
		// Parse failures are only printed, and getFeatureEntities is still called afterwards.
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
		// nCopies returns an unmodifiable list, so it is wrapped in an ArrayList to allow set();
		// the equal size keeps indexes aligned, e.g. 3 features give [true, true, true].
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
		// Overwrites the defaults: selected == 1 gives true and any other value false, e.g. values
		// 1, 0, 2 give [true, false, false].
		for(int i=0;i<featureSize;++i){
			if(features.get(i).selected==1){
				selectedIndexes.set(i, true);
			} else {
				selectedIndexes.set(i,false);
			}
		}
		
		// Attached only after the flags are seeded, so the first rows drawn show the stored
		// selection.
		mListView.setAdapter(mainLayoutListAdapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	 
	/**
	 * Returns true when at least one entry is true and false for an empty list; it relies on
	 * onActivityCreated having filled selectedIndexes.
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
	
	
}
