/*
 * Shows a dialog that cannot be cancelled and lists food label names as a single-choice list, with
 * one row pre-checked from the lastMealLabelIndex argument. It tracks the chosen name and row
 * index, starting from the values passed to newInstance. Each row tap replaces both with the
 * tapped row's text and position. The close button dismisses the dialog and reports the current
 * name and index to the host activity, which onAttach requires to implement
 * OnMealLabelFragmentInteractionListener.
 */
package app.AlroRex.MealRecord;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.AlroRex.LocalDataDAO.Entities.ImageRecognitionLabelEntity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.Iterator;

public class MealNameAutoSelectionFragment extends DialogFragment {
    private static final String ARG_PARAM1 = "lastMealName";
    private static final String ARG_PARAM2 = "mealLabels";
    private static final String ARG_PARAM3 = "lastMealLabelIndex";
    private static final String ARG_PARAM4 = "mealTitle";
    /**
     * This stays "" unless lastMealName is non-empty or the user taps a row.
     */
    private String mealName = "";
    /**
     * Holds -1 until onCreateView reads lastMealLabelIndex from the arguments.
     */
    private int selectedIndex = -1;
    private OnMealLabelFragmentInteractionListener mListener;
    /**
     * This field is static, so it holds the bundle most recently written by newInstance or
     * onCreateView, across all instances of the fragment.
     */
    private static Bundle args;

    public static MealNameAutoSelectionFragment newInstance(String lastMealName, ArrayList<ImageRecognitionLabelEntity> mealLabels, int lastMealLabelIndex, String mealTitle) {
        MealNameAutoSelectionFragment fragment = new MealNameAutoSelectionFragment();
        args = new Bundle();
        args.putString(ARG_PARAM1, lastMealName);
        args.putParcelableArrayList(ARG_PARAM2, mealLabels);
        args.putInt(ARG_PARAM3, lastMealLabelIndex);
        args.putString(ARG_PARAM4, mealTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public MealNameAutoSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        args = getArguments();
        if (args != null) {
            getDialog().setTitle(args.getString(ARG_PARAM4));
        } else {
            getDialog().setTitle("Meal name: ");
        }

        getDialog().setCancelable(false);

        View rootView = inflater.inflate(
                R.layout.fragment_meallabel_selection, container, false);

        Button closeButton = (Button) rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MealNameAutoSelectionFragment.this.dismiss();
                // If no row was tapped, the values reported are those preloaded from the
                // arguments.
                mListener.OnMealLabelFragmentInteractionListener(mealName, selectedIndex);
            }
        });

        // A non-empty last meal name preloads the reported name; an empty one leaves it as "".
        if (!args.getString(ARG_PARAM1).equals("")) {
            mealName = args.getString(ARG_PARAM1);
        }

        // getInt returns 0 when the key is missing, but newInstance always stores this key.
        selectedIndex = args.getInt(ARG_PARAM3);

        ArrayList<ImageRecognitionLabelEntity> imageRecognitionLabelEntities = args.getParcelableArrayList(ARG_PARAM2);

        ArrayList<String> labels = new ArrayList<>();

        if (imageRecognitionLabelEntities != null) {
            Iterator<ImageRecognitionLabelEntity> itr = imageRecognitionLabelEntities.iterator();
            ImageRecognitionLabelEntity currLabel = null;

            while (itr.hasNext()) {
                currLabel = itr.next();
                labels.add(currLabel.Name);
            }
        }

        if (labels != null) {
            ListView labelList = (ListView) rootView.findViewById(R.id.mealLabelsListView);
            String[] labelStringArray = labels.toArray(new String[labels.size()]);
            // With this built-in row layout each row view is a TextView, and the cast in the click
            // handler relies on that.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, labelStringArray);
            labelList.setAdapter(adapter);

            labelList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Pre-checks the row of the last chosen label, so the list opens showing the previous
            // choice.
            labelList.setItemChecked(selectedIndex, true);

            labelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Takes the label text straight from the tapped row view and stores its
                    // position, so the name and index always describe the same row.
                    view.setSelected(true);
                    String item = ((TextView) view).getText().toString();
                    mealName = item;
                    selectedIndex = position;
                }
            });
        }


        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnMealLabelFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnMealLabelFragmentInteractionListener {
        void OnMealLabelFragmentInteractionListener(String mealName, int selectedIndex);
    }

}
