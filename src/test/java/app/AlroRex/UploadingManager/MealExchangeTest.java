package app.AlroRex.UploadingManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import app.AlroRex.LocalDataDAO.AlroRexXMLManager.FoodManualInputIDRequestXMLManager;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.FoodWebLabelEntity;
import app.AlroRex.MealRecord.AddFoodItems.UPCScanSearch.UPCScanNutritionRequestAsyncTask;
import app.AlroRex.Util.ImageFetcher;
import app.AlroRex.testing.BackendStubRule;

import com.AlroRex.GlucoGuideplus.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Meal exchanges: UPC lookup, user-defined foods, meal photos (upload, recognition, download). */
@RunWith(RobolectricTestRunner.class)
public class MealExchangeTest {
    @Rule
    public BackendStubRule backend = new BackendStubRule();
    @Rule
    public TemporaryFolder externalStorage = new TemporaryFolder();

    private Context context;
    private AlroRexServerCommunication communication;
    private String userId;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(externalStorage.getRoot().toPath());
        context = RuntimeEnvironment.getApplication();
        communication = new AlroRexServerCommunication(context);
        userId = ServerAccounts.registeredUser(context, "dan@example.org");
    }

    private static final class UpcResult implements UPCScanNutritionRequestAsyncTask.OnUPCNutritionDataReceivedListener {
        Boolean success;
        ArrayList<FoodWebLabelEntity> labels;

        @Override
        public void onUPCNutritionDataReceived(boolean success, ArrayList<FoodWebLabelEntity> labelList) {
            this.success = success;
            this.labels = labelList;
        }
    }

    private UpcResult scan(String code) throws Exception {
        UPCScanNutritionRequestAsyncTask task = new UPCScanNutritionRequestAsyncTask(context);
        UpcResult result = new UpcResult();
        // setCallback takes the scan screen; the listener is what the task calls
        Field callback = UPCScanNutritionRequestAsyncTask.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        callback.set(task, result);
        task.execute(code);
        task.get();
        shadowOf(getMainLooper()).idle();
        return result;
    }

    @Test
    public void upcLookupFindsTheProductAndItsServings() throws Exception {
        UpcResult result = scan("062700001039");
        assertEquals(Boolean.TRUE, result.success);
        assertEquals(1, result.labels.size());
        FoodWebLabelEntity cereal = result.labels.get(0);
        assertEquals("Whole grain oat cereal", cereal.Name);
        assertEquals(2, cereal.servingSizeOptions.size());
        assertEquals(150f, cereal.servingSizeOptions.get(1).getCalories(), 0.01f);
    }

    @Test
    public void unknownUpcFails() throws Exception {
        UpcResult result = scan("062700001038");
        assertEquals(Boolean.FALSE, result.success);
        assertTrue(result.labels.isEmpty());
    }

    @Test
    public void userDefinedFoodGetsANewId() throws Exception {
        FoodItemEntity soup = new FoodItemEntity();
        soup.name = "Grandma's lentil soup";
        soup.Cals = 180f;
        soup.CHO = 24f;
        FoodManualInputIDRequestXMLManager request = new FoodManualInputIDRequestXMLManager(context);
        request.updateFoodItemManualRequestXML(userId, soup);
        String reply = communication.communicationRequestPost("addUserFoodItem", "UserFoodItem", request.getManualFoodInputRequestString());
        // what UploadingManualFoodItemAsyncTask.onPostExecute reads
        assertTrue(reply, reply.contains("<UserDefinedFood>") && reply.contains("</UserDefinedFood>"));
        assertTrue(reply, reply.contains("<FoodID>900001</FoodID>"));

        soup.name = "";
        request.updateFoodItemManualRequestXML(userId, soup);
        assertTrue(communication.communicationRequestPost("addUserFoodItem", "UserFoodItem", request.getManualFoodInputRequestString())
                .contains("Xml format error"));
    }

    private File photo(String name) throws Exception {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        File file = new File(externalStorage.getRoot(), name);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    /** The parts UploadingImageForRecognitionAsyncTask posts. */
    private String postPhoto(File photo, String photoType) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.addPart("meal_photo", new FileBody(photo));
        builder.addPart("user_id", new StringBody(userId, ContentType.TEXT_PLAIN));
        builder.addPart("date", new StringBody("20240501_120000", ContentType.TEXT_PLAIN));
        builder.addPart("expert_review", new StringBody("FALSE", ContentType.TEXT_PLAIN));
        builder.addPart("photo_type", new StringBody(photoType, ContentType.TEXT_PLAIN));
        return communication.postMultipartFormData(context.getString(R.string.PhotoUplodingURL), builder.build());
    }

    @Test
    public void recognitionAnswersNotRecognised() throws Exception {
        String reply = postPhoto(photo("food_20240501_120000.jpg"), "1");
        assertTrue(reply, reply.contains("<Photo_upload>") && reply.contains("<Photo_type>1</Photo_type>"));
        assertTrue(reply, reply.contains("<Classficiation_status>"));
        assertFalse(reply, reply.contains("<Classficiation_status>0</Classficiation_status>"));
    }

    private void assertLoads(String url) {
        ImageView view = new ImageView(context);
        new ImageFetcher(context, 32).loadImage(url, view);
        for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue(url, view.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void storedPhotosAndTheDefaultMealPhotoAreServed() throws Exception {
        String reply = postPhoto(photo("food_20240501_130000.jpg"), "0");
        assertTrue(reply, reply.contains("<Photo_type>0</Photo_type>"));
        String photos = context.getString(R.string.PhotoDowningURL);
        assertLoads(photos + "images/" + userId + "/food_20240501_130000.jpg");      // as the meal screens build it
        assertLoads(photos + context.getString(R.string.DefaultMealPhotoURL));
    }
}
