/*
 * Supplies the profile settings list with one row per title string, showing each profile value in
 * a readable form. The constructor reads skip flags from AlroRexPreference, takes the shared
 * profile from ProfileUpdatingManager and computes BMI into that profile when height and weight
 * are both nonzero. getView inflates a row, writes the title, then finds the block whose title
 * resource matches and fills the value text. That block also tags the row with the same title
 * string, which ProfileSettingActivity's click listener uses to route taps. Metric or imperial
 * display depends on profile.measureUnit being "0".
 */
package app.AlroRex.ProfileSettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Configuration.AlroRexHeightImp;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;

import java.util.List;

/**
 * ProfileSettingListAdapter is used for setting up the profile setting list.
 */
public class ProfileSettingListAdapter extends ArrayAdapter {
    //list item information storage
    private List<String> profileItems;

    //Global context
    private final Context mContext;

    //layout inflater
    private final LayoutInflater inflater;

    //Alrorex preference. To check whether A1C and DOB skipped, weight skipped
    private AlroRexPreference preference;

    //services from ProfileUpdatingManager
    private ProfileUpdatingManager profileUpdatingManager;

    //item checkers
    boolean a1cSkip = false;
    /**
     * Copied from preferences once in the constructor. If the preference changes later, rows do
     * not show it until a new adapter is built.
     */
    boolean dobSkip = false;
    boolean weightHeightSkip = false;

    //Profile entity
    private ProfileEntity profile;

    /**
     * Constructor
     */
    public ProfileSettingListAdapter(Context context, List<String> profileItems,
                                     ProfileUpdatingManager profileUpdatingManager) {
        // The resource id passed is 0 because getView inflates its own row layout, not one the
        // base class would inflate.
        super(context, 0, profileItems);
        this.profileItems = profileItems;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        preference = new AlroRexPreference(mContext);

        a1cSkip = preference.getA1CSKip();
        dobSkip = preference.getDOBSKip();
        weightHeightSkip = preference.getWeightSKip();

        //get the profile XML updating information from profileUpdatingManager
        this.profileUpdatingManager = profileUpdatingManager;
        // This is the manager's profile object, not a copy, so the BMI assigned below also changes
        // the profile the activity later saves.
        profile = this.profileUpdatingManager.profile;

        //calculate BMI value
        float heightInMeters= profile.height / 100;
        // BMI is weight divided by height in metres squared, and it is left as it was when either
        // value is zero. For example, heightInMeters 1.7 and weight 68 give 68 / 2.89 ≈ 23.5.
        if(heightInMeters != 0 && profile.weight != 0)
            profile.BMI = profile.weight / (heightInMeters * heightInMeters);
    }

    //number of list items
    @Override
    public int getCount() {
        // The row count and items come from the list passed in, so its order is the display order.
        return profileItems.size();
    }

    //refer to a certain item
    @Override
    public Object getItem(int position) {
        return profileItems.get(position);
    }

    //item ID by its position
    @Override
    public long getItemId(int position) {
        // Rows have no separate ids, so the position doubles as the id.
        return position;
    }

    // Create a View to display the data at the given position.
    @Override
    public View getView(int location, View view, ViewGroup parent) {
        // Each call builds its row from scratch and ignores the recycled view. Rows whose title
        // matches no block below get no value and no tag.
        View profileListItemView = inflater.inflate(R.layout.profile_setting_item_layout, null);
        TextView profileTitleTextView = (TextView)profileListItemView.findViewById(R.id.profileSettingTitle);
        TextView profileValueTextView = (TextView)profileListItemView.findViewById(R.id.profileSettingValue);

        //this gives the string name of items
        String profileTitle = (String)getItem(location);
        //set the title first
        profileTitleTextView.setText(profileTitle + ": ");

        //Set up the global unit value
        if(profileTitle.equals(mContext.getString(R.string.profile_units))) {
            // Shows the global unit and the blood-glucose-unit preference separated by a comma.
            profileValueTextView.setText(preference.getGlobalUnit() + ", " + preference.getBGUnit());
            profileListItemView.setTag(mContext.getString(R.string.profile_units));
        }

        //Set up the email value
        if(profileTitle.equals(mContext.getString(R.string.profile_email))) {
            profileValueTextView.setText(preference.getEmail());
            // Email and BMI get title-coloured text on a grey background, marking the two rows
            // that the activity refuses to edit.
            profileValueTextView.setTextColor(mContext.getResources().getColor(R.color.titletextcolor));
            profileListItemView.setTag(mContext.getString(R.string.profile_email));
            profileListItemView.setBackgroundColor(mContext.getResources().getColor(R.color.greybackgroundcolor));
        }

        //Set up the name value
        if(profileTitle.equals(mContext.getString(R.string.profile_name))) {
            // The name is shown if either part is non-empty. The trim removes the joining space
            // when one part is empty, so a first name alone appears with no trailing space.
            if(!profile.firstName.equals("") || !profile.lastName.equals(""))
                profileValueTextView.setText((profile.firstName + " " + profile.lastName).trim());
            profileListItemView.setTag(mContext.getString(R.string.profile_name));
        }

        //Set up the ID value
        if(profileTitle.equals(mContext.getString(R.string.profile_ID))) {
            if(!profile.userSpecificID.equals(""))
                profileValueTextView.setText(profile.userSpecificID);
            profileListItemView.setTag(mContext.getString(R.string.profile_ID));
        }

        if(profileTitle.equals(mContext.getString(R.string.profile_gender))) {
            // Gender "0" shows male, and any other value, including an empty string, shows female.
            if(profile.gender.equals("0"))
                profileValueTextView.setText(mContext.getString(R.string.gender_male));
            else
                profileValueTextView.setText(mContext.getString(R.string.gender_female));
            profileListItemView.setTag(mContext.getString(R.string.profile_gender));
        }

        //DOB skip handler
        if(profileTitle.equals(mContext.getString(R.string.profile_birth))) {
            // When the birth date was skipped the row says so. Otherwise only the year is shown,
            // with + "" turning it into text.
            if(dobSkip)
                profileValueTextView.setText("Skipped");
            else
                profileValueTextView.setText(profile.DOBYear + "");
            profileListItemView.setTag(mContext.getString(R.string.profile_birth));
        }

        if(profileTitle.equals(mContext.getString(R.string.profile_condition))) {
            //convert the condition and ethnicity to string
            String medicalCondition = AlroRexConfiguration.
                    getMedicationConditionString(mContext, profile.medicationConditions);
            String ethnicityString = null;
            // -1 means no ethnicity was recorded, so the race lookup is skipped and
            // ethnicityString stays null.
            if(profile.ethnicity != -1) {
                ethnicityString = AlroRexConfiguration.getRaceString(mContext, profile.ethnicity);
            }
            String completeMedicalConditionString = "";
            // Both parts present are joined by a space, one part alone is shown as is, and neither
            // gives an empty value.
            if(medicalCondition != null) {
                if(ethnicityString != null)
                    completeMedicalConditionString += medicalCondition + " " + ethnicityString;
                else
                    completeMedicalConditionString += medicalCondition;
            } else if(ethnicityString != null) {
                completeMedicalConditionString += ethnicityString;
            }
            profileValueTextView.setText(completeMedicalConditionString);
            profileListItemView.setTag(mContext.getString(R.string.profile_condition));
        }

        //weight handler
        if(profileTitle.equals(mContext.getString(R.string.profile_weight))) {
            // Metric weight is rounded with Math.rint but printed as a double, so 68.4 shows as
            // "68.0 kg". Imperial weight is converted, rounded and cast to int, giving for example
            // "150 lbs".
            if(profile.measureUnit.equals("0"))//metric system
                profileValueTextView.setText(Math.rint(profile.weight) + " kg");
            else {//imperial system
                double weightImperic = AlroRexConfiguration.convertWeightMetricToImp(profile.weight);
                profileValueTextView.setText((int)Math.rint(weightImperic) + " lbs");
            }
            //processing tag
            profileListItemView.setTag(mContext.getString(R.string.profile_weight));
        }

        //height handler
        if(profileTitle.equals(mContext.getString(R.string.profile_height))) {
            if(profile.measureUnit.equals("0"))//metric system
                profileValueTextView.setText(Math.rint(profile.height) + " cm");
            else {//imperial system
                AlroRexHeightImp heightImp = AlroRexConfiguration.convertHeightMetricToImp(profile.height);
                int feet = (int)Math.rint(heightImp.feet);
                int inches = (int)Math.rint(heightImp.inches);
                // Feet and inches are rounded separately, so inches can round up to 12. For
                // example, 5 ft 11.6 in becomes 5 and 12, then carries to 6 feet 0 inches.
                if (inches >= 12) {
                    feet += inches / 12;
                    inches = inches % 12;
                }
                // The text is the feet, a single quote mark, the inches and a double quote mark.
                profileValueTextView.setText(feet + " \' " + inches + " \'\' ");
            }
            //processing tag
            profileListItemView.setTag(mContext.getString(R.string.profile_height));
        }

        //Calories distribution handler
        if(profileTitle.equals(mContext.getString(R.string.profile_calories))) {
            profileValueTextView.setText(profile.caloriesDistribution);
            //processing tag
            profileListItemView.setTag(mContext.getString(R.string.profile_calories));
        }

        //waist handler
        if(profileTitle.equals(mContext.getString(R.string.profile_waist))) {
            // Metric waist is shown as a rounded double in cm. Imperial waist is converted,
            // rounded to an int and followed by an inch mark.
            if(profile.measureUnit.equals("0")) //metric system
                profileValueTextView.setText(Math.rint(profile.waistSize) + " cm");
            else {
                double waistImperic = AlroRexConfiguration.convertWaistMetricToImp(profile.waistSize);
                profileValueTextView.setText((int)Math.rint(waistImperic) + " \'\' ");
            }
            //processing tag
            profileListItemView.setTag(mContext.getString(R.string.profile_waist));
        }

        //BMI handler
        if(profileTitle.equals(mContext.getString(R.string.profile_bmi))) {
            // Formatted with the shared floatFormat. The value is the one computed in the
            // constructor, or the stored one if height or weight was zero.
            profileValueTextView.setText(AlroRexConfiguration.floatFormat.format(profile.BMI));
            profileValueTextView.setTextColor(mContext.getResources().getColor(R.color.titletextcolor));
            profileListItemView.setBackgroundColor(mContext.getResources().getColor(R.color.greybackgroundcolor));
            //processing tag
            profileListItemView.setTag(mContext.getString(R.string.profile_bmi));
        }

        //Access Code
        if(profileTitle.equals(mContext.getString(R.string.profile_access))) {
            // Calories distribution and access code are shown exactly as stored in the profile,
            // with no conversion.
            profileValueTextView.setText(profile.accessCode);
            //processing tag
            profileListItemView.setTag(mContext.getString(R.string.profile_access));
        }
        // Tags are assigned only inside the matching blocks, so the click listener sees null for
        // any title not handled above.
        return profileListItemView;
    }
}
