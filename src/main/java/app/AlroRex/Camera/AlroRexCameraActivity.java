/*
 * Runs a full-screen photo capture screen on the legacy android.hardware.Camera API and writes the
 * captured JPEG bytes to the file path taken from the MediaStore.EXTRA_OUTPUT Uri. onCreate wires
 * one of two button sets, chosen by the "GGCameraType" extra. onResume then starts a background
 * task that opens the camera, sets focus, flash, picture size, frame rate and orientation, and
 * builds the preview on the UI thread. A one-shot global layout listener then sizes two crop bars
 * so the visible frame is square and hides the busy overlay. The camera, its single shared
 * Parameters object and the static preview state are used by the capture, retake, flash,
 * tap-to-focus and focus callbacks; onPause releases the camera and removes the preview so the
 * next resume rebuilds both.
 */
package app.AlroRex.Camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate.AutoEstimateButtonCameraInstructions;

import com.AlroRex.GlucoGuideplus.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Expects the launching intent to carry a MediaStore.EXTRA_OUTPUT Uri and a GGCameraType under the
 * key "GGCameraType". It returns RESULT_CANCELED on cancel and RESULT_OK otherwise; the food mode
 * also returns a "ResultType" extra.
 */
public class AlroRexCameraActivity extends Activity {

    /**
     * Selects which pre-capture and post-capture layouts and buttons onCreate binds. GENERIC
     * finishes with a plain RESULT_OK. FOOD_AUTO_ESTIMATE returns the launching intent with
     * "ResultType" set to "Skipped", "Save" or "Analyze".
     */
    public enum GGCameraType {
        GENERIC,
        FOOD_AUTO_ESTIMATE
    }

    /**
     * Orders sizes by pixel count, so Collections.max picks the largest area. For example,
     * 4000x3000 (12,000,000 pixels) ranks above 3264x2448 (7,990,272 pixels).
     */
    static class CompareSizesByArea implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.width * lhs.height - (long) rhs.width * rhs.height);
        }
    }

    /**
     * PREVIEW means the live preview accepts capture and tap-to-focus. BUSY covers the gap between
     * a capture click and the shutter callback. FROZEN holds from the shutter until the preview is
     * restarted.
     */
    private enum PreviewState {FROZEN, PREVIEW, BUSY}

    private CameraPreview mCameraPreview;
    private ActivityLoadingAsyncTask mActivityLoadingTask;
    private ActivityUnLoadingAsyncTask mActivityUnLoadingTask;
    /**
     * Stays null until the loading task opens the camera; releaseCameraInstance sets it back to
     * null.
     */
    private Camera mCamera = null;
    private Camera.CameraInfo mCameraInfo = null;
    /**
     * Stays -1 until getBackFacingCameraIDAndInfo finds a back-facing camera.
     */
    private int mCameraID = -1;

    /**
     * Static, so the value outlives this instance; onCreate overwrites it whenever the intent has
     * extras.
     */
    private static GGCameraType mGGCameraType = GGCameraType.GENERIC;
    private LinearLayout mPreCaptureGenericLayout;
    private LinearLayout mPostCaptureGenericLayout;
    private LinearLayout mPreCaptureAutoEstimateLayout;
    private LinearLayout mPostCaptureAutoEstimateLayout;
    private FrameLayout mPreviewContainer;
    private LinearLayout mTopOrLeftCropOverlayLayout;
    private LinearLayout mBottomOrRightCropOverlayLayout;
    private RelativeLayout mActivityBusyLayout;
    private LinearLayout mAutoestimate_insturction_layout;

    /**
     * The one Parameters object fetched in the loading task. Every setter changes it and then
     * pushes the whole object back with setParameters, so each push also carries all earlier
     * changes.
     */
    private Camera.Parameters mCameraParams;

    private TextView mCaptureButton;
    private TextView mCancelButtonPre;
    private TextView mCancelButtonPost;
    private TextView mRetakeButton;
    private TextView mSkipButton;
    private TextView mSaveNoteButton;
    private TextView mSaveFoodItemsButton;
    private TextView mAnalyzeFoodItemsButton;

    /**
     * mPictureSize is the largest supported picture size. mPreviewSize is the largest preview size
     * with the same aspect ratio, or null when none matches.
     */
    private Camera.Size mPictureSize;
    private Camera.Size mPreviewSize;
    /**
     * Only its path is used, opened with FileOutputStream in the picture callback, so it is
     * treated as a plain file location.
     */
    private Uri mPhotoLocation;

    /**
     * Static, and written by the shutter callback, the capture and retake handlers, back-press and
     * the loading task.
     */
    private static PreviewState mPreviewState;
    private static final String TAG = "GGCA";

    private AutoEstimateButtonCameraInstructions autoEstimateButtonCameraInstructions;

    // camera feature constants
    private static final String FLASH_MODE_NONE = "NONE";
    /**
     * Sentinel values meaning no flash or focus mode was chosen. They are compared with equals
     * against the camera's mode strings.
     */
    private static final String FOCUS_MODE_NONE = "NONE";
    /**
     * Half the side, in view pixels, of the square focus region built around a tap, giving a 200
     * by 200 square.
     */
    private static final int FOCUS_AREA_RADIUS = 100;
    /**
     * Weight given to the single Camera.Area. It is the top of the 1 to 1000 range the camera API
     * accepts.
     */
    private static final int FOCUS_AREA_WEIGHT = 1000;

    // for logging
    private static final boolean LOGCAT_SUPPORTED_FEATURES = false;


    @Override
    protected void onCreate(Bundle savedInstanceStage) {
        super.onCreate(savedInstanceStage);

        // The extras can be absent; in that case mPhotoLocation stays null and the static camera
        // type keeps its previous value.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mPhotoLocation = (Uri) extras.get(MediaStore.EXTRA_OUTPUT);
            mGGCameraType = (GGCameraType) extras.get("GGCameraType");
        }

        setContentView(R.layout.camera_layout);

        mPreviewContainer = (FrameLayout) findViewById(R.id.camera_preview);

        // Only the chosen mode's views are looked up, so the other mode's layout and button fields
        // stay null. Later code therefore switches on mGGCameraType before touching them.
        switch (mGGCameraType) {
            case GENERIC:
                mPreCaptureGenericLayout = (LinearLayout) findViewById(R.id.pre_capture_generic);
                mPostCaptureGenericLayout = (LinearLayout) findViewById(R.id.post_capture_generic);
                mPreCaptureGenericLayout.setVisibility(View.VISIBLE);
                mPostCaptureGenericLayout.setVisibility(View.INVISIBLE);

                mCancelButtonPre = (TextView) findViewById(R.id.btn_photo_cancel_generic_pre);
                mCancelButtonPost = (TextView) findViewById(R.id.btn_photo_cancel_generic_post);
                mCaptureButton = (TextView) findViewById(R.id.btn_photo_capture_generic);
                mRetakeButton = (TextView) findViewById(R.id.btn_photo_retake_generic);

                mSaveNoteButton = (TextView) findViewById(R.id.btn_photo_save_generic);
                mSaveNoteButton.setOnClickListener(mNoteSaveButtonListener);

                mCancelButtonPre.setOnClickListener(mCancelButtonListener);
                mCancelButtonPost.setOnClickListener(mCancelButtonListener);

                break;
            case FOOD_AUTO_ESTIMATE:
                mPreCaptureAutoEstimateLayout = (LinearLayout) findViewById(R.id.pre_capture_autoestimate);
                mPostCaptureAutoEstimateLayout = (LinearLayout) findViewById(R.id.post_capture_autoestimate);
                mAutoestimate_insturction_layout = (LinearLayout) findViewById(R.id.pre_capture_autoestimate_insturction_layout);

                // The screen starts in the pre-capture state; the picture callback swaps
                // visibility to post-capture once the file is written.
                mPreCaptureAutoEstimateLayout.setVisibility(View.VISIBLE);
                mPostCaptureAutoEstimateLayout.setVisibility(View.INVISIBLE);

                // The instruction view is added only if the layout has the container. It is
                // removed after the first capture and never added back during this activity's
                // life.
                autoEstimateButtonCameraInstructions=new AutoEstimateButtonCameraInstructions(this);
                if (mAutoestimate_insturction_layout != null) {
                    mAutoestimate_insturction_layout.addView(autoEstimateButtonCameraInstructions);
                }

                mCancelButtonPre = (TextView) findViewById(R.id.btn_photo_cancel_autoestimate_pre);
                mCaptureButton = (TextView) findViewById(R.id.btn_photo_capture_autoestimate);
                mSkipButton = (TextView) findViewById(R.id.btn_photo_skip_autoestimate);
                mRetakeButton = (TextView) findViewById(R.id.btn_photo_retake_autoestimate);

                mSaveFoodItemsButton = (TextView) findViewById(R.id.btn_photo_save_autoestimate);
                mAnalyzeFoodItemsButton = (TextView) findViewById(R.id.btn_photo_analyze_autoestimate);

                mSkipButton.setOnClickListener(mSkipButtonListener);
                mSaveFoodItemsButton.setOnClickListener(mFoodItemsSaveButtonListener);
                mAnalyzeFoodItemsButton.setOnClickListener(mFoodItemsAnalyzeButtonListener);

                mCancelButtonPre.setOnClickListener(mCancelButtonListener);

                break;
        }

        // Capture and retake use the same listeners in both modes because each mode assigns its
        // own views to these two fields.
        mCaptureButton.setOnClickListener(mCaptureButtonListener);
        mRetakeButton.setOnClickListener(mRetakeButtonListener);

        mTopOrLeftCropOverlayLayout = (LinearLayout) findViewById(R.id.top_or_left_crop_overlay);
        mBottomOrRightCropOverlayLayout = (LinearLayout) findViewById(R.id.bottom_or_right_crop_overlay);
        // mCameraFrameLayout, mFlashOptionButton and mCameraFocusing are declared further down in
        // the class.
        mCameraFrameLayout = (LinearLayout) findViewById(R.id.camera_frame);

        mFlashOptionButton = (ImageButton) findViewById(R.id.btn_flash_mode);

        mCameraFocusing = (LinearLayout) findViewById(R.id.camera_focusing);

        mActivityBusyLayout = (RelativeLayout) findViewById(R.id.activity_busy_layout);

        mFlashOptionButton.setOnClickListener(mFlashOptionButtonListener);
        // Touches on the camera frame drive tap-to-focus; their coordinates are relative to this
        // frame.
        mCameraFrameLayout.setOnTouchListener(mCameraFrameOnTouchListener);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume; the listener removes itself after its first run with
        // mPreviewMeasurementReady set.
        mPreviewContainer.getViewTreeObserver().addOnGlobalLayoutListener(mPreviewContainerLayoutListener);

        // The busy overlay covers the screen until the layout listener has sized the crop bars. If
        // the camera fails to open, it stays visible.
        mActivityBusyLayout.setVisibility(View.VISIBLE);
        // Reset so that layout passes before the new preview is attached are ignored.
        mPreviewMeasurementReady = false;
        // Opening and configuring the camera runs off the UI thread; the preview view is created
        // later, in onPostExecute.
        mActivityLoadingTask = new ActivityLoadingAsyncTask();
        mActivityLoadingTask.execute();

    }


    @Override
    protected void onPause() {
        super.onPause();

        if (mActivityLoadingTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so no preview is attached after the
            // activity has paused.
            mActivityLoadingTask.cancel(true);
        }

        // releaseCameraInstance checks for null, so the unloading task's later call does nothing
        // if this call has already cleared mCamera.
        releaseCameraInstance();
        if (mCameraPreview != null) {
            // Removing the old preview stops each resume from stacking another preview view in the
            // container.
            mPreviewContainer.removeView(mCameraPreview);
        }

        mActivityUnLoadingTask = new ActivityUnLoadingAsyncTask();
        mActivityUnLoadingTask.execute();

    }

    @Override
    public void onBackPressed() {

        // The visible layout, not mPreviewState, decides whether a photo is currently shown.
        boolean cameraAtPostCapture = false;
        switch (mGGCameraType) {
            case GENERIC:
                cameraAtPostCapture = (mPostCaptureGenericLayout.getVisibility() == View.VISIBLE);
                break;
            case FOOD_AUTO_ESTIMATE:
                cameraAtPostCapture = (mPostCaptureAutoEstimateLayout.getVisibility() == View.VISIBLE);
                break;
        }

        // In the post-capture state, back behaves like Retake: it restarts the preview and shows
        // the pre-capture controls instead of leaving the activity.
        if (cameraAtPostCapture) {
            mCamera.startPreview();
            mPreviewState = PreviewState.PREVIEW;
            switch (mGGCameraType) {
                case GENERIC:
                    mPreCaptureGenericLayout.setVisibility(View.VISIBLE);
                    mPostCaptureGenericLayout.setVisibility(View.INVISIBLE);
                    break;
                case FOOD_AUTO_ESTIMATE:
                    mPreCaptureAutoEstimateLayout.setVisibility(View.VISIBLE);
                    mPostCaptureAutoEstimateLayout.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            super.onBackPressed();
        }

    }


    private Camera getCameraInstance() {
        Camera retCamera = null;
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // if the device has none. Any exception, for example when the camera is in use, is
            // logged, and null makes the loading task stop early.
            retCamera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retCamera;
    }

    /**
     * Clears the preview callback and unhooks the preview's surface callback before release, so no
     * surface events reach mCameraPreview after the camera is gone. Setting mCamera to null makes
     * any later call a no-op.
     */
    private void releaseCameraInstance() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            if (mCameraPreview != null) {
                mCameraPreview.getHolder().removeCallback(mCameraPreview);
            }
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }


    private void takePicture() {
        if (mCamera != null) {
            if (mPictureCallback != null) {
                // The raw and postview callbacks are null. The shutter callback marks the preview
                // FROZEN, and mPictureCallback receives the JPEG bytes.
                mCamera.takePicture(mShutterCallback, null, null, mPictureCallback);
            } else {
                Log.e(TAG, "Cannot take picture as the callback is null");
            }
        } else {
            Log.e(TAG, "Cannot take picture as the camera is null");
        }
    }

    /**
     * Keeps the choices whose height equals width times the target ratio, using integer division,
     * and returns the largest of them by area. For a 4000x3000 target, 1440x1080 passes
     * (1440*3000/4000 = 1080), while 1280x720 fails (1440*... no: 1280*3000/4000 = 960, not 720).
     * It returns null when nothing matches.
     */
    private Camera.Size chooseOptimalSize(List<Camera.Size> choices, Camera.Size aspectRatio) {
        // Collect the supported sizes that have the same aspect ratio as the given size
        List<Camera.Size> bigEnough = new ArrayList<Camera.Size>();
        for (Camera.Size option : choices) {
            if (option.height == option.width * aspectRatio.height / aspectRatio.width) {
                bigEnough.add(option);
            }
        }

        if (bigEnough.size() > 0) {
            // Collections.max is safe here because the list was just checked to be non-empty.
            return Collections.max(bigEnough, new CompareSizesByArea());
        }

        Log.e(TAG, "Couldn't find any suitable preview size");
        return null;

    }

    /**
     * Scans every camera index. A later back-facing match overwrites an earlier one, so with
     * several back cameras the highest index wins. With no camera feature, both fields keep their
     * defaults.
     */
    private void getBackFacingCameraIDAndInfo() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            int cameraCount = Camera.getNumberOfCameras();
            for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                Camera.CameraInfo ci = new Camera.CameraInfo();
                Camera.getCameraInfo(camIdx, ci);
                if (ci != null) {
                    if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        mCameraID = camIdx;
                        mCameraInfo = ci;
                    }
                }
            }
        } else {
            Log.w(TAG, "no camera available whatsoever");
        }
    }

    private List<String> mSupportedAntibanding;
    private List<String> mSupportedColorEffects;
    private List<String> mSupportedFlashModes;
    private List<String> mSupportedFocusModes;
    private List<String> mSupportedWhiteBalance;
    private List<String> mSupportedSceneModes;
    private List<int[]> mSupportedPreviewFpsRange;
    private List<Camera.Size> mSupportedPreviewSizes;
    private List<Camera.Size> mSupportedPictureSizes;
    private List<Integer> mSupportedPreviewFormats;
    private List<Integer> mSupportedPictureFormats;

    private int mMaxExposureCompensation;
    private int mMinExposureCompensation;

    private boolean mAutoExposureLockSupported;
    private boolean mAutoWhiteBalanceLockSupported;

    private int mMaxFocusAreas;

    /**
     * Copies the device's capability lists out of mCameraParams once per load. The loading task
     * null-checks only the focus and flash lists; a null flash list also hides the flash button.
     */
    private void getCameraSupportedFeatures() {
        if (mCameraParams != null) {
            mSupportedAntibanding = mCameraParams.getSupportedAntibanding();
            mSupportedColorEffects = mCameraParams.getSupportedColorEffects();
            mSupportedFlashModes = mCameraParams.getSupportedFlashModes();
            mSupportedFocusModes = mCameraParams.getSupportedFocusModes();
            mMaxFocusAreas = mCameraParams.getMaxNumFocusAreas();
            mSupportedPictureFormats = mCameraParams.getSupportedPictureFormats();
            mSupportedPictureSizes = mCameraParams.getSupportedPictureSizes();
            mSupportedPreviewFormats = mCameraParams.getSupportedPreviewFormats();
            mSupportedPreviewSizes = mCameraParams.getSupportedPreviewSizes();
            mSupportedSceneModes = mCameraParams.getSupportedSceneModes();
            mSupportedWhiteBalance = mCameraParams.getSupportedWhiteBalance();
            mSupportedPreviewFpsRange = mCameraParams.getSupportedPreviewFpsRange();
            mAutoExposureLockSupported = mCameraParams.isAutoExposureLockSupported();
            mAutoWhiteBalanceLockSupported = mCameraParams.isAutoWhiteBalanceLockSupported();
            mMinExposureCompensation = mCameraParams.getMinExposureCompensation();
            mMaxExposureCompensation = mCameraParams.getMaxExposureCompensation();
        }
    }

    private int mDeviceRotation;

    /**
     * Converts display rotation to degrees and computes (sensor orientation - degrees + 360) %
     * 360. The added 360 keeps the result non-negative: a sensor at 90 with the device at
     * ROTATION_270 gives (90 - 270 + 360) % 360 = 180. At ROTATION_0 it gives 90.
     */
    private void setCameraDisplayOrientation() {
        mDeviceRotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (mDeviceRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Reads mCameraInfo, so getBackFacingCameraIDAndInfo must run before this method.
        int result = (mCameraInfo.orientation - degrees + 360) % 360;
        mCamera.setDisplayOrientation(result);
        // The same angle sets both the preview display and the rotation recorded for captured
        // JPEGs.
        mCameraParams.setRotation(result);
        mCamera.setParameters(mCameraParams);
    }

    // Camera feature variables
    private String mFlashMode;
    private String mFocusMode;
    /**
     * The tap position from ACTION_DOWN, relative to the camera frame, used later at ACTION_UP.
     */
    private float mTouchX;
    private float mTouchY;
    private boolean mFlashAutoSupported;
    private boolean mFlashOnSupported;
    private boolean mFlashOffSupported;
    /**
     * Created on the first tap-to-focus and reused afterwards by the continuous-focus move
     * callback. Before any tap, that callback shows the indicator without animation.
     */
    private ScaleAnimation mFocusAnimation;
    private List<Camera.Area> mFocusAreas;
    /**
     * Gates the layout listener so crop bars are sized only after the preview view has been added.
     */
    private boolean mPreviewMeasurementReady;


    /**
     * doInBackground opens and configures the camera off the UI thread. onPostExecute runs on the
     * UI thread, where it creates and attaches the preview. Both read and write the activity's
     * camera fields directly.
     */
    private class ActivityLoadingAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            mCamera = getCameraInstance();
            if (mCamera == null) {
                return null;
            }
            // All later settings change this single Parameters object.
            mCameraParams = mCamera.getParameters();

            // The camera info must be filled before setCameraDisplayOrientation reads
            // mCameraInfo.orientation.
            getBackFacingCameraIDAndInfo();
            getCameraSupportedFeatures();

            setCameraDisplayOrientation();

            // set focus mode if available
            mFocusMode = FOCUS_MODE_NONE;
            if (mSupportedFocusModes != null) {
                // Continuous-picture mode always wins; auto is taken only while nothing has been
                // chosen yet. A list of [auto, continuous-picture] ends as continuous-picture, and
                // so does the reverse order.
                for (String fm : mSupportedFocusModes) {
                    if (fm.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        mFocusMode = fm;
                    } else if (fm.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        if (mFocusMode.equals(FOCUS_MODE_NONE)) {
                            mFocusMode = fm;
                        }
                    }
                }

                // The focus mode is pushed only when a supported one was found. Otherwise
                // mFocusMode stays NONE, which also turns off tap-to-focus.
                if (!mFocusMode.equals(FOCUS_MODE_NONE)) {
                    mCameraParams.setFocusMode(mFocusMode);
                    mCamera.setParameters(mCameraParams);
                }
            }

            // default flash mode to off if available
            mFlashMode = FLASH_MODE_NONE;
            if (mSupportedFlashModes != null) {
                // These three flags drive the fallback order in the flash button's cycle.
                mFlashOffSupported = mSupportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF);
                mFlashAutoSupported = mSupportedFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO);
                mFlashOnSupported = mSupportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON);
                // Only the local mode value is set here; the camera receives a flash mode only
                // when the flash button is clicked.
                if (mFlashOffSupported) {
                    mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
                }
            }

            // The largest supported picture area becomes the saved photo size, and also the aspect
            // ratio used for the preview.
            mPictureSize = Collections.max(mSupportedPictureSizes, new CompareSizesByArea());

            // set camera picture size to max
            mCameraParams.setPictureSize(mPictureSize.width, mPictureSize.height);
            mCamera.setParameters(mCameraParams);

            // switch to the first supported preview fps range that differs from the current one
            if (mSupportedPreviewFpsRange.size() > 1) {
                // getPreviewFpsRange fills this two-element array with the camera's current
                // minimum and maximum.
                int[] currentFPSRange = {0, 0};
                mCameraParams.getPreviewFpsRange(currentFPSRange);
                for (int[] fps : mSupportedPreviewFpsRange) {
                    if (!((currentFPSRange[0] == fps[0]) && (currentFPSRange[1] == fps[1]))) {
                        mCameraParams.setPreviewFpsRange(fps[0], fps[1]);
                        mCamera.setParameters(mCameraParams);
                        break;
                    }
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            // When the camera failed to open, no preview is added and mPreviewMeasurementReady
            // stays false, so the busy overlay stays visible.
            if (mCamera == null) {
                return;
            }
            mCameraPreview = new CameraPreview(AlroRexCameraActivity.this, mCamera);

            // Matching the preview to the picture's aspect ratio keeps the on-screen framing the
            // same as the saved image.
            mPreviewSize = chooseOptimalSize(mSupportedPreviewSizes, mPictureSize);

            // In portrait the ratio is swapped, so a 4000x3000 picture gives a preview ratio of
            // 3000:4000 to fit the taller view.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mCameraPreview.setAspectRatio(mPictureSize.width, mPictureSize.height);
            } else {

                mCameraPreview.setAspectRatio(mPictureSize.height, mPictureSize.width);
            }



            // With no matching preview size the camera keeps its default one. The parameters are
            // still pushed.
            if (mPreviewSize != null) {
                mCameraParams.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            }
            mCamera.setParameters(mCameraParams);

            // The move callback is registered only in continuous mode, where the camera moves
            // focus by itself.
            if (mFocusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                mCamera.setAutoFocusMoveCallback(mAutoFocusMoveCallback);
            }


            // Adding the view triggers a layout. Because the ready flag is set in this same
            // UI-thread pass, the global layout listener sees it as true on that layout.
            mPreviewContainer.addView(mCameraPreview);
            mPreviewState = PreviewState.PREVIEW;

            mPreviewMeasurementReady = true;

            // Without any flash modes the button is hidden, so its listener cannot run.
            if (mSupportedFlashModes == null) {
                mFlashOptionButton.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Releases the camera off the UI thread. onPause has usually cleared mCamera already, and then
     * this does nothing.
     */
    private class ActivityUnLoadingAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            releaseCameraInstance();
            return null;
        }


    }


    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {


        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Hides any focus indicator left from a tap or a continuous-focus move.
            mCameraFocusing.setVisibility(View.INVISIBLE);

            FileOutputStream fos = null;
            try {
                // The JPEG bytes go to the path from EXTRA_OUTPUT. The layout switches to
                // post-capture only after the write and close succeed; on an exception the error
                // is logged and the pre-capture layout stays.
                fos = new FileOutputStream(mPhotoLocation.getPath());
                fos.write(data);
                fos.close();
                switch (mGGCameraType) {
                    case GENERIC:
                        mPreCaptureGenericLayout.setVisibility(View.INVISIBLE);
                        mPostCaptureGenericLayout.setVisibility(View.VISIBLE);
                        break;

                    case FOOD_AUTO_ESTIMATE:

                        mPreCaptureAutoEstimateLayout.setVisibility(View.INVISIBLE);
                        mPostCaptureAutoEstimateLayout.setVisibility(View.VISIBLE);
                        if (mAutoestimate_insturction_layout != null) {
                            // The instruction view is removed for good; Retake does not restore
                            // it.
                            mAutoestimate_insturction_layout.removeAllViews();
                        }

                        break;
                }

            } catch (FileNotFoundException e) {
                Log.e(TAG, "File not found: " + e.getMessage());

            } catch (IOException e) {
                Log.e(TAG, "Error accessing file: " + e.getMessage());
            } finally {
                if (fos != null) {
                    try {
                        // The stream was already closed in the try block after a successful write.
                        // Closing a FileOutputStream again has no effect, so this matters only
                        // when write failed.
                        fos.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Error closing file: " + e.getMessage());
                    }
                }
            }


        }
    };
    private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
            // Once FROZEN, the next capture click restarts the preview instead of taking another
            // picture.
            mPreviewState = PreviewState.FROZEN;
        }

    };
    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (mCamera != null) {
                // Runs whether or not focusing succeeded, then hides the indicator that the tap
                // showed.
                mCamera.cancelAutoFocus();
            }
            mCameraFocusing.setVisibility(View.INVISIBLE);
        }

    };
    private Camera.AutoFocusMoveCallback mAutoFocusMoveCallback = new Camera.AutoFocusMoveCallback() {

        @Override
        public void onAutoFocusMoving(boolean start, Camera camera) {
            if (start) {
                // Centres the indicator on the camera frame. A frame at x 0 with width 1080 and a
                // 200-wide indicator gives 0 + 540 - 100 = 440.
                mCameraFocusing.setX(mCameraFrameLayout.getX() + (mCameraFrameLayout.getWidth() / 2) - (mCameraFocusing.getWidth() / 2));
                mCameraFocusing.setY(mCameraFrameLayout.getY() + (mCameraFrameLayout.getHeight() / 2) - (mCameraFocusing.getHeight() / 2));
                mCameraFocusing.setVisibility(View.VISIBLE);
                if (mFocusAnimation != null) {
                    mCameraFocusing.startAnimation(mFocusAnimation);
                }
            } else {
                mCameraFocusing.setVisibility(View.INVISIBLE);
            }
        }

    };
    private View.OnClickListener mCaptureButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Moving to BUSY before takePicture makes repeat clicks do nothing until the shutter
            // sets FROZEN. A click while FROZEN restarts the live preview.
            switch (mPreviewState) {
                case FROZEN:
                    mCamera.startPreview();
                    mPreviewState = PreviewState.PREVIEW;
                    break;
                case PREVIEW:
                    mPreviewState = PreviewState.BUSY;
                    takePicture();
                    break;
                case BUSY:
                    break;
                default:
                    mPreviewState = PreviewState.BUSY;
                    takePicture();
                    break;

            }

        }

    };

    private View.OnClickListener mCancelButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cancel returns no data intent.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

    };

    private View.OnClickListener mSkipButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = getIntent();
            // Returns the launching intent itself, so its original extras come back to the caller
            // along with "ResultType".
            intent.putExtra("ResultType", "Skipped");
            setResult(Activity.RESULT_OK,intent);
            finish();
        }

    };


    private View.OnClickListener mNoteSaveButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The photo is already at mPhotoLocation, so a plain RESULT_OK is enough here.
            setResult(Activity.RESULT_OK);
            finish();
        }

    };

    private View.OnClickListener mFoodItemsSaveButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = getIntent();
            // Same as skip, but "ResultType" is "Save".
            intent.putExtra("ResultType", "Save");
            setResult(Activity.RESULT_OK,intent);
            finish();
        }

    };


    private View.OnClickListener mFoodItemsAnalyzeButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = getIntent();
            // Same as skip, but "ResultType" is "Analyze".
            intent.putExtra("ResultType", "Analyze");
            setResult(Activity.RESULT_OK,intent);
            finish();
        }

    };

    private View.OnClickListener mRetakeButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Same steps as back-press in the post-capture state: restart the preview, mark
            // PREVIEW and show the pre-capture controls again.
            mCamera.startPreview();
            mPreviewState = PreviewState.PREVIEW;
            switch (mGGCameraType) {
                case GENERIC:
                    mPreCaptureGenericLayout.setVisibility(View.VISIBLE);
                    mPostCaptureGenericLayout.setVisibility(View.INVISIBLE);
                    break;
                case FOOD_AUTO_ESTIMATE:
                    mPreCaptureAutoEstimateLayout.setVisibility(View.VISIBLE);
                    mPostCaptureAutoEstimateLayout.setVisibility(View.INVISIBLE);
                    break;
            }


        }

    };
    /**
     * mCameraFocusing is the focus indicator placed over the preview. mCameraFrameLayout is the
     * touch target whose position anchors it.
     */
    private LinearLayout mCameraFocusing;
    private LinearLayout mCameraFrameLayout;


    private ImageButton mFlashOptionButton;


    // round-robin changing of modes:
    // auto > on > off > auto
    // flash mode is defaulted to off if off is one of the supported mode. else it is NONE
    private View.OnClickListener mFlashOptionButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // When the next mode in the cycle is unsupported, the handler jumps to the remaining
            // one. With only off and on supported, off goes to on and on goes back to off. A mode
            // of NONE falls to default and stays unchanged.
            switch (mFlashMode) {
                case Camera.Parameters.FLASH_MODE_OFF:
                    if (mFlashAutoSupported) {
                        mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
                        mFlashOptionButton.setImageResource(R.drawable.ic_flash_auto);
                    } else if (mFlashOnSupported) {
                        mFlashMode = Camera.Parameters.FLASH_MODE_ON;
                        mFlashOptionButton.setImageResource(R.drawable.ic_flash_on);
                    } else {
                        // no change
                    }
                    break;
                case Camera.Parameters.FLASH_MODE_ON:
                    if (mFlashOffSupported) {
                        mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
                        mFlashOptionButton.setImageResource(R.drawable.ic_flash_off);
                    } else if (mFlashAutoSupported) {
                        mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
                        mFlashOptionButton.setImageResource(R.drawable.ic_flash_auto);
                    } else {
                        // no change
                    }
                    break;
                case Camera.Parameters.FLASH_MODE_AUTO:
                    if (mFlashOnSupported) {
                        mFlashMode = Camera.Parameters.FLASH_MODE_ON;
                        mFlashOptionButton.setImageResource(R.drawable.ic_flash_on);
                    } else if (mFlashOffSupported) {
                        mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
                        mFlashOptionButton.setImageResource(R.drawable.ic_flash_off);
                    } else {
                        // no change
                    }
                    break;
                default:
                    // no change
                    break;
            }
            // The current mode is pushed on every click, even when it did not change.
            mCameraParams.setFlashMode(mFlashMode);
            mCamera.setParameters(mCameraParams);
        }

    };
    private View.OnTouchListener mCameraFrameOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = false;
            // ACTION_DOWN only records the position; focusing runs at ACTION_UP. Returning true on
            // DOWN keeps the rest of the gesture coming to this listener.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchX = event.getX();
                    mTouchY = event.getY();
                    ret = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // Tap-to-focus works only during live preview and only when a focus mode was
                    // chosen at load.
                    if (PreviewState.PREVIEW == mPreviewState) {
                        if (!mFocusMode.equals(FOCUS_MODE_NONE)) {
                            // Focus areas are set only when the device supports them. autoFocus
                            // below still runs without them.
                            if (mMaxFocusAreas > 0) {
                                mCameraFocusing.setX((mCameraFrameLayout.getX() + mTouchX - (mCameraFocusing.getWidth() / 2)));
                                mCameraFocusing.setY(mCameraFrameLayout.getY() + mTouchY - (mCameraFocusing.getHeight() / 2));
                                // Shrinks the indicator from twice its size to normal over one
                                // second. The pivot is at the touch point with the top or left
                                // crop overlay's height added to y.
                                mFocusAnimation = new ScaleAnimation(
                                        2.0f, 1.0f,
                                        2.0f, 1.0f,
                                        Animation.ABSOLUTE, mTouchX,
                                        Animation.ABSOLUTE, mTouchY + mTopOrLeftCropOverlayLayout.getHeight());
                                mFocusAnimation.setDuration(1000);
                                mFocusAnimation.setInterpolator(new AnticipateOvershootInterpolator(2.0f));

                                // Builds a 200-pixel square around the tap. Adding the overlay
                                // height to y moves it from frame coordinates into
                                // preview-container coordinates.
                                Rect touchRect = new Rect(
                                        (int) (mTouchX - FOCUS_AREA_RADIUS),
                                        (int) (mTouchY + mTopOrLeftCropOverlayLayout.getHeight() - FOCUS_AREA_RADIUS),
                                        (int) (mTouchX + FOCUS_AREA_RADIUS),
                                        (int) (mTouchY + mTopOrLeftCropOverlayLayout.getHeight() + FOCUS_AREA_RADIUS));

                                // Each clamp slides the square back inside the container and keeps
                                // its 200-pixel side. A tap at x 30 gives left -70, which becomes
                                // left 0 and right 200.
                                if (touchRect.left < 0) {
                                    touchRect.left = 0;
                                    touchRect.right = FOCUS_AREA_RADIUS * 2;
                                }
                                if (touchRect.top < 0) {
                                    touchRect.top = 0;
                                    touchRect.bottom = FOCUS_AREA_RADIUS * 2;
                                }
                                if (touchRect.right > mPreviewContainer.getWidth()) {
                                    touchRect.right = mPreviewContainer.getWidth();
                                    touchRect.left = mPreviewContainer.getWidth() - FOCUS_AREA_RADIUS * 2;
                                }
                                if (touchRect.bottom > mPreviewContainer.getHeight()) {
                                    touchRect.bottom = mPreviewContainer.getHeight();
                                    touchRect.top = mPreviewContainer.getHeight() - FOCUS_AREA_RADIUS * 2;
                                }

                                // map the touch rect from view coordinates to the camera's -1000..1000 space
                                Rect targetFocusRect = new Rect(
                                        touchRect.left * 2000 / mPreviewContainer.getWidth() - 1000,
                                        touchRect.top * 2000 / mPreviewContainer.getHeight() - 1000,
                                        touchRect.right * 2000 / mPreviewContainer.getWidth() - 1000,
                                        touchRect.bottom * 2000 / mPreviewContainer.getHeight() - 1000);

                                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                                // Integer maths for a 1080-wide container: left 440 maps to
                                // 440*2000/1080 - 1000 = -186, and right 640 maps to 1185 - 1000 =
                                // 185.
                                Camera.Area focusArea = new Camera.Area(targetFocusRect, FOCUS_AREA_WEIGHT);
                                focusAreas.add(focusArea);
                                mCameraParams.setFocusAreas(focusAreas);
                                mCamera.setParameters(mCameraParams);
                            }

                            // The indicator is shown even when focus areas are unsupported; only
                            // its position and animation may be stale.
                            mCameraFocusing.setVisibility(View.VISIBLE);
                            if (mFocusAnimation != null) {
                                mCameraFocusing.startAnimation(mFocusAnimation);
                            }

                            // mAutoFocusCallback hides the indicator when focusing ends.
                            mCamera.autoFocus(mAutoFocusCallback);
                        }

                    }
                    // Every ACTION_UP is consumed, even when no focusing happened. Other actions
                    // such as MOVE return false.
                    ret = true;
                    break;
            }
            return ret;
        }

    };

    private ViewTreeObserver.OnGlobalLayoutListener mPreviewContainerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            // Layout passes before the preview is attached are ignored. The first pass after that
            // sizes the overlays, and the listener removes itself so this runs once per resume.
            if (mPreviewMeasurementReady) {


                mPreviewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                final int preWidth = mPreviewContainer.getWidth();
                final int preHeight = mPreviewContainer.getHeight();

                int squareSideLength, cropAreaSize;
                // The square's side is the container's shorter side, and the leftover is split
                // evenly between two bars. A 1080x1920 portrait container gives a 1080 square and
                // two 420-pixel bars; an odd leftover such as 841 gives 420 each, dropping one
                // pixel.
                if (preHeight > preWidth) {
                    squareSideLength = preWidth;
                    cropAreaSize = preHeight - preWidth;
                } else {
                    squareSideLength = preHeight;
                    cropAreaSize = preWidth - preHeight;
                }

                // The new params are copied from the current ones so each bar keeps its existing
                // layout rules.
                RelativeLayout.LayoutParams topOrLeftCropAreaParams = new RelativeLayout.LayoutParams(mTopOrLeftCropOverlayLayout.getLayoutParams());
                RelativeLayout.LayoutParams bottomOrRightCropAreaParams = new RelativeLayout.LayoutParams(mBottomOrRightCropOverlayLayout.getLayoutParams());

                // In landscape the bars sit left and right with the square's height. In portrait
                // they sit above and below with its width. The second bar is aligned to the
                // preview's right or bottom edge.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    topOrLeftCropAreaParams.width = cropAreaSize / 2;
                    bottomOrRightCropAreaParams.width = cropAreaSize / 2;
                    topOrLeftCropAreaParams.height = squareSideLength;
                    bottomOrRightCropAreaParams.height = squareSideLength;

                    bottomOrRightCropAreaParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.camera_preview);

                } else {

                    topOrLeftCropAreaParams.width = squareSideLength;
                    bottomOrRightCropAreaParams.width = squareSideLength;
                    topOrLeftCropAreaParams.height = cropAreaSize / 2;
                    bottomOrRightCropAreaParams.height = cropAreaSize / 2;

                    bottomOrRightCropAreaParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.camera_preview);

                }

                mTopOrLeftCropOverlayLayout.setLayoutParams(topOrLeftCropAreaParams);
                mBottomOrRightCropOverlayLayout.setLayoutParams(bottomOrRightCropAreaParams);

                // The busy overlay is hidden only now, once the camera is open and the square
                // framing is in place.
                mActivityBusyLayout.setVisibility(View.INVISIBLE);

            }
        }
    };

}
