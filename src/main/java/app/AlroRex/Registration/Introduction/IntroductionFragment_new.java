/*
 * Inflates the fixed gg_introduction_fragment_new layout used as the first introduction page, with
 * no arguments read and no listeners attached.
 */
package app.AlroRex.Registration.Introduction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.AlroRex.GlucoGuideplus.R;

public class IntroductionFragment_new extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup introductionView= (ViewGroup) inflater.inflate(R.layout.gg_introduction_fragment_new, container, false);
        return introductionView;
    }
}
