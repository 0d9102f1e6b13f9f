/*
 * Dialog opened by tapping the meal-type row of the meal screen. It shows one wheel
 * ("mealTypeView") with the R.array.mealTypes names, built by MealTypePicker, which reports every
 * change straight to the meal screen through OnMealTypeFragmentInteractionListener; the Done
 * button closes the dialog.
 */
package app.AlroRex.MealRecord.AddFoodItems;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.AlroRex.MealRecord.MealTypePicker;

import com.AlroRex.GlucoGuideplus.R;

public class MealTypeSelectionFragment extends DialogFragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "mealType";
    private static final String ARG_PARAM2 = "param2";

    private int mealType;

    /**
     * Implemented by the activity that shows this dialog; it receives the index into
     * R.array.mealTypes each time the wheel moves.
     */
    public interface OnMealTypeFragmentInteractionListener {
        void OnMealTypeFragmentInteractionListener(int mealType);
    }

    /**
     * @param mealType the meal type the wheel starts on
     * @param param2   not used
     */
    public static MealTypeSelectionFragment newInstance(int mealType, String param2) {
        MealTypeSelectionFragment fragment = new MealTypeSelectionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, mealType);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MealTypeSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mealType = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle("Meal Type");

        View rootView = inflater.inflate(R.layout.fragment_meal_type_selection, container, false);

        MealTypePicker mealTypePicker = new MealTypePicker(rootView, getActivity());
        mealTypePicker.buildMealTypePicker(mealType);

        Button doneButton = (Button) rootView.findViewById(R.id.mealTypeDoneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MealTypeSelectionFragment.this.dismiss();
            }
        });

        return rootView;
    }
}
