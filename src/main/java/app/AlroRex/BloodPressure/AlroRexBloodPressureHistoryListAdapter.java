/*
 * Turns a list of blood pressure readings into ListView rows, shown in reverse of the list's
 * order. With no readings it reports exactly one row and draws it as a "no record" message. Each
 * reading row shows its date, with today's or yesterday's date replaced by a label, its time, and
 * whole-number systolic, diastolic and pulse values.
 */
package app.AlroRex.BloodPressure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.BloodPressureEntity;
import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AlroRexBloodPressureHistoryListAdapter extends ArrayAdapter
{
  private Activity mContext;
  private LayoutInflater inflater;
  /**
   * Fixed at construction: the number of readings, or 1 for the placeholder row when the list is
   * empty.
   */
  private int size;

  /**
   * True when the list was empty at construction; getView then draws the placeholder instead of a
   * reading.
   */
  public boolean intialFlag;
  private ArrayList<BloodPressureEntity> bloodPressureEntities;
  /**
   * today and yesterday are captured once when the adapter is built, so the labels compare against
   * that moment rather than when each row is drawn.
   */
  private Date today = new Date();
  private Date yesterday = new Date(today.getTime() - AlroRexConfiguration.dayInMilisecs);
  private String userID;
  private AlroRexPreference preference;
  
  public AlroRexBloodPressureHistoryListAdapter(Activity c, ArrayList<BloodPressureEntity> _bpEntities)
  {
	super(c, 0, _bpEntities);
    this.mContext = c;
    bloodPressureEntities = _bpEntities;
    this.inflater = LayoutInflater.from(this.mContext);

    if (bloodPressureEntities.size() == 0){
      this.intialFlag = true;
      this.size = 1;
    }
    else{
      this.intialFlag = false;
      this.size = bloodPressureEntities.size();
    }
    
    DisplayMetrics metrics = new DisplayMetrics();
    this.mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    this.preference = new AlroRexPreference(mContext);
  }
  
  public String getUserID(){
	  return this.userID;
  }
  
  public void setUserID(String userID){
	  this.userID = userID;
  }
  
  @Override
  public int getCount()
  {
    return this.size;
  }

  @Override
  public Object getItem(int position)
  {

    // Covers the placeholder row, which has no entity behind it.
    if (bloodPressureEntities.size() == 0)
      return null;
    else {
        // Reverses the order: with 3 readings, position 0 reads index 3 - 0 - 1 = 2 and position 2
        // reads index 0. size must match the list length to stay in range.
        return bloodPressureEntities.get(getCount() - position - 1);
    }
  }

  @Override
  public long getItemId(int position)
  {
    // Positions, not database IDs; the activity gets the entity through getItem instead.
    return position;
  }

  @SuppressLint("InflateParams")
  @Override
  public View getView(int location, View view, ViewGroup parent)
  {
    View bpHistoryListItemView;
    if (this.intialFlag) {
      // Each call inflates a new row with no parent; the passed-in view is not reused.
      bpHistoryListItemView = inflater.inflate(R.layout.gg_activity_bg_main_instruction, null);
      TextView instructionTitle = (TextView) bpHistoryListItemView.findViewById(R.id.instructionTitle);
      instructionTitle.setText(R.string.bp_no_record);
    }
    else
    {
      BloodPressureEntity bloodPressureEntity = (BloodPressureEntity) this.getItem(location);
      bpHistoryListItemView = inflater.inflate(R.layout.gg_activity_bloodpressure_listitem, null);
      TextView dateText = (TextView) bpHistoryListItemView.findViewById(R.id.contentDateText);
      TextView sysValue = (TextView) bpHistoryListItemView.findViewById(R.id.sysValue);
      TextView diaValue = (TextView) bpHistoryListItemView.findViewById(R.id.diaValue);
      TextView pulseValue = (TextView) bpHistoryListItemView.findViewById(R.id.pulseValue);
      TextView bpTime = (TextView) bpHistoryListItemView.findViewById(R.id.bpTime);
      Date date = new Date();
      date = bloodPressureEntity.recordedTime;
      // Dates are compared as dateDF strings, so any time on the same formatted date as today
      // matches.
      String dateString = AlroRexConfiguration.dateDF.format(date);
      dateText.setText(dateString);

      if (dateString.equals(AlroRexConfiguration.dateDF.format(today)))
      {
        dateText.setText(mContext.getResources().getString(R.string.content_feed_date_today));
      }

      // Checked after the today test, so for a matching date the yesterday label replaces whatever
      // is shown.
      if (dateString.equals(AlroRexConfiguration.dateDF.format(yesterday)))
      {
        dateText.setText(mContext.getResources().getString(R.string.content_feed_date_yesterday));
      }

      // The int cast drops the fraction, so 120.7 shows as 120; Locale.US keeps the digits ASCII.
      sysValue.setText(String.format(Locale.US, "%d", (int) bloodPressureEntity.systolicValue));
      diaValue.setText(String.format(Locale.US, "%d", (int) bloodPressureEntity.diastolicValue));
      pulseValue.setText(String.format(Locale.US, "%d", (int) bloodPressureEntity.pulse));
      bpTime.setText(AlroRexConfiguration.timeDF.format(date));
      }

    return bpHistoryListItemView;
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
