/*
 * Shows a feature selection screen and decides how the user may leave it. onCreate places the
 * selection fragment in the layout. Every options menu click first asks that fragment whether at
 * least one feature is checked. Up/Home then goes back to the main activity, and the add item
 * first appends the feature input to the uploading XML. If nothing is checked, both only show a
 * toast, while the back key leaves without any check.
 */
package app.AlroRex.FeatureInput;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.FeatureInputUploadingXMLManager;
import app.AlroRex.Main.AlroRexMainActivity;

import com.AlroRex.GlucoGuideplus.R;

public class AlroRexFeatureInputActivity extends FragmentActivity {

	/**
	 * Set once in switchToInputSelectionFragment during onCreate; onOptionsItemSelected calls into
	 * it on every menu click, so it must be non-null before the menu can be used.
	 */
	AlroRexFeatureInputSelectionFragment alroRexFeatureInputSelectionFragment;
	
	/**
	 * Holds only the result of the latest check; it is recomputed at the start of each menu click.
	 */
	boolean selectedIndexesCheck = false;
	/**
	 * Called when the activity is first created. This is where you should do all of your normal static 
	 * set up: create views, bind data to lists, and so on. This method is passed a Bundle object
	 * containing the activity's previous state, if that state was captured. Always followed by onStart().
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gg_activity_featureinput);
		switchToInputSelectionFragment();
	}
	
	private void switchToInputSelectionFragment(){
		// The null guard means a repeated call neither creates nor adds a second fragment
		// instance.
		if (alroRexFeatureInputSelectionFragment == null) {
			alroRexFeatureInputSelectionFragment = new AlroRexFeatureInputSelectionFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.featureInputSelectionFragment, alroRexFeatureInputSelectionFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			ft.commit();
		}
	}
	
	/** Initialize the contents of the Activity's standard options menu. You should place your menu items in to menu. 
	* 
	* There are two ways you can add items to the menu. The first is to simply supply an XML file describing the items
	* and call MenuInflater.inflate() to inflate them. The second approach is to call add() while your Menu opject and
	* supply it all the items detail. 
	* 
	* Called only the first time the options menu is displayed.
	*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// inflate menu
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_record_featureinput, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/** Handles a selected options menu item; leaving or saving requires at least one selected feature. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		// The check runs before the switch, so it happens for every item, including those passed
		// to the superclass.
		selectedIndexesCheck = alroRexFeatureInputSelectionFragment.checkSelectedIndexes();
		
		switch (item.getItemId())
		{
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				if(selectedIndexesCheck){
					exit();
				} else {
					Toast.makeText(this, R.string.feature_input_selection_enter, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.action_add:
				if(selectedIndexesCheck){
					saveAndExit();
				} else {
					Toast.makeText(this, R.string.feature_input_selection_enter, Toast.LENGTH_LONG).show();
				}
				break;
			default: 
				// Items other than home and add go to the framework, and its return value is
				// reported as the result.
				handled = super.onOptionsItemSelected(item);
				
		}
		return handled; 
	}
	
	/**
	 * Called when the activity has detected the user's press of the back key. The default
	 * implementation simply finishes the current activity, but you can override this to do what you want.
	 */
	@Override
	public void onBackPressed() {
		// Unlike home and add, the back key leaves without requiring a selected feature.
		exit();
	}
	
	public void exit(){
		Intent intent = new Intent(this, AlroRexMainActivity.class);
		startActivity(intent);
		finish();
		// Called right after startActivity and finish so the fade animations replace the default
		// transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	public void saveAndExit() {
		FeatureInputUploadingXMLManager featureInputUploadingXMLManager = new FeatureInputUploadingXMLManager(this);
		// The append runs before exit so the record is written while this activity is still alive.
		featureInputUploadingXMLManager.appendFeatureInputToUploadingXMLString();		
		exit();
	}
}
