/*
 * Shown in the add-food frame when a food search finds nothing. Besides the "no food found"
 * message it offers the two other ways to log the food, as the options fragment does: manual
 * entry and barcode scan, both started through AlroRexFoodItemAddActivity. A new search can be
 * typed into the action-bar SearchView at any time.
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

public class FoodEmptySearchDescriptionFragment extends Fragment {

    private View fragmentView;
    private LinearLayout logOptionManual;
    private LinearLayout logOptionBarCode;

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

    public FoodEmptySearchDescriptionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(
                R.layout.fragment_food_search_empty, container, false);

        logOptionManual = (LinearLayout) fragmentView.findViewById(R.id.empty_search_option_manual);
        logOptionBarCode = (LinearLayout) fragmentView.findViewById(R.id.empty_search_option_barcode);

        logOptionManual.setOnTouchListener(onTouchListener);
        logOptionBarCode.setOnTouchListener(onTouchListener);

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
