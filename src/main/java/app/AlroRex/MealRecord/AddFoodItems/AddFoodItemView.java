/*
 * Inflates the gg_addfood_listitem layout straight into this LinearLayout on construction, so each
 * instance is one ready-made row with no extra wrapper view.
 */
package app.AlroRex.MealRecord.AddFoodItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.AlroRex.GlucoGuideplus.R;

public class AddFoodItemView extends LinearLayout {

    public AddFoodItemView(Context context) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.gg_addfood_listitem, this, true);
    }
}
