/*
 * Shows three tappable option rows for adding a food (text search, manual entry and barcode scan)
 * and hands each tap to the hosting add-food activity. One shared touch listener tints whichever
 * row is being pressed. Separate click listeners call the matching method on the host, so the
 * fragment must be hosted by AlroRexFoodItemAddActivity or the cast in each click fails.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.AlroRex.MealRecord.AddFoodItems.AlroRexFoodItemAddActivity;

import com.AlroRex.GlucoGuideplus.R;

public class FoodAddOptionsDescriptionFragment extends Fragment {


    private static final String TAG = "FAODF";


    private View fragmentView;
    private LinearLayout logOptionSearch;
    private LinearLayout logOptionManual;
    private LinearLayout logOptionBarCode;

    /**
     * Shared by all three rows. Any action other than ACTION_UP, including the first press, paints
     * the row with the group background, and lifting the finger restores transparency. Returning
     * false leaves the event unconsumed, so the row's click listener still fires.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.color.transparent);
            } else {
                v.setBackgroundResource(R.color.group_item_bg);
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        fragmentView = inflater.inflate(
                R.layout.fragment_food_search_options, container, false);

        // The rows are looked up in the freshly inflated view, so these lookups must come after
        // the inflate call above.
        logOptionSearch = (LinearLayout) fragmentView.findViewById(R.id.search_option_text);
        logOptionManual = (LinearLayout) fragmentView.findViewById(R.id.search_option_manual);
        logOptionBarCode = (LinearLayout) fragmentView.findViewById(R.id.search_option_barcode);

        logOptionSearch.setOnTouchListener(onTouchListener);
        logOptionManual.setOnTouchListener(onTouchListener);
        logOptionBarCode.setOnTouchListener(onTouchListener);

        // Each click only delegates to the host activity. The fragment keeps no state of its own
        // beyond these view references.
        logOptionSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AlroRexFoodItemAddActivity) getActivity()).setSearchTextFocus();

            }
        });

        logOptionManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AlroRexFoodItemAddActivity) getActivity()).toFoodItemManualInputActivity(null);

            }
        });

        logOptionBarCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AlroRexFoodItemAddActivity) getActivity()).toFoodItemUPCScanActivity();
            }
        });

        return fragmentView;
    }


}
