/*
 * Extends the barcode scanner's capture screen: it puts a scan indicator above the status text
 * and, when the camera reports flash modes, adds a torch toggle button over the scanner view. The
 * camera is opened only briefly to read its parameters and is released at the end of onCreate.
 */
package app.AlroRex.MealRecord.AddFoodItems.UPCScanSearch;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.AlroRex.GlucoGuideplus.R;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

public class UPCScanCameraActivity extends CaptureActivity {

    private CompoundBarcodeView cbv;
    private TextView statusView;
    private ImageButton btnTorch;
    private boolean torchOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // super.onCreate has already set the scanner layout, so the barcode view can be looked up
        // here.
        cbv = (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner); //get custom view so we can access components
        statusView = (TextView) cbv.findViewById(R.id.zxing_status_view); //get barcode view so we can manipulate components in it

        //show the scan indicator above the status text
        statusView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.barcode_scan_indicator, 0, 0);
        statusView.setCompoundDrawablePadding(20);

        // Opens the camera only to read its supported flash modes; the result is null if the
        // camera cannot be opened.
        Camera cam = getCameraInstance();
        List<String> flashModes = null;
        if (cam != null) {
            Camera.Parameters camParams = cam.getParameters();
            flashModes = camParams.getSupportedFlashModes();
        }

        // getSupportedFlashModes returns null when the camera has no flash, so no torch button is
        // added then.
        if (flashModes != null) { //if null, camera does not have flash
            //initialize torch listener
            CompoundBarcodeView.TorchListener tl = new CompoundBarcodeView.TorchListener() {

                @Override
                public void onTorchOn() {
                    btnTorch.setImageResource(R.drawable.ic_torch_on); //change ImageButton image
                }

                @Override
                public void onTorchOff() {
                    btnTorch.setImageResource(R.drawable.ic_torch_off); //change to other image
                }
            };

            cbv.setTorchListener(tl); //set barcode view's torch listener to tl

            btnTorch = new ImageButton(this);
            btnTorch.setImageResource(R.drawable.ic_torch_off);
            btnTorch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // torchOn tracks the state locally, and the TorchListener updates the button
                    // icon after the scanner switches the torch.
                    if (torchOn) cbv.setTorchOff(); //swap torch
                    else cbv.setTorchOn();
                    torchOn = torchOn ? false : true;
                }
            });

            FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            btnTorch.setLayoutParams(flParams);
            btnTorch.setPadding(0, 100, 0, 100);

            //use the theme's selectable item background for the button
            int[] attrs = {android.R.attr.selectableItemBackground};
            // Reads the theme's selectable background so the button gives touch feedback; the
            // TypedArray is recycled once the drawable has been read.
            TypedArray ta = obtainStyledAttributes(attrs);
            Drawable drawableFromTheme = ta.getDrawable(0);
            ta.recycle();

            btnTorch.setBackground(drawableFromTheme);

            cbv.addView(btnTorch);
        }

        //close reference to camera instance
        if (cam != null) cam.release();

    }

    /**
     * Returns null instead of throwing when Camera.open fails, for example when the camera is busy
     * or missing.
     */
    private Camera getCameraInstance() {

        Camera retCamera = null;
        try {
            retCamera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retCamera;
    }

}
