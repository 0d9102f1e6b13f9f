/*
 * Shows one splash page chosen by the "index" argument: an image for indices 0 to 3 and the
 * caption at the same position in the gg_splash_strings array. The argument must be set before the
 * view is created.
 */
package app.AlroRex.Registration.Introduction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.AlroRex.GlucoGuideplus.R;

public class IntroductionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup introductionView= (ViewGroup) inflater.inflate(R.layout.gg_introduction_fragment, container, false);

        // Uses 0 when the bundle lacks "index"; the bundle itself must exist.
        int index = getArguments().getInt("index", 0);
        ImageView imageView = (ImageView) introductionView.findViewById(R.id.introductionImageView);
        TextView textView   = (TextView) introductionView.findViewById(R.id.pageIndicator);

        if(index == 0) {
            imageView.setImageResource(R.drawable.splash_1);
        }
        else if(index == 1) {
            imageView.setImageResource(R.drawable.splash_2);
        }
        else if(index == 2) {
            imageView.setImageResource(R.drawable.splash_3);
        }
        else if(index == 3) {
            imageView.setImageResource(R.drawable.splash_4);
        }
        String[] introductions = getActivity().getResources().getStringArray(R.array.gg_splash_strings);
        // Any index outside the string array throws. An index above 3 keeps the layout's own image
        // because no branch matches.
        textView.setText(introductions[index]);

        return introductionView;
    }
}
