package app.AlroRex.Main.FloatingActionButton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.AlroRex.GlucoGuideplus.R;

/**
 * The Class FloatingActionButton
 * A round button floating over the main screen for quick input of one feature.
 * The circle takes the colour of the android:background the layout gives (a default colour
 * otherwise, darker while pressed); the icon (android:src, or getIconDrawable() of a subclass)
 * is drawn centred in a square of fab_icon_size.
 */
public class FloatingActionButton extends ImageButton {
    private static final int DEFAULT_COLOR = 0xFF1E88E5;

    private int mColorNormal;
    private int mColorPressed;
    private Drawable mIcon;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    void init() {
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            mColorNormal = ((ColorDrawable) background).getColor();
        } else {
            mColorNormal = DEFAULT_COLOR;
        }
        mColorPressed = darkenColor(mColorNormal);
        mIcon = getDrawable();
        setScaleType(ScaleType.FIT_CENTER);
        updateBackground();
    }

    /**
     * The icon drawn in the middle of the button: the layout's android:src.
     */
    Drawable getIconDrawable() {
        if (mIcon != null) {
            return mIcon;
        }
        return new ColorDrawable(Color.TRANSPARENT);
    }

    float getDimension(int id) {
        return getResources().getDimension(id);
    }

    void updateBackground() {
        StateListDrawable circle = new StateListDrawable();
        circle.addState(new int[] { android.R.attr.state_pressed }, createCircle(mColorPressed));
        circle.addState(new int[] {}, createCircle(mColorNormal));
        setBackground(circle);
        setImageDrawable(getIconDrawable());
    }

    private Drawable createCircle(int color) {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    private static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keep the icon in a square of fab_icon_size in the middle of the circle
        final int iconSize = (int) getDimension(R.dimen.fab_icon_size);
        final int horizontalPadding = Math.max(0, (w - iconSize) / 2);
        final int verticalPadding = Math.max(0, (h - iconSize) / 2);
        if (getPaddingLeft() != horizontalPadding || getPaddingTop() != verticalPadding) {
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        }
    }
}
