/*
 * Shows the user's per-meal share of daily calories as an editable list, and lets them save it and
 * go on to the main screen. The preference, XML manager, distributions list and adapter are
 * rebuilt in setMenuVisibility each time the fragment becomes visible. The view references come
 * from onCreateView, so onCreateView must run first, and the buttons rely on an earlier visible
 * call having built the adapter. Reset refills four equal 25 percent shares, and the question
 * button shows an HTML help dialog. The next button saves through the XML manager only when the
 * running total is just under or at 100.
 */
package app.AlroRex.Registration.MealDistribution;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.MacroNutrientEstimateXMLManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.ProfileSettings.ProfileSettingMealDistributionListAdapter;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MealCaloriesDistributionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MealCaloriesDistributionFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final int pageIndex = 0;

    private ProfileSettingMealDistributionListAdapter mealDistributionListAdapter;
    private MacroNutrientEstimateXMLManager macroNutrientEstimateXMLManager;
    /**
     * Per-meal percentages: loaded from the XML manager on each visible call, replaced by four 25
     * values on reset, and written back by saveAndExit.
     */
    private ArrayList<Float> distributions;

    private ListView mealCaloriesDistributionListView;
    private AlroRexPreference preference;

    private TextView totalPercentageTextView;
    private TextView dailyCaloriesIntakenTextView;
    private TextView dailyCaloriesTextView;
    private Button resetButton;

    /**
     * Stores both strings in the argument bundle under ARG_PARAM1 and ARG_PARAM2, which the
     * platform keeps when it recreates the fragment.
     */
    public static MealCaloriesDistributionFragment newInstance(String param1, String param2) {
        MealCaloriesDistributionFragment fragment = new MealCaloriesDistributionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public MealCaloriesDistributionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View fragmentView  = inflater.inflate(R.layout.fragment_gluco_guide_meal_calories_distribution, container, false);

        mealCaloriesDistributionListView = (ListView) fragmentView.findViewById(R.id.mealDistributionList);
        dailyCaloriesTextView = (TextView) fragmentView.findViewById(R.id.totalCalories);
        totalPercentageTextView = (TextView) fragmentView.findViewById(R.id.totalPercentage);
        dailyCaloriesIntakenTextView = (TextView) fragmentView.findViewById(R.id.dailyIntakeValue);
        resetButton = (Button) fragmentView.findViewById(R.id.reset_button);

        // Reset rebuilds the list as four equal shares that sum to 100, and sets the labels back
        // to the full daily balance in the normal value colour.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mealDistributionListAdapter.clear();
                // A new list is assigned here, so a later saveAndExit writes these four values.
                distributions = new ArrayList<Float>();
                distributions.add(25.0f);
                distributions.add(25.0f);
                distributions.add(25.0f);
                distributions.add(25.0f);
                mealDistributionListAdapter.addAll(distributions);
                mealDistributionListAdapter.notifyDataSetChanged();
                mealCaloriesDistributionListView.invalidate();

                // The int cast truncates, so a balance of 1850.7 shows as "1850 kcals".
                dailyCaloriesTextView.setText((int)preference.getDailyCalorieBalance() + " kcals");
                dailyCaloriesIntakenTextView.setText((int)preference.getDailyCalorieBalance() + " kcals");
                totalPercentageTextView.setText(getActivity().getString(R.string.total_percentage));
                totalPercentageTextView.setTextColor(getActivity().getResources().getColor(R.color.valuetextcolor));
                dailyCaloriesTextView.setTextColor(getActivity().getResources().getColor(R.color.valuetextcolor));

                // saveAndExit tests this field, so setting it to 100 lets the reset values pass
                // its range check.
                mealDistributionListAdapter.totalDistribution = 100.0f;
            }
        });
        Button questionButton = (Button) fragmentView.findViewById(R.id.question_button);

        // The help dialog is shown first and its message view is filled afterwards, because the
        // message TextView can only be looked up once the dialog is showing. setMessage makes sure
        // the dialog has a message view to find.
        questionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.setMessage("")
                        .setTitle(R.string.meal_target_calories_title);

                AlertDialog dialog = builder.create();
                dialog.show();
                ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                ((TextView)dialog.findViewById(android.R.id.message)).setText(Html.fromHtml(AlroRexConfiguration.BMRWebSite));
            }
        });

        Button registrationDoneButton = (Button) fragmentView.findViewById(R.id.next_button);
        registrationDoneButton.setVisibility(View.VISIBLE);
        registrationDoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveAndExit();
            }
        });

        return fragmentView;
    }

    /**
     * Starts the main activity, finishes the host so Back does not return to this screen, and
     * fades between them. overridePendingTransition must follow startActivity and finish to affect
     * that transition.
     */
    public void exit()
    {
        Intent intent = new Intent(getActivity(), AlroRexMainActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void saveAndExit()
    {
        // Accepts totals in (99.5, 100]. For example, 99.6 saves, while 99.5 and 100.2 show the
        // warning dialog instead.
        if(mealDistributionListAdapter.totalDistribution > 99.5f && mealDistributionListAdapter.totalDistribution <= 100) {
            // The write happens before exit(), so it finishes before the host activity is
            // finished.
            macroNutrientEstimateXMLManager.updateMacroNutritionConfigXML(distributions);
            exit();
        }
        else
        {
            // When the total is out of range the user stays on this screen, and the OK button only
            // closes the dialog.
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

    /**
     * Used as the visibility hook. On every visible call the distribution is reloaded from the XML
     * manager and a new adapter replaces the old one, so unsaved edits from an earlier visit are
     * dropped. It uses mealCaloriesDistributionListView, so it must come after onCreateView.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        if (visible) {
            preference = new AlroRexPreference(getActivity());

            macroNutrientEstimateXMLManager = new MacroNutrientEstimateXMLManager(getActivity(), preference);
            distributions  = macroNutrientEstimateXMLManager.obtainMealCaloriesDistribution();
            // Runs before the two labels below read getDailyCalorieBalance.
            AlroRexConfiguration.setTargetCaloriesForUsers(getActivity(), preference);

            //===================== Meal distribution list =============================================================
            mealDistributionListAdapter = new ProfileSettingMealDistributionListAdapter(getActivity(), distributions);
            mealCaloriesDistributionListView.setAdapter(mealDistributionListAdapter);
            // FOCUS_AFTER_DESCENDANTS lets focusable widgets inside the rows take focus before the
            // list itself does.
            mealCaloriesDistributionListView.setDescendantFocusability(
                    ViewGroup.FOCUS_AFTER_DESCENDANTS);

            // The adapter receives the total-calorie and percentage labels; the reset handler
            // writes to these same two labels directly.
            mealDistributionListAdapter.setDailyCaloriesTextView(dailyCaloriesTextView);
            mealDistributionListAdapter.setTotalPercentageTextView(totalPercentageTextView);

            // Both labels start at the full daily balance, truncated to whole kcals.
            dailyCaloriesTextView.setText((int)preference.getDailyCalorieBalance() + " kcals");
            dailyCaloriesIntakenTextView.setText((int)preference.getDailyCalorieBalance() + " kcals");
        }
    }
}
