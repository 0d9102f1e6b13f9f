/*
 * Binds medication records to rows of a ListView, showing date, time, name, dose and dose units
 * for each record. When the list is empty it reports a single row and fills it with an instruction
 * layout instead of a record. Rows are served in reverse order of the list they are given, so the
 * last element appears first. The dates of today and yesterday are fixed when the adapter is built
 * and are used to label matching rows with localized "today" and "yesterday" strings.
 */
package app.AlroRex.Medication;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.RecordMedicationEntity;
import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.Date;

public class AlroRexMedicationHistoryListAdapter extends ArrayAdapter {

	//Data for this adapter to bind
	private ArrayList<RecordMedicationEntity> medicineEntities;
	private Date today = new Date();
	/**
	 * Exactly one day before the construction time, using the configured length of a day in
	 * milliseconds.
	 */
	private Date yesterday = new Date(today.getTime() - AlroRexConfiguration.dayInMilisecs);
	
	private Activity mContext;
	private LayoutInflater inflater;
	/**
	 * True only when the list was empty at construction; getView then shows the instruction row
	 * instead of a record.
	 */
	public boolean intialFlag;

	private int size;
	private String userID;
	private AlroRexPreference preference;

	public AlroRexMedicationHistoryListAdapter(Activity c, ArrayList<RecordMedicationEntity> _medicineEntities) {
		super(c, 0, _medicineEntities);

		mContext = c;
		medicineEntities = _medicineEntities;
		inflater = LayoutInflater.from(mContext);


		// An empty list still reports a count of 1, so the single instruction row is shown;
		// getItem returns null in that case.
		if (medicineEntities.size() == 0) {
			intialFlag = true;
			size = 1;
		} else {
			intialFlag = false;
			size = medicineEntities.size();
		}

		DisplayMetrics metrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		preference = new AlroRexPreference(mContext);
	}

	public String getUserID(){
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Maps positions from the end of the list: with 3 records, position 0 returns index 2 and
		// position 2 returns index 0.
		return medicineEntities.size() == 0 ? null : medicineEntities.get(getCount() - position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Inflates a new row on every call and fills it from the record at the reversed position.
	 */
	@Override
	public View getView(int location, View view, ViewGroup parent) {

		View medicineHistoryListItemView = null;

		if (intialFlag){
			medicineHistoryListItemView = inflater.inflate(R.layout.gg_activity_medicine_main_instruction, null);

		}else{
			//Retrieve RecordMedicationEntity
			RecordMedicationEntity medicineEntity = (RecordMedicationEntity) getItem(location);
			//Load Layout from .xml file
			medicineHistoryListItemView = inflater.inflate(R.layout.gg_activity_medicine_listitem, null);

			TextView dateText = (TextView) medicineHistoryListItemView.findViewById(R.id.contentDateText);
			TextView medicineName = (TextView) medicineHistoryListItemView.findViewById(R.id.medicineName);

			TextView medicineTime = (TextView) medicineHistoryListItemView.findViewById(R.id.medicineTime);
			TextView medicineDose = (TextView) medicineHistoryListItemView.findViewById(R.id.medicineDose);
			TextView medicineDoseUnits = (TextView) medicineHistoryListItemView.findViewById(R.id.medicineDoseUnits);


			// The date text is compared as formatted strings, so any time on the same day as today
			// or yesterday counts as a match.
			String dateString = AlroRexConfiguration.dateDF.format(medicineEntity.recordedTime);
			dateText.setText(dateString);
			// The two checks are independent; a date that matches neither keeps the formatted date
			// set just above.
			if (dateString.equals(AlroRexConfiguration.dateDF.format(today))){
				dateText.setText(mContext.getResources().getString(R.string.content_feed_date_today));
			}if (dateString.equals(AlroRexConfiguration.dateDF.format(yesterday))){
				dateText.setText(mContext.getResources().getString(R.string.content_feed_date_yesterday));
			}

			medicineName.setText(medicineEntity.name);
			medicineDose.setText(medicineEntity.dose);
			medicineDoseUnits.setText(medicineEntity.doseUnits);

			medicineTime.setText(AlroRexConfiguration.timeDF.format(medicineEntity.recordedTime));

		}

		return medicineHistoryListItemView;

	}

	public Activity getmContext() {
		return mContext;
	}

	public void setmContext(Activity mContext) {
		this.mContext = mContext;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public AlroRexPreference getPreference() {
		return preference;
	}

	public void setPreference(AlroRexPreference preference) {
		this.preference = preference;
	}

}
