/*
 * Shrinks a photo file, turns it upright from its EXIF orientation, crops the centred square and
 * writes that square back over the same file as a JPEG. The constructor shows a spinner dialog
 * that cannot be cancelled, and only storeNotePhoto dismisses it, so each instance is meant to be
 * built and then used for one storeNotePhoto call. That call does the work only when the stored
 * profile ID is not "0". It returns the croppedBitmap field, which stays null if no crop was made
 * on this instance.
 */
package app.AlroRex.AskExpert;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AlroRexAskExpertPhotoStorageTask
{

    private static final String TAG = "GAEPST";
    private static final int IO_BUFFER_SIZE = 8192;
    private Bitmap bitmap ;
    private Bitmap croppedBitmap;
    private Context mContext;
    /**
     * Set only inside storeNotePhoto; saveBitmap builds its target and temp paths from it, so
     * saveBitmap must run after storeNotePhoto has set it.
     */
    private String noteImageNamePath;
    private AlroRexPreference     alroRexPreference;
    private ProgressDialog mProgressDialog;


    /**
     * The dialog appears as soon as the object is built and stays up until storeNotePhoto
     * finishes.
     */
    public AlroRexAskExpertPhotoStorageTask(Context ctx){
        mContext = ctx;
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle("Processing note image..");
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.note_photo_processing_message));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Returns null without touching the file when the profile ID is "0" or when an exception stops
     * the work before the crop.
     */
    public Bitmap storeNotePhoto(File notePhoto){
        try {
            alroRexPreference  = new AlroRexPreference(mContext);
            // only proceed when user is using a AlroRex account.
            if(!alroRexPreference.getProfileID().equals("0")){
                // calculate note photo dimension.
                // rotate input photo correspondingly.

                int targetW = 800;
                int targetH = 600;
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // With inJustDecodeBounds set, this decode only fills outWidth and outHeight and
                // returns no pixels, so the size is known before any full image is loaded.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(notePhoto.getAbsolutePath(), bmOptions);
                ExifInterface exif = new ExifInterface(notePhoto.getPath());

                int photoW = bmOptions.outWidth;
                int photoH = bmOptions.outHeight;

                // Integer division gives the sample size, and BitmapFactory rounds it down to a
                // power of two. For example, 4000x3000 gives max(5,5)=5, which becomes 4, and
                // decodes to 1000x750. A photo smaller than 800x600 gives 0, which the decoder
                // treats as 1.
                int scaleFactor = Math.max(photoW / targetW, photoH/targetH);
                bmOptions.inJustDecodeBounds = false;
                bmOptions.inSampleSize = scaleFactor;
                bmOptions.inPurgeable = true;

                // Kept so that saveBitmap overwrites the very file that was read.
                noteImageNamePath = notePhoto.getAbsolutePath();

                bitmap   = BitmapFactory.decodeFile(notePhoto.getAbsolutePath(), bmOptions);
                // Rotation is done before the portrait/landscape test so the crop uses the upright
                // shape.
                bitmap = rotateBitmap(bitmap, exif);

                // crop the photo to a centred square.
                int orientation ;
                // An image with equal sides falls into landscape; its offset is 0, so the whole
                // image is kept.
                if(bitmap.getHeight() > bitmap.getWidth()){
                    orientation = Configuration.ORIENTATION_PORTRAIT;
                }
                else{
                    orientation = Configuration.ORIENTATION_LANDSCAPE;
                }

                int squareSideLength = 0;
                if(orientation == Configuration.ORIENTATION_PORTRAIT){
                    squareSideLength = bitmap.getWidth();
                }
                else{
                    squareSideLength = bitmap.getHeight();
                }

                // The crop offset is half the difference between the long and short edges. For
                // example, an upright 750x1000 image gives a side of 750 and an offset of
                // (1000-750)/2=125, so rows 125 to 874 are kept.
                int cropDimension = 0;
                if(orientation == Configuration.ORIENTATION_PORTRAIT){
                    cropDimension = (bitmap.getHeight() - bitmap.getWidth())/2;
                }
                else{
                    cropDimension = (bitmap.getWidth() - bitmap.getHeight())/2;
                }

                // Landscape images are cropped along x and portrait images along y.
                if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                    croppedBitmap = Bitmap.createBitmap(bitmap, cropDimension, 0, squareSideLength, squareSideLength);
                }
                else{
                    croppedBitmap = Bitmap.createBitmap(bitmap, 0, cropDimension, squareSideLength, squareSideLength);
                }
                // replace note Photo with the cropped image.
                saveBitmap(croppedBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on every path, including when the profile check skipped the work, so the dialog
        // never stays on screen.
        mProgressDialog.dismiss();
        return croppedBitmap;
    }

    /**
     * Writes a JPEG at quality 80 to a ".tmp" file beside the target, then deletes the target and
     * renames the temp file onto it. On any error it logs, deletes the temp file and throws
     * nothing.
     */
    public void saveBitmap(Bitmap bm) {
        File target = new File(noteImageNamePath);
        File temp = new File(noteImageNamePath + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            if (!bm.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                throw new IOException("compress returned false");
            }
            out.flush();
            out.close();
            // Cleared so the finally block does not close the stream a second time.
            out = null;
            // The target is removed first because File.renameTo's handling of an existing
            // destination depends on the platform.
            target.delete();
            if (!temp.renameTo(target)) {
                throw new IOException("rename failed");
            }
        }

        catch (Exception e) {
            Log.e("Could not save", e.toString());
            temp.delete();
        }
        finally {
            // Needed only when an exception was thrown before the stream was closed above.
            if (out != null) {
                try { out.close(); } catch (IOException ignored) { }
            }
        }

    }

    /**
     * Only the three pure rotation tags map to an angle. Every other value, including flipped,
     * transposed or undefined ones, gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }
        return 0;
    }

    /**
     * Returns the source unchanged when either argument is null. A missing orientation tag
     * defaults to normal, which gives 0 degrees. A 90-degree tag turns a 1000x750 bitmap into
     * 750x1000.
     */
    public static Bitmap rotateBitmap(Bitmap source, ExifInterface exif) {
        if(exif == null || source == null){
            return source;
        }
        int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotationInDegrees = exifToDegrees(rotation);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationInDegrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
