/*
 * Inflates the imperial waist wheel layout into itself and sizes itself to fill its parent. The
 * activity adds it to the waist layout before WaistValuePickerImperic looks up the three wheel
 * NumberPickers by id.
 */
package app.AlroRex.ProfileSettings.WaistSetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.AlroRex.GlucoGuideplus.R;

/**
 * The WaistImpericWheelView class is a subclass of LinearLayout
 * and is used for displaying the waist wheels (Imperial Unit)
 */
public class WaistImpericWheelView extends LinearLayout{

	/**
	 * Inflates the imperial waist wheel layout and fills the parent.
	 */
	public WaistImpericWheelView(Context context) {
		super(context);
	
		/**Inflate the ImpericWheelView defined in the XML. */
		LayoutInflater inflater = LayoutInflater.from(context); 
		// Passing true attaches the inflated wheels as children of this LinearLayout.
		inflater.inflate(R.layout.gg_wheel_waist_feetinch, this, true);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

		
		setLayoutParams(params);
		
	}

}
