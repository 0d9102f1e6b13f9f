package app.AlroRex.Camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Surface that shows the live camera preview in AlroRexCameraActivity. It keeps the aspect ratio
 * set by setAspectRatio (the picture size), so the preview is not stretched; the activity crops
 * it to a square with its overlays.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "GGCP";

    private SurfaceHolder mHolder;
    private Camera mCamera;

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;

        // get notified when the underlying surface is created and destroyed
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    /**
     * Sets the aspect ratio of this view; the size of the view is measured from it.
     *
     * @param width  relative horizontal size
     * @param height relative vertical size
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // fill the width, keep the ratio
            setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // the surface exists, tell the camera where to draw the preview
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Error setting camera preview: " + e.getMessage());
        } catch (RuntimeException e) {
            Log.e(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mHolder.getSurface() == null || mCamera == null) {
            return;
        }
        // stop the preview before changing it, then restart it on the new surface
        try {
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            // the preview was not running
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Error restarting camera preview: " + e.getMessage());
        } catch (RuntimeException e) {
            Log.e(TAG, "Error restarting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // the activity releases the camera
    }
}
