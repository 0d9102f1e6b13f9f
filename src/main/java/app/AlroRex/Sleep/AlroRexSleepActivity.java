/*
 * Activity for logging one sleep entry. A SleepHoursPicker chooses the duration, three yes/no
 * radio groups set the sick, stressed and medicine flags, and the note comes back from a note
 * dialog fragment. onCreate prefills the picker from the last stored sleep record and snapshots
 * the starting values in initialSleepEntity. Saving assembles the entry, appends it to the XML
 * upload file and inserts it into the local database for the current profile, then returns to the
 * main activity. Leaving by Back or Up first compares the entry with the snapshot and asks whether
 * to save if anything differs.
 */
package app.AlroRex.Sleep;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.RegistrationSleepEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.SleepXMLManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Note.AlroRexNoteTakingDialogFragment;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AlroRexSleepActivity extends Activity implements AlroRexNoteTakingDialogFragment.OnNoteTakingFragmentInteractionListener {

	
	// current time (sleep time)
	private Date now = new Date();
	private String sleepTime;
	
	/**
	 * Flags hold 1 for yes and 0 for no, and stay 0 until a radio button is checked.
	 */
	private int sick=0;
	private int stressed=0;
	private int medicineModified=0;
	private String notes="";
	
	private final static int parentMainActivityTabIndex = 1;  // tab of the main activity to return to
	private AlroRexDBManager dbManager;
	private SleepHoursPicker sleepHoursPicker;
	private SleepXMLManager sleepXMLManager;
	private AlroRexPreference preference;
	/**
	 * Snapshot of the values the screen opened with, compared field by field in askToSaveChanges
	 * to decide whether to prompt.
	 */
	private RegistrationSleepEntity initialSleepEntity;
	/**
	 * A single instance is reused, so a UUID generated on the first assembly is kept if the entry
	 * is assembled again.
	 */
	private RegistrationSleepEntity sleep;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gg_sleep_input);  
		sleepHoursPicker = new SleepHoursPicker(getWindow().getDecorView().findViewById(android.R.id.content), this);
		
		// keep the soft input keyboard hidden
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		sleepXMLManager = new SleepXMLManager(this);
		
		// Formatted once so the snapshot and the assembled entry carry the same string, which
		// makes their measurementTime values match in askToSaveChanges.
		sleepTime = AlroRexConfiguration.formateUTCDate(now);
		
		// Must run before setLastSleepHours, which moves the wheels that this call looks up.
		sleepHoursPicker.buildSleepHoursPicker();
		preference = new AlroRexPreference(this);
		
		int lastSleepMinutes = 0;
		// set the sleep hours in the wheel as the last sleep hours
		dbManager = new AlroRexDBManager(this);
		dbManager.open(preference.getProfileID());
		Cursor curLastSleep = dbManager.getLastSleepRecord();
		// A cursor with exactly one row is read; otherwise lastSleepMinutes stays 0 and the wheels
		// keep their defaults of 7 hours and the first minute option.
		if(curLastSleep.getCount()==1){
			lastSleepMinutes = curLastSleep.getInt(curLastSleep.getColumnIndexOrThrow("minutes"));
		}
		if(curLastSleep != null){
			curLastSleep.close();
		}
		dbManager.close();
		
		// Zero stands for no prior record, so a stored zero-minute entry also leaves the defaults
		// in place.
		if (lastSleepMinutes != 0) {
			sleepHoursPicker.setLastSleepHours(lastSleepMinutes);
		}

		sleep = new RegistrationSleepEntity();
		// The snapshot is taken after the picker has been prefilled, so the prefilled duration
		// counts as unchanged.
		initialSleepEntity = new RegistrationSleepEntity();
		initialSleepEntity.note=notes;
		initialSleepEntity.measurementTime = sleepTime;
		initialSleepEntity.sleepMinutes = ""+ sleepHoursPicker.selectedMinutes;
		initialSleepEntity.sick = sick;
		initialSleepEntity.stressedOut = stressed;
		initialSleepEntity.medicineModified = medicineModified;
	}
	
	
	/**
	 * Only a button that is now checked updates the flag; the two buttons of a group share this
	 * handler and are told apart by view id.
	 */
	public void onStressedRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    // Check which radio button was clicked
	    switch(view.getId()) {
	        case R.id.stressedYes:
	            if (checked)
	            	stressed = 1;
	            break;
	        case R.id.stressedNo:
	            if (checked)
	            	stressed = 0;
	            break;
	    }
	}
	
	public void onSickRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    // Check which radio button was clicked
	    switch(view.getId()) {
	        case R.id.sickYesButton:
	            if (checked)
	            	sick = 1;
	            break;
	        case R.id.sickNoButton:
	            if (checked)
	            	sick = 0;
	            break;
	    }
	}
	
	public void onMedicineModificationRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    // Check which radio button was clicked
	    switch(view.getId()) {
	        case R.id.medicineYesRadio:
	            if (checked)
	            	medicineModified = 1;
	            break;
	        case R.id.medicineNoRadio:
	            if (checked)
	            	medicineModified = 0;
	            break;
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    // Handle action bar item clicks here.
	    int id = item.getItemId();
	    boolean returnValue = true;  // handled items return true; others defer to the super class
	    switch (id) {
	    	// The Up button goes through the same change check as Back.
	    	case android.R.id.home: {
	    		askToSaveChanges();
	    		break;
	    	}
		    case R.id.action_note: {
		    	// trying to take a note
		    	showNoteDialog();
		    	break;
		    }
		    case R.id.action_add: {
		    	saveAndExit();
		    	break;
		    }
		    default: {
		    	returnValue = super.onOptionsItemSelected(item); 
		    	break;
		    }
	    }
	    
	    return returnValue;
	}
	
	private void showNoteDialog() {
    	FragmentTransaction ft = getFragmentManager().beginTransaction();
	    // Adding the transaction to the back stack lets Back dismiss the dialog before it reaches
	    // the activity.
	    ft.addToBackStack(null);
	    
        String tag = "TAG";
        
        // The current note is passed in so editing starts from it; the edited text returns through
        // OnNoteTakingFragmentInteractionListener.
        AlroRexNoteTakingDialogFragment newFragment = AlroRexNoteTakingDialogFragment.newInstance(notes);
        newFragment.show(ft, tag);
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.menu_sleep_record, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	/**
	 * Starts the main activity with the tab index to select and finishes this one, so this screen
	 * is not left behind it.
	 */
	public void exit() {
		Intent intent = new Intent(this, AlroRexMainActivity.class);
		intent.putExtra("LastSelected", AlroRexSleepActivity.parentMainActivityTabIndex);
		startActivity(intent);
		AlroRexConfiguration.activityAnimationLeave(this);
		finish();
	}
	
	/**
	 * Copies the current wheels, flags and note into sleep; it runs before both saving and the
	 * change check, so each of them sees the latest screen state.
	 */
	public void assembleSleepEntityForStorageAndUploading() {
		sleep.note=notes;
		sleep.measurementTime = sleepTime;
		sleep.sleepMinutes = "" + sleepHoursPicker.selectedMinutes;
		sleep.sick = sick;
		sleep.stressedOut = stressed;
		sleep.medicineModified = medicineModified;
		// Only an empty UUID is replaced, so repeated assembly keeps the first one generated.
		if(sleep.UUID.equals("")){
			sleep.UUID = UUID.randomUUID().toString();
		}
	}
	
	/**
	 * A failure in the XML or database steps is reported with a toast, but exit runs afterwards in
	 * every case, so the screen closes whether or not the entry was stored.
	 */
	public void saveAndExit() {
		try {
			assembleSleepEntityForStorageAndUploading();
			// write the data for uploading XML
			sleepXMLManager.appendSleepNodeToUploadingFile(sleep);
			// save the record to the local database
			dbManager.open(preference.getProfileID());
			// The upload file has already been written with the UTC string, so only the database
			// copy gets the format without a time zone; this overwrites the field on the shared
			// entity.
			sleep.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(now);
			dbManager.insertSleepRecord(sleep);
			dbManager.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "The sleep record could not be saved.", Toast.LENGTH_LONG).show();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Toast.makeText(this, "The sleep record could not be saved.", Toast.LENGTH_LONG).show();
		} catch (SAXException e) {
			e.printStackTrace();
			Toast.makeText(this, "The sleep record could not be saved.", Toast.LENGTH_LONG).show();
		}
		
		exit();
	}

	private void askToSaveChanges() {
		// check for data changed, if so, ask the user to save the data
		boolean SleepNotChanged;
		// Assembling first makes sleep hold the current values to compare against the snapshot.
		assembleSleepEntityForStorageAndUploading();
	
		SleepNotChanged = false;		
		if ( sleep!=null && initialSleepEntity!=null ) {
			// Non-note fields decide first; the note branch below can only turn an unchanged
			// result into a changed one. With both notes still "", as at start, only these fields
			// count.
			if(sleep.sick==initialSleepEntity.sick && sleep.stressedOut==initialSleepEntity.stressedOut 
					&& sleep.medicineModified==initialSleepEntity.medicineModified
					&& sleep.sleepMinutes.equals(initialSleepEntity.sleepMinutes)	&& sleep.measurementTime.equals(initialSleepEntity.measurementTime)){
					SleepNotChanged = true;
			}else{
				SleepNotChanged = false;
			}
			if(sleep.note==null || initialSleepEntity.note==null){
				if(sleep.note == null && initialSleepEntity.note != null || sleep.note !=null){
					SleepNotChanged = false;
				}	
			}else{
				if(SleepNotChanged){
					if(sleep.note.equals(initialSleepEntity.note)){
						SleepNotChanged = true;
					}else{
						SleepNotChanged = false;
					}
				}
			}
		}
		// check changes
		if (SleepNotChanged) {
			exit(); // directly leaving the activity, without saving
		} else {
			// prompt to tell the data is changed and also ask if the user wants to save the data
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
			// set the message
			final View view = getLayoutInflater().inflate(R.layout.gg_dialog_general, null);
			((TextView)view.findViewById(R.id.textViewTitleDialog)).setText(R.string.changeWarningTitle);
			((TextView)view.findViewById(R.id.textViewContentDialog)).setText(R.string.changeWarningMsg);
			dlgBuilder.setView(view);
			// Save runs the full save path, which exits on its own; Cancel discards and exits, so
			// both buttons leave the activity.
			dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					AlroRexSleepActivity.this.saveAndExit();
				}
			});
			dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							AlroRexSleepActivity.this.exit();
						}
					});
			dlgBuilder.show();
		}
	}
	
	@Override
	public void onBackPressed() {		
		// Replaces the default finish, so leaving by Back also checks for unsaved changes.
		askToSaveChanges();
	}


	@Override
	public void OnNoteTakingFragmentInteractionListener(String note) {
		// The note is held only in memory until the entry is assembled and saved.
		notes = note;
	}
	
}
