/*
 * Shows the list of input features and opens the matching entry screen when a row is tapped.
 * onCreateView binds an AlroRexInputListAdapter to the list and registers this fragment as its
 * click listener. A click flows through checkFeatureType, which turns the tapped feature's name
 * into a Feature_Type, and then through switchActivities, which starts that screen. The hosting
 * activity is finished after each launch, so the selected screen replaces it.
 */
package app.AlroRex.Main.Input;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import app.AlroRex.A1c.AlroRexA1CActivity;
import app.AlroRex.BloodGlucose.AlroRexBloodGlucoseRecordActivity;
import app.AlroRex.BloodPressure.AlroRexBloodPressureRecordActivity;
import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Exercise.AlroRexExerciseMainActivity;
import app.AlroRex.LocalDataDAO.Entities.AlroRexFeatureEntity;
import app.AlroRex.MealRecord.AlroRexDietMainActivity;
import app.AlroRex.Medication.AlroRexMedicineSelectionActivity;
import app.AlroRex.Sleep.AlroRexSleepActivity;
import app.AlroRex.Weight.AlroRexWeightInputActivity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class AlroRexInputFragment extends Fragment implements AdapterView.OnItemClickListener{


    /**
     * checkFeatureType reads this adapter's features list directly, so it must be set in
     * onCreateView before any click arrives.
     */
    AlroRexInputListAdapter mainLayoutListAdapter;
    private AbsListView mListView;

    /**
     * Each value selects one target activity in switchActivities.
     */
    public enum Feature_Type{
        Glucose,
        Diet,
        Exercise,
        Medication,
        BloodPressure,
        A1C,
        Sleep,
        Weight
    }

    public AlroRexInputFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.input_fragment, container, false);

        mListView = (AbsListView) view.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);

        // getActivity() supplies the context here, so the fragment must already be attached when
        // the view is created.
        mainLayoutListAdapter = new AlroRexInputListAdapter(getActivity());


        mListView.setAdapter(mainLayoutListAdapter);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              switchActivities(checkFeatureType(position));
    }

    //check the information from the feature list to find out the features that user clicks.
    public Feature_Type checkFeatureType(int position){
        Context ctx = getContext();
        ArrayList<AlroRexFeatureEntity>features = mainLayoutListAdapter.features;
        // The click position indexes the adapter's feature list directly, so the list order must
        // match the rows on screen.
        AlroRexFeatureEntity alroRexFeatureEntity = features.get(position);
        // Diet is matched against the localized feature_diet string, but every other feature is
        // matched against a fixed English name. Any name that does not match falls through to
        // Diet, so an unrecognised feature opens the diet screen.
        return (alroRexFeatureEntity.featureName.equals(ctx.getString(R.string.feature_diet))) ?
                Feature_Type.Diet : (alroRexFeatureEntity.featureName.equals("Exercise")) ?
                Feature_Type.Exercise : (alroRexFeatureEntity.featureName.equals("Blood Glucose")) ?
                Feature_Type.Glucose : (alroRexFeatureEntity.featureName.equals("Medication")) ?
                Feature_Type.Medication : (alroRexFeatureEntity.featureName.equals("Blood Pressure")) ?
                Feature_Type.BloodPressure : (alroRexFeatureEntity.featureName.equals("A1c")) ?
                Feature_Type.A1C : (alroRexFeatureEntity.featureName.equals("Weight")) ?
                Feature_Type.Weight : (alroRexFeatureEntity.featureName.equals("Sleep")) ?
                Feature_Type.Sleep : Feature_Type.Diet;
    }



    //Jump to different activities based on the Feature_Type.
    public void switchActivities(Feature_Type feature_type){
        // Each case starts the activity first, then applies the enter animation to the current
        // activity, and then finishes it, so pressing back does not return to this list.
        switch (feature_type){
            case Diet: {
                Intent intent = new Intent(getActivity(), AlroRexDietMainActivity.class);
                startActivity(intent);
                AlroRexConfiguration.activityAnimationEnter(getActivity());
                getActivity().finish();
                break;
            }
            case Exercise: {
                Intent intent = new Intent(getActivity(), AlroRexExerciseMainActivity.class);
                startActivity(intent);
                AlroRexConfiguration.activityAnimationEnter(getActivity());
                getActivity().finish();
                break;
            }
            case Glucose: {
                Intent intent = new Intent(getActivity(), AlroRexBloodGlucoseRecordActivity.class);
                startActivity(intent);
                AlroRexConfiguration.activityAnimationEnter(getActivity());
                getActivity().finish();
                break;
            }
            case Medication: {
                Intent intent = new Intent(getActivity(), AlroRexMedicineSelectionActivity.class);
                // Medication and BloodPressure are the only cases that pass "ParentActivity" =
                // "Main", so those screens can tell they were opened from here.
                intent.putExtra("ParentActivity", "Main");
                startActivity(intent);
                AlroRexConfiguration.activityAnimationEnter(getActivity());
                getActivity().finish();
                break;
            }
            case BloodPressure: {
                Intent intent = new Intent(getActivity(),AlroRexBloodPressureRecordActivity.class);
                intent.putExtra("ParentActivity", "Main");
                startActivity(intent);
                AlroRexConfiguration.activityAnimationEnter(getActivity());
                getActivity().finish();
                break;
            }
            case A1C: {
                Intent intent = new Intent(getActivity(), AlroRexA1CActivity.class);
                startActivity(intent);
                AlroRexConfiguration.activityAnimationEnter(getActivity());
                getActivity().finish();
                break;
            }
            case Weight: {
                Intent intent = new Intent(getActivity(), AlroRexWeightInputActivity.class);
                startActivity(intent);
                AlroRexConfiguration.activityAnimationEnter(getActivity());
                getActivity().finish();
                break;
            }
            case Sleep: {
                Intent intent = new Intent(getActivity(), AlroRexSleepActivity.class);
                startActivity(intent);
                AlroRexConfiguration.activityAnimationEnter(getActivity());
                getActivity().finish();
                break;
            }
        }
    }

}
