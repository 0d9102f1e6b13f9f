/*
 * Shows a dialog that cannot be cancelled and lists the names of recognised food labels as a
 * multiple-choice list. It keeps a parallel list of Boolean flags, one per label in list order,
 * and toggles a flag on every row tap. The close button dismisses the dialog and passes the flag
 * list to the host activity through OnMutliFoodSelectionListener. The add-food button instead
 * dismisses, puts "Skipped" and the photo file name on the activity's intent, returns
 * RESULT_CANCELED and finishes the activity. onAttach requires the host to implement the listener,
 * and flags given through setSelectedIndexes before the view is built come back as checked rows.
 */
package app.AlroRex.MealRecord;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ImageRecognitionLabelEntity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class MealNameAutoMultiSelectionFragment extends DialogFragment {
    /**
     * Bundle keys: newInstance writes its values under these keys and onCreateView reads them back
     * from getArguments().
     */
    private static final String ARG_PARAM2 = "mealLabels";
    private static final String ARG_PARAM3 = "selectedIndexs";
    private static final String ARG_PARAM4 = "mealTitle";
    private static final String ARG_PARAM5 = "imageFileName";
    /**
     * One flag per label, in the same order as the list rows, where true means checked. If nothing
     * has been set before the view is built, onCreateView creates it all false, so three labels
     * give [false, false, false].
     */
    private ArrayList<Boolean> selectedIndexes;
    private OnMutliFoodSelectionListener mListener;

    private static Bundle args;

    private static String imageFileName;

    /**
     * Packs the labels, title and image file name into the arguments bundle. The file name also
     * goes into a static field, so that field holds the value from whichever instance was created
     * last.
     */
    public static MealNameAutoMultiSelectionFragment newInstance(
            ArrayList<ImageRecognitionLabelEntity> mealLabels,
            String mealTitle, String _imageFileName) {
        MealNameAutoMultiSelectionFragment fragment = new MealNameAutoMultiSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM2, mealLabels);
        args.putString(ARG_PARAM4, mealTitle);
        args.putString(ARG_PARAM5, _imageFileName);
        fragment.setArguments(args);
        imageFileName = _imageFileName;
        return fragment;
    }

    public ArrayList<Boolean> getSelectedIndexes() {
        return selectedIndexes;
    }

    /**
     * To pre-check rows, call this before onCreateView runs. Rows are checked by index from this
     * list, so its length should match the label count.
     */
    public void setSelectedIndexes(ArrayList<Boolean> selectedIndexes) {
        this.selectedIndexes = selectedIndexes;
    }

    public MealNameAutoMultiSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (args != null) {
            // The dialog title comes from the mealTitle argument when arguments exist.
            getDialog().setTitle(args.getString(ARG_PARAM4));
        } else {
            getDialog().setTitle("Meal name: ");
        }

        // Because the dialog cannot be cancelled, it only closes through the two buttons below.
        getDialog().setCancelable(false);

        View rootView = inflater.inflate(
                R.layout.fragment_meallabel_selection, container, false);

        Button closeButton = (Button) rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MealNameAutoMultiSelectionFragment.this.dismiss();
                // The listener gets the same list object the fragment keeps toggling, not a copy
                // of it.
                mListener.OnMutliFoodSelectionListener(selectedIndexes);

            }
        });

        Button addFoodItem = (Button) rootView.findViewById(R.id.addFoodItemButton);
        addFoodItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MealNameAutoMultiSelectionFragment.this.dismiss();
                // The activity's own launching intent is reused as the result data, with the skip
                // flag and photo file name added to it.
                Intent iv =  getActivity().getIntent();

                iv.putExtra("Skipped", true);
                iv.putExtra("MealPhotoURL", args != null ? args.getString(ARG_PARAM5) : null);
                // If the activity is embedded in a parent activity, the result is set on the
                // parent; otherwise it is set on the activity itself.
                if (getActivity().getParent() == null) {
                    getActivity().setResult(Activity.RESULT_CANCELED, iv);
                } else {
                    getActivity().getParent()
                            .setResult(Activity.RESULT_CANCELED, iv);
                }
                AlroRexConfiguration.activityAnimationLeave(getActivity());
                getActivity().finish();

            }
        });


        ArrayList<ImageRecognitionLabelEntity> imageRecognitionLabelEntities = args.getParcelableArrayList(ARG_PARAM2);

        ArrayList<String> labels = new ArrayList<>();

        // The list is only created when absent, so flags preset by the setter, or left from an
        // earlier view creation, are kept.
        if(selectedIndexes == null){
            selectedIndexes = new ArrayList<Boolean>(Collections.nCopies(imageRecognitionLabelEntities.size(), false));
        }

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
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, labelStringArray);
            labelList.setAdapter(adapter);

            labelList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            // Restores the checked state of each row whose flag is true, so the list matches the
            // flags when the dialog opens.
            for(int i = 0; i < selectedIndexes.size(); i++){
                if(selectedIndexes.get(i) == true){
                    labelList.setItemChecked(i, true);
                }
            }

            labelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In multiple-choice mode the ListView flips its own check mark on each tap,
                    // and this line flips the matching flag, which keeps the two in step. Tapping
                    // row 1 twice turns its flag false, then true, then false again.
                    selectedIndexes.set(position,!selectedIndexes.get(position));
                }
            });
        }


        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time, with a clearer message, when the host activity does
            // not implement the listener.
            mListener = (OnMutliFoodSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMutliFoodSelectionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnMutliFoodSelectionListener {
        void OnMutliFoodSelectionListener(ArrayList<Boolean> mealLabels);
    }

}
