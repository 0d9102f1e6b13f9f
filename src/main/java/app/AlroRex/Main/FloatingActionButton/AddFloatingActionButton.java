/*
 * Supplies the plus icon for a floating action button by drawing a bundled white bitmap, scaled to
 * the plus-icon dimension, inside a ShapeDrawable. getIconDrawable overrides the parent's hook and
 * reads both sizes once, and the anonymous Shape uses them each time it draws. zoomImage does the
 * resizing.
 */
package app.AlroRex.Main.FloatingActionButton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;

import com.AlroRex.GlucoGuideplus.R;

/** 
 * The Class AddFloatingActionButton
 * This is added FABs plus button.
 */
public class AddFloatingActionButton extends FloatingActionButton {
	
    int mPlusColor;
    
    public AddFloatingActionButton(Context context) {
        this(context, null);
    }

    public AddFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    Drawable getIconDrawable() {
        final float iconSize = getDimension(R.dimen.fab_icon_size);
        final float floatButtonSize = getDimension(R.dimen.fab_plus_icon_size);
        // With iconSize 24 and floatButtonSize 14 this gives 5.
        final float plusOffset = (iconSize - floatButtonSize) / 2;
        
        Shape shape = new Shape() { 
            
            @Override
			@SuppressLint("NewApi")
			public void draw(Canvas canvas, Paint paint) {
				// The resource is decoded and rescaled on every draw call.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.float_button_white);
				bitmap = zoomImage(bitmap,floatButtonSize, floatButtonSize);
		        // 2*plusOffset equals iconSize minus floatButtonSize, so the bitmap's right edge
		        // meets the icon's right edge (x=10 in the example above), with its top at 0.
		        canvas.drawBitmap(bitmap,  2*plusOffset, 0, paint);
            }
        };
        return new ShapeDrawable(shape);
    }
    
    /** 
     * zoomImage
     * take the original bitmap and zoom to the needed size by the new width and height.
     */
    public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) { 
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is not kept: a 100x50 source aimed
        // at 14x14 gives 0.14 and 0.28.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        // Passing true smooths the scaled pixels.
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int)width, (int)height, matrix, true); 
        return bitmap; 
    }     
}
