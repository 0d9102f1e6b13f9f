/*
 * Lets the user pick a medication from groups loaded from the medication types XML, filter them
 * with a search box, or enter a custom one in a dialog, then passes the choice on. onCreate reads
 * the "ParentActivity" extra, which later decides both the next screen and the tab restored on
 * exit. The full loaded list stays in recordMedicationGroupEntities, while
 * selectedMedicationGroupEntities holds what the list shows. Each query change rebuilds that list
 * as fresh MEDICINE and INSULIN groups and then redraws the adapter. Picking a child and creating
 * a custom medication both go through toMedicineRecordOrReminderActivity, while back and home both
 * go through exit.
 */
package app.AlroRex.Medication;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.MedicationEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordMedicationGroupEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.AlroRexMedicationTypesXMLManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.Reminder.AlroRexMedicineReminderAddActivity;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 	 MedicineSelectionActivity gives a UI representation of the medication records available. The list
 *   is populated from the medication Types xmlFile in AlroRexMedicationTypesXMLManager.java
 */
public class AlroRexMedicineSelectionActivity extends Activity implements AlroRexMedicineUserInputDialogFragment.OnUserMedicineCreatedInteraction {

	/**
	 * Tab index sent as "LastSelected" to the main activity when the parent is "Reminder";
	 * parentMainTabIndex plays the same role for "Main".
	 */
	private static final int parentReminderTabIndex = 3;
	private static final int parentMainTabIndex = 1;

	private ExpandableListView medicinExpandableListView;
	private AlroRexMedicationSelectionListAdapter medicinesListAdapter;
	private AlroRexMedicationTypesXMLManager medicineGroupsXMLManager;
	/**
	 * Value of the "ParentActivity" extra. When none was passed it is null: a selection then only
	 * finishes this activity, and exit adds no tab.
	 */
	private String parentActivityType;
	/**
	 * Full group list read from the XML; it stays null if parsing fails.
	 */
	private ArrayList<RecordMedicationGroupEntity> recordMedicationGroupEntities;
	/**
	 * Groups currently on screen. It starts as the same list object as
	 * recordMedicationGroupEntities and is replaced by a new list on each query change, so search
	 * results are added to that new list and not to the full one.
	 */
	private ArrayList<RecordMedicationGroupEntity> selectedMedicationGroupEntities;
	private MedicationEntity medicationEntity;
	private SearchView searchView;
	private LinearLayout addNewMedicationLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get information from calling activity
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			parentActivityType = extras.getString("ParentActivity");
		}

		// Set up UI
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_gluco_guide_medicine_selection);

		// Associate UI elements
		medicinExpandableListView = (ExpandableListView) findViewById(R.id.medicineExpandableList);

		medicineGroupsXMLManager = new AlroRexMedicationTypesXMLManager(this);
		try {
			// Any parser, SAX or I/O failure is only printed and leaves both lists null, so the
			// null check below skips filling the list view.
			recordMedicationGroupEntities = medicineGroupsXMLManager.generateMedicineGroupsFromXMLFile();
			selectedMedicationGroupEntities = recordMedicationGroupEntities;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(recordMedicationGroupEntities != null)
			updateMedicineSelectedListView(recordMedicationGroupEntities);

		addNewMedicationLinearLayout = (LinearLayout) findViewById(R.id.addNewMedicineLinearLayout);
		addNewMedicationLinearLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The dialog reports back through OnUserMedicineCreatedInteraction when its add
				// button is pressed.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.addToBackStack(null);
				String tag = "TAG";
				AlroRexMedicineUserInputDialogFragment newFragment = AlroRexMedicineUserInputDialogFragment.newInstance();
				newFragment.show(ft, tag);

			}

		});


	}

	/**
	 * Updates the ListView of the MedicineRecord Selection Activity with the new entries.
	 * @param recordMedicationGroupEntities
	 */
	public void updateMedicineSelectedListView(ArrayList<RecordMedicationGroupEntity> recordMedicationGroupEntities){
		medicinesListAdapter = null;
		// A new adapter is built on every call, both for the first load and for each search
		// change.
		medicinesListAdapter = new AlroRexMedicationSelectionListAdapter(this, recordMedicationGroupEntities);

		//notify observer of data changed.
		medicinesListAdapter.notifyDataSetChanged();
		medicinExpandableListView.setAdapter(medicinesListAdapter);
		// Expands the first two groups, so the list passed in must hold at least two;
		// initialSelectedMedicineGroupEntities builds exactly two.
		medicinExpandableListView.expandGroup(0, true);
		medicinExpandableListView.expandGroup(1, false);
		medicinExpandableListView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		medicinExpandableListView.setCacheColorHint(0); // transparent
		medicinExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()  {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				if(selectedMedicationGroupEntities != null){
					// Positions index into selectedMedicationGroupEntities, the list the adapter
					// shows now, so after a search the filtered entry is the one taken.
					medicationEntity = selectedMedicationGroupEntities.get(groupPosition).medications.get(childPosition);
					// searchView is assigned in onCreateOptionsMenu, so this relies on the menu
					// having been created first.
					searchView.clearFocus();
					if(medicationEntity != null){
						toMedicineRecordOrReminderActivity(medicationEntity);
					}
				}else
					finish();

				return true;
			}
		});
	}

	/**
	 * Sends you to the medicine record or reminder activity after a medication item (child node) is selected.
	 * @param recordMedicationEntity containing the data of the selected item
	 */
	public void toMedicineRecordOrReminderActivity(MedicationEntity recordMedicationEntity){
		Intent intent = null;
		// "Main" opens the record activity and "Reminder" opens the reminder add activity, and the
		// entity and parent type go along as extras. With no parent type nothing is started and
		// this activity only finishes.
		if(parentActivityType != null){
			if(parentActivityType.equals("Main")){
				intent = new Intent(this, AlroRexMedicineRecordActivity.class);
			}else if(parentActivityType.equals("Reminder")){
				intent = new Intent(this, AlroRexMedicineReminderAddActivity.class);
			}

			intent.putExtra("ParentActivity", parentActivityType);
			intent.putExtra("SelectedMedicineRecord", recordMedicationEntity);
			startActivity(intent);
		}
		// Finishing here in every case removes the selection screen, so going back does not return
		// to it.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				exit();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onBackPressed(){
		exit();
	}

	/**
	 * Sends the user back to AlroRexMainActivity, on the tab of the parent activity.
	 */
	private void exit(){
		// Back and the home button both arrive here, and both always reopen the main activity.
		// "LastSelected" is 1 for a "Main" parent and 3 for "Reminder", and is left out otherwise.
		Intent intent = new Intent(this, AlroRexMainActivity.class);

		if(parentActivityType != null){
			if(parentActivityType.equals("Main")){
				intent.putExtra("LastSelected", parentMainTabIndex);
			}else if(parentActivityType.equals("Reminder")){
				intent.putExtra("LastSelected", parentReminderTabIndex);
			}
		}
		startActivity(intent);
		AlroRexConfiguration.activityAnimationLeave(this);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_medicine_selection, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.medicineSearch).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setQueryRefinementEnabled(true);
		searchView.setSubmitButtonEnabled(false);
		//Initialize searchView
		searchView.setIconified(false);
		// The field is opened expanded and then loses focus, so it starts unfocused.
		searchView.clearFocus();
		searchView.setQueryHint("Search medications...");
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				// Each change starts from two empty groups. A non-empty query refills them by
				// search, while an empty query puts the full list back.
				initialSelectedMedicineGroupEntities();
				// This length check also protects doMedicineSearch, whose substring(0, 1) needs at
				// least one character.
				if(newText.length() > 0){
					doMedicineSearch(newText);
				}else
					selectedMedicationGroupEntities = recordMedicationGroupEntities;

				updateMedicineSelectedListView(selectedMedicationGroupEntities);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				return true;
			}

		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Does a search of the loaded medicines list and shows medications which contain the keyword "query" as substring.
	 * @param query, string by which we search the internal list of loaded medicines
	 */
	public void doMedicineSearch(String query){
		// Scans every loaded medication and appends each match to the displayed groups, so it must
		// run after initialSelectedMedicineGroupEntities.
		for (RecordMedicationGroupEntity recordMedicationGroupEntity : recordMedicationGroupEntities) {
			for (MedicationEntity recordMedicationEntity : recordMedicationGroupEntity.medications) {
				String upperCaseQuery = query.toUpperCase(Locale.US);
				String LowerCaseQuery = query.toLowerCase(Locale.US);
				String FirstUpperCaseQuery = query.substring(0, 1).toUpperCase() + query.substring(1);
				// A name matches if it contains the query as typed, with its first letter
				// uppercased, all uppercase, or all lowercase; for "insu" the forms tested are
				// "insu", "Insu", "INSU" and "insu".
				if(recordMedicationEntity.name.contains(query)
						||recordMedicationEntity.name.contains(FirstUpperCaseQuery)
						||recordMedicationEntity.name.contains(upperCaseQuery)
						|| recordMedicationEntity.name.contains(LowerCaseQuery)){
					if(selectedMedicationGroupEntities != null){
						// IDs starting with "med" go to group 0 (MEDICINE) and every other ID goes
						// to group 1 (INSULIN).
						if(recordMedicationEntity.ID.startsWith("med"))
							selectedMedicationGroupEntities.get(0).medications.add(recordMedicationEntity);
						else
							selectedMedicationGroupEntities.get(1).medications.add(recordMedicationEntity);
					}
				}
			}
		}
	}

	/**
	 * Initializes the array selectedMedicationGroupEntities which is used
	 * to fill the ListView of the MedicineRecord Selection Activity.
	 */
	public void initialSelectedMedicineGroupEntities() {
		// Group order matters, because doMedicineSearch adds by index 0 and 1 and
		// updateMedicineSelectedListView expands both.
		selectedMedicationGroupEntities = new ArrayList<RecordMedicationGroupEntity>();
		RecordMedicationGroupEntity medicationGroupEntity = new RecordMedicationGroupEntity();
		medicationGroupEntity.medicationGroupName = "MEDICINE";
		selectedMedicationGroupEntities.add(medicationGroupEntity);
		RecordMedicationGroupEntity insulinGroupEntity = new RecordMedicationGroupEntity();
		insulinGroupEntity.medicationGroupName = "INSULIN";
		selectedMedicationGroupEntities.add(insulinGroupEntity);
	}

	@Override
	public void OnUserMedicineCreatedInteraction(MedicationEntity medicine) {
		// A custom medication from the dialog takes the same path as a picked list item.
		toMedicineRecordOrReminderActivity(medicine);
	}

}
