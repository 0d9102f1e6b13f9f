/*
 * Dialog opened from the "measurementTable" menu item of the serving screens. It lists the
 * imperial / metric equivalents of assets/measurementtable.xml, one expandable group per
 * measurement type, through AlroRexMeasurementTableListAdapter.
 */
package app.AlroRex.MealRecord;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import app.AlroRex.MealRecord.AddFoodItems.AlroRexMeasurementTableListAdapter;

import com.AlroRex.GlucoGuideplus.R;

public class MeasurementConversionTableFragment extends DialogFragment {

	public static MeasurementConversionTableFragment newInstance() {
		return new MeasurementConversionTableFragment();
	}

	public MeasurementConversionTableFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		getDialog().setTitle("Measurement Conversion");

		View rootView = inflater.inflate(R.layout.fragment_measurement_conversion_table, container, false);

		ExpandableListView measurementListView = (ExpandableListView) rootView.findViewById(R.id.measurementTableListView);
		measurementListView.setAdapter(new AlroRexMeasurementTableListAdapter(getActivity()));

		return rootView;
	}
}
