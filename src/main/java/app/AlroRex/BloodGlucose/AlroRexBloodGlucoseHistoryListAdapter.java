/*
 * Adapts glucose records for the history list. An empty list still reports one row, drawn from an
 * instruction layout. Otherwise there is one row per record, shown in reverse list order. Each row
 * shows the date (replaced by today or yesterday labels), a type name from the bgTimes array, the
 * level in the preferred unit, and a colour chosen from the stored mmol/L value. Every call
 * inflates a new row view and ignores the view passed in for reuse.
 */
package app.AlroRex.BloodGlucose;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.RecordGlucoseEntity;
import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class AlroRexBloodGlucoseHistoryListAdapter extends ArrayAdapter
{

    private ArrayList<RecordGlucoseEntity> bloodglucoseEntities;

    private Activity mContext;
    private LayoutInflater inflater;
    /**
     * Set once in the constructor from the list's size and not updated if the list changes later.
     */
    public boolean intialFlag;
    /**
     * This is 1 for the placeholder row. getItem indexes with getCount, so after setSize it must
     * still match the list's size.
     */
    private int size;
    private AlroRexPreference preference;
    private String userID;
    private Date today = new Date();
    /**
     * Both dates are fixed when the adapter is built, so the today and yesterday labels are
     * relative to that moment.
     */
    private Date yesterday = new Date(today.getTime() - AlroRexConfiguration.dayInMilisecs);


    public AlroRexBloodGlucoseHistoryListAdapter(Activity c, ArrayList<RecordGlucoseEntity> _bgEntities){
        super(c, 0, _bgEntities);
        mContext = c;
        bloodglucoseEntities = _bgEntities;
        inflater = LayoutInflater.from(mContext);

        if (bloodglucoseEntities.size() == 0)
        {
            intialFlag = true;
            size = 1;
        }
        else
        {
            intialFlag = false;
            size = bloodglucoseEntities.size();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        preference = new AlroRexPreference(mContext);
    }
    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getCount() {
        return size;
    }
    public Object getItem(int position) {


        // Reverse indexing: with 5 records, position 0 reads index 4 and position 4 reads index 0.
        return bloodglucoseEntities.size()==0? null:bloodglucoseEntities.get(getCount() - position-1);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The deprecation suppression covers the getColor(int) calls below.
     */
    @SuppressWarnings("deprecation")
    public View getView(int location, View paramView, ViewGroup paramViewGroup)
    {
        View bgHistoryListItemView;
        if(intialFlag){
                bgHistoryListItemView = inflater.inflate(R.layout.gg_activity_bg_main_instruction, null);
        }

        else
        {
                RecordGlucoseEntity bloodGlucoseEntry = (RecordGlucoseEntity) getItem(location);
                bgHistoryListItemView = inflater.inflate(R.layout.gg_activity_bloodglucose_listitem, null);

                TextView dateText = (TextView) bgHistoryListItemView.findViewById(R.id.contentDateText);
                TextView bgType = (TextView) bgHistoryListItemView.findViewById(R.id.bgType);
                TextView bgLevel = (TextView) bgHistoryListItemView.findViewById(R.id.bgLevel);
                TextView bgTime = (TextView) bgHistoryListItemView.findViewById(R.id.bgTime);
                TextView bgUnit = (TextView) bgHistoryListItemView.findViewById(R.id.bgUnit);
                // get bg level.
                float bgLevelValue = 0.0f;

                try {
                    // If parsing fails the value stays 0.0, so the row is coloured as low.
                    bgLevelValue = AlroRexConfiguration.parseLocacleFloat(mContext, bloodGlucoseEntry.glucoseLevel);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                    // get current resource.
                    String[] bgTypes = mContext.getResources().getStringArray(R.array.bgTimes);
                // If the time string fails to parse, this stays the current time, which the time
                // text then shows, and the date text keeps its layout default.
                Date recordedDate = new Date();

                    try {
                        recordedDate = AlroRexConfiguration.parseUTCStringWithoutTimeZone(bloodGlucoseEntry.measurementTime);
                        String dateString = AlroRexConfiguration.dateDF.format(recordedDate);

                        dateText.setText(dateString);
                        // The formatted day strings are compared, so any time on the same calendar
                        // day matches today or yesterday.
                        if(dateString.equals(AlroRexConfiguration.dateDF.format(today))){
                            dateText.setText(mContext.getResources().getString(R.string.content_feed_date_today));
                        }

                        if(dateString.equals(AlroRexConfiguration.dateDF.format(yesterday))){
                            dateText.setText(mContext.getResources().getString(R.string.content_feed_date_yesterday));
                        }

                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }
                    // assign textviews.
                    bgType.setText(bgTypes[Integer.parseInt(bloodGlucoseEntry.glucoseType)]);

                    bgUnit.setText(preference.getBGUnit());
                    double mmolLevel = 0.0;
               try {
                   mmolLevel = AlroRexConfiguration.parseLocacleFloat(mContext, bloodGlucoseEntry.glucoseLevel);
               } catch (ParseException e) {
                   e.printStackTrace();
               }
               // Stored levels are in mmol/L. The "mmol/L" setting shows one decimal, so 5.55
               // shows as 5.6, and any other setting converts to mg/dL with no decimals.
               if(preference.getBGUnit().equals("mmol/L"))
               {
                   bgLevel.setText(String.format("%.1f", mmolLevel));
               }
               else{
                   bgLevel.setText(String.format("%.0f",  AlroRexConfiguration.convertBGMMOLToMGDL(mmolLevel)));
               }
               // colour the level by range: low, normal, high.
               int textColor = 0;
               // The thresholds are in mmol/L whatever the display unit is. For example, 3.9 is
               // yellow, 4.0 up to but not including 10.0 uses the normal colour, and 10.0 or
               // above is red; 7.2 shown in mg/dL still gets the normal colour.
               if(bgLevelValue < 4.0)
               {
                   textColor = R.color.progressBarYellow;
               }
               else if(bgLevelValue >= 4.0 && bgLevelValue < 10.0){
                   textColor = R.color.valuetextcolor;

               }
               else{
                   textColor = R.color.progressBarRed;
               }
               bgLevel.setTextColor(mContext.getResources().getColor(textColor));
               bgUnit.setTextColor(mContext.getResources().getColor(textColor));
               bgTime.setText(AlroRexConfiguration.timeDF.format(recordedDate));
        }
        return  bgHistoryListItemView;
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
