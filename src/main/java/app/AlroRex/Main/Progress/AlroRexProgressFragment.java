/*
 * Shows a list of progress entries supplied by AlroRexProgressListAdapter and turns taps into
 * navigation. onCreateView must run first, since it sets mListView, which both the click handler
 * and setEmptyImage read. A tap on an entry of type GRAPH is routed by its graphType to a matching
 * history activity, which gets that entry's data list as a parcelable extra. The host activity
 * then plays the enter animation and finishes. A tap on the top message opens a link from a string
 * resource in a browser.
 */
package app.AlroRex.Main.Progress;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import app.AlroRex.BloodGlucose.History.AlroRexBloodGlucoseGraphicHistoryActivity;
import app.AlroRex.CalorieBalance.History.AlroRexCalorieBalanceHistoryActivity;
import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Exercise.History.AlroRexExerciseEntriesHistoryActivity;
import app.AlroRex.MealRecord.History.AlroRexDietHistoryActivity;
import app.AlroRex.Weight.History.AlroRexWeightHistoryActivity;

import com.AlroRex.GlucoGuideplus.R;

/**
 * A fragment showing the list of progress graphs.
 */
public class AlroRexProgressFragment extends Fragment implements AdapterView.OnItemClickListener {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private LinearLayout mTopMsg;
    
    private String mParam1;
    private String mParam2;

    private ListAdapter mAdapter;

    /**
     * Set only in onCreateView, so onItemClick and setEmptyImage would hit a null pointer if
     * called before the view is created.
     */
    private AbsListView mListView;
    
    public AlroRexProgressFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProgressFragment.
     */
    public static AlroRexProgressFragment newInstance(String param1, String param2) {
        // The values go into the argument bundle rather than fields, because the framework keeps a
        // fragment's arguments when it recreates the fragment. onCreate then reads them back.
        AlroRexProgressFragment fragment = new AlroRexProgressFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor alone. In that
        // case mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager itself adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.progress_fragment, container, false);

        //Initialize the hyperlink to Online Log Book
        LinearLayout mTopMsg = (LinearLayout) view.findViewById(R.id.layout_top_msg);
        mTopMsg.setOnClickListener(new View.OnClickListener() {
          @Override
		public void onClick(View v) {
			// ACTION_VIEW with an http(s) Uri lets the system pick a browser to open the link.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.onlineLogbookExplanationURL)));
		    startActivity(browserIntent);
          }
        });

        // configure layout Adapter object to be used
        AlroRexProgressListAdapter progressLayoutListAdapter = new AlroRexProgressListAdapter(
                getActivity());
        
        // The layout must contain a view with the platform id android.R.id.list that is an
        // AbsListView, or this cast fails.
        mListView = (AbsListView) view.findViewById(android.R.id.list);

        // Set OnItemClickListener so we can be notified on item clicks
        mListView.setOnItemClickListener(this);
        
        //Set empty view
        mListView.setEmptyView(view.findViewById(android.R.id.empty));
        // Must come after setEmptyView, since setEmptyImage reads the empty view back. If that
        // view is not an ImageView, no image is set.
        setEmptyImage();
        
        //Finally
        ((AdapterView<ListAdapter>) mListView).setAdapter(progressLayoutListAdapter);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Open the history screen of the clicked graph
    	GraphEntity ge = (GraphEntity)mListView.getAdapter().getItem(position);
    	// Each list item is expected to be a GraphEntity. Items of any other type are ignored, so
    	// only GRAPH rows navigate.
    	if ( ge.type==GraphEntity.Type.GRAPH )
    		switchActivities(ge);
    }

    /**
     * Sets the image shown when the list is empty.
     */
    public void setEmptyImage() {
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof ImageView) {
            ((ImageView) emptyView).setImageResource(R.drawable.progress_greyed_out);
        }
    }
    

	/**
	 * Each case follows the same steps: an explicit intent to the history screen, that type's data
	 * list under its own extra key, start, the enter animation, then finish. Finishing removes the
	 * current activity from the back stack. Graph types not listed fall to default and do nothing.
	 */
	public void switchActivities(GraphEntity ge) {
		switch (ge.graphType) {
		case DIET:
			Intent intent = new Intent(getActivity(), AlroRexDietHistoryActivity.class);
			intent.putParcelableArrayListExtra("DietEntryList", ge.dietData);
			startActivity(intent);
			AlroRexConfiguration.activityAnimationEnter(getActivity());
			// finish comes after startActivity and the animation, so the new screen is already
			// launched when this one closes.
			getActivity().finish();
			break;
		case EXERCISE:
			
			Intent intent2 = new Intent(getActivity(), AlroRexExerciseEntriesHistoryActivity.class);
			intent2.putParcelableArrayListExtra("ExerciseEntryList", ge.exerciseData);
			startActivity(intent2);
			AlroRexConfiguration.activityAnimationEnter(getActivity());
			getActivity().finish();
			break;
		case GLUCOSE:
			
			Intent intent3 = new Intent(getActivity(), AlroRexBloodGlucoseGraphicHistoryActivity.class);
			intent3.putParcelableArrayListExtra("BloodGlucoseEntryList", ge.bloodGlucoseData);
			startActivity(intent3);
			AlroRexConfiguration.activityAnimationEnter(getActivity());
			getActivity().finish();
			break;
		case WEIGHT:
			
			Intent intent4 = new Intent(getActivity(), AlroRexWeightHistoryActivity.class);
			intent4.putParcelableArrayListExtra("WeightEntryList", ge.weightData);
			startActivity(intent4);
			AlroRexConfiguration.activityAnimationEnter(getActivity());
			getActivity().finish();
			break;
		case CALORIE_BALANCE:
			
			Intent intent5 = new Intent(getActivity(), AlroRexCalorieBalanceHistoryActivity.class);
			intent5.putParcelableArrayListExtra("ExerciseDietEntryList", ge.calorieBalanceData);
			startActivity(intent5);
			AlroRexConfiguration.activityAnimationEnter(getActivity());
			getActivity().finish();
			break;
		default:
			break;
		}
	}
}
