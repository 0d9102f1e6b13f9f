package app.AlroRex.Registration;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the registration steps. Steps are changed by the screens' own buttons
 * (setCurrentItem), not by swiping, so a step cannot be left before its data is taken.
 */
public class RegistrationViewPager extends ViewPager {

    public RegistrationViewPager(Context context) {
        super(context);
    }

    public RegistrationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
