/*
 * The profile setting page for the share of the daily calories given to each meal. It reads the
 * distribution from the macro-nutrient estimate XML, lets the user edit one percentage per meal
 * through ProfileSettingMealDistributionListAdapter and, when the percentages add up to 100,
 * writes them back and keeps the profile's CaloriesDistribution in step. The host activity sets
 * isNewUsr after the layout is inflated; it is read only when leaving, to choose the list to
 * return to.
 */
package app.AlroRex.ProfileSettings;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.MacroNutrientEstimateXMLManager;
import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class ProfileSettingMealCaloriesDistributionFragment extends Fragment {

    private static final String TAG = "ProfileMealDistribution";

    /**
     * Set by ProfileSettingMealDistributionActivity after inflation.
     */
    public boolean isNewUsr = false;

    private ProfileSettingMealDistributionListAdapter mealDistributionListAdapter;
    /**
     * Reads the distribution when the page is created and writes it back in saveAndExit.
     */
    private MacroNutrientEstimateXMLManager macroNutrientEstimateXMLManager;
    /**
     * The per-meal percentages. The adapter edits this same list, so saveAndExit saves the user's
     * changes from it.
     */
    private ArrayList<Float> distributions;
    /**
     * Source of the daily calorie balance used for every kcal figure on this page.
     */
    private AlroRexPreference preference;

    private ListView mealCaloriesDistributionListView;
    private TextView totalPercentageTextView;
    private TextView dailyCaloriesIntakenTextView;
    private TextView dailyCaloriesTextView;

    public ProfileSettingMealCaloriesDistributionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_gluco_guide_meal_calories_distribution, container, false);

        mealCaloriesDistributionListView = (ListView) fragmentView.findViewById(R.id.mealDistributionList);
        dailyCaloriesTextView = (TextView) fragmentView.findViewById(R.id.totalCalories);
        totalPercentageTextView = (TextView) fragmentView.findViewById(R.id.totalPercentage);
        dailyCaloriesIntakenTextView = (TextView) fragmentView.findViewById(R.id.dailyIntakeValue);
        Button resetButton = (Button) fragmentView.findViewById(R.id.reset_button);
        Button questionButton = (Button) fragmentView.findViewById(R.id.question_button);
        // Saving is done from the action bar here, not by the registration "next" button.
        fragmentView.findViewById(R.id.next_button).setVisibility(View.GONE);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter holds the distributions list itself, so this resets that list.
                mealDistributionListAdapter.clear();
                // Restores four equal shares of 25 %, which add up to 4 × 25 = 100.
                for (int i = 0; i < 4; i++)
                    mealDistributionListAdapter.add(25.0f);
                // The total is set by hand to the 100 % those four shares make.
                mealDistributionListAdapter.totalDistribution = 100.0f;
                mealDistributionListAdapter.notifyDataSetChanged();

                // At 100 % the meal total is the whole daily balance, so the balance is shown
                // directly; the int cast truncates, so 1999.8 shows as "1999 kcals".
                dailyCaloriesTextView.setText((int) preference.getDailyCalorieBalance() + " kcals");
                totalPercentageTextView.setText(getActivity().getString(R.string.total_percentage));
                totalPercentageTextView.setTextColor(getActivity().getResources().getColor(R.color.valuetextcolor));
                dailyCaloriesTextView.setTextColor(getActivity().getResources().getColor(R.color.valuetextcolor));
            }
        });

        questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                // The message view is looked up only after show(), once the dialog has built its
                // layout. It is then given HTML text, and LinkMovementMethod makes the links in it
                // tappable.
                builder.setMessage("").setTitle(R.string.meal_target_calories_title);
                AlertDialog dialog = builder.create();
                dialog.show();
                TextView message = (TextView) dialog.findViewById(android.R.id.message);
                message.setMovementMethod(LinkMovementMethod.getInstance());
                message.setText(Html.fromHtml(AlroRexConfiguration.BMRWebSite));
            }
        });

        // Created first because the XML manager below is built with this preference.
        preference = new AlroRexPreference(getActivity());
        macroNutrientEstimateXMLManager = new MacroNutrientEstimateXMLManager(getActivity(), preference);
        distributions = macroNutrientEstimateXMLManager.obtainMealCaloriesDistribution();
        // This runs before the calorie balance is read from preference further down.
        AlroRexConfiguration.setTargetCaloriesForUsers(getActivity(), preference);

        // The adapter gets the same list object that saveAndExit later writes to the XML and the
        // profile.
        mealDistributionListAdapter = new ProfileSettingMealDistributionListAdapter(getActivity(), distributions);
        // The adapter updates these two views on every edit, so they are handed over first.
        mealDistributionListAdapter.setDailyCaloriesTextView(dailyCaloriesTextView);
        mealDistributionListAdapter.setTotalPercentageTextView(totalPercentageTextView);
        mealCaloriesDistributionListView.setAdapter(mealDistributionListAdapter);
        // Lets views inside the rows take focus before the ListView itself, so the per-meal fields
        // can be edited.
        mealCaloriesDistributionListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        dailyCaloriesIntakenTextView.setText((int) preference.getDailyCalorieBalance() + " kcals");
        // The kcal figure is the share of the daily balance the percentages cover, rounded. For
        // example, 90 % of 2000 kcal shows "1800 kcals".
        dailyCaloriesTextView.setText(Math.round(mealDistributionListAdapter.totalDistribution / 100.0f
                * preference.getDailyCalorieBalance()) + " kcals");
        // The int cast truncates, so a total of 99.7 shows as "99%".
        totalPercentageTextView.setText((int) mealDistributionListAdapter.totalDistribution + "%");

        return fragmentView;
    }

    /**
     * Go back to the profile list this page was opened from.
     */
    public void exit() {
        // Picks the list to return to from isNewUsr. A new instance of that list is started and
        // this activity is finished, so nothing stays behind on the back stack.
        Class nextActivity;
        if (isNewUsr)
            nextActivity = ProfileSettingNewUsrActivity.class;
        else
            nextActivity = ProfileSettingActivity.class;
        Intent intent = new Intent(getActivity(), nextActivity);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        getActivity().finish();
    }

    /**
     * Save the distribution if it adds up to 100 % and leave; otherwise tell the user and stay.
     */
    public void saveAndExit() {
        float totalDistribution = mealDistributionListAdapter.totalDistribution;
        // Accepts totals above 99.5 and up to 100, which leaves room for float rounding of the
        // shares. For example, 99.6 passes, while 99.5 and 100.2 are refused.
        if (totalDistribution > 99.5f && totalDistribution <= 100) {
            // If the profile write below fails, this XML change has already been made and the page
            // stays open.
            macroNutrientEstimateXMLManager.updateMacroNutritionConfigXML(distributions);

            // the profile keeps the same distribution as "25/25/25/25"
            String caloriesDistribution = "";
            // Joins the shares, each rounded to a whole number, with "/". For example, [30.4,
            // 29.6, 25, 15] becomes "30/30/25/15".
            for (int i = 0; i < distributions.size(); i++) {
                if (i > 0)
                    caloriesDistribution += "/";
                caloriesDistribution += Math.round(distributions.get(i));
            }
            // Loads the stored profile, or a default one if it cannot be read, so only
            // caloriesDistribution changes before it is written back through the same manager.
            ProfileUpdatingManager profileUpdating = new ProfileUpdatingManager();
            profileUpdating.profile.caloriesDistribution = caloriesDistribution;
            try {
                profileUpdating.profileXMLManager.updateProfileXMLFile(profileUpdating.profile);
            } catch (Exception e) {
                Log.e(TAG, "Can not save the calories distribution: " + e.toString());
                Toast.makeText(getActivity(), "The profile could not be saved.", Toast.LENGTH_LONG).show();
                // Returns without calling exit(), so the user stays on the page after the toast.
                return;
            }
            exit();
        } else {
            // The total is out of range, so nothing is saved and the page stays open with an
            // explanation.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.setMessage(R.string.meal_distribution_dialog_content)
                    .setTitle(R.string.meal_distribution_dialog_title);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public interface OnMealDistributionFragmentInteractionListener {
        void onMealDistributionFragmentInteraction(Uri uri);
    }
}
