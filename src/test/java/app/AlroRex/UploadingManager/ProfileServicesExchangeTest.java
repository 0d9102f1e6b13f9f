package app.AlroRex.UploadingManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.InAppBilling.OrderInfoUploadingAsyncTask;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.BrandRequestXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.BrandXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.GlucoseXMLManager;
import app.AlroRex.LocalDataDAO.Entities.BrandEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordGlucoseEntity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.testing.BackendStubRule;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sponsor brand by access code, recommendations, feature selections and order info. */
@RunWith(RobolectricTestRunner.class)
public class ProfileServicesExchangeTest {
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
        userId = ServerAccounts.registeredUser(context, "eve@example.org");
        new AlroRexPreference(context).setProfileID(userId);
    }

    private String brandRequest(String accessCode) {
        BrandRequestXMLManager brandRequestXMLManager = new BrandRequestXMLManager(context);
        brandRequestXMLManager.updateBrandRequestXML(userId, accessCode);
        return brandRequestXMLManager.rootToString();
    }

    @Test
    public void accessCodeBringsTheSponsorBrand() throws Exception {
        String reply = communication.communicationRequestPost("brand", "accesscode", brandRequest("lakeside"));
        assertTrue(reply, reply.contains("<Brand>") && reply.contains("<BrandID>"));
        // stored and read back as RegisteredUserMetaDataAsyncTask.parsingBrandInfo does
        BrandXMLManager brandXMLManager = new BrandXMLManager(context);
        brandXMLManager.deleteXMLFile();
        brandXMLManager.generateInitBrandXml();
        brandXMLManager.writeContentStringToXMLFile(reply);
        BrandEntity brand = brandXMLManager.generateBrandEntityFromXMLFile();
        assertEquals("Lakeside Diabetes Clinic", brand.brandName);
        assertEquals("https://www.example.org/lakeside", brand.homePage);

        assertEquals("AccessCode not found", communication.communicationRequestPost("brand", "accesscode", brandRequest("NOSUCHCODE")));
    }

    /** The body RecommendationRequestXMLManager.generateRecommendationRequestUploadingXml writes. */
    private String recommendationRequest(String latest) {
        return "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><Recommendation_Request><UserID>" + userId
                + "</UserID><VersionNumber>1.0</VersionNumber><Latest_RecommendationTime>" + latest
                + "</Latest_RecommendationTime></Recommendation_Request>";
    }

    @Test
    public void highReadingBringsAdviceOnce() throws Exception {
        String before = AlroRexConfiguration.formateUTCDate(new Date(System.currentTimeMillis() - 60000));
        assertEquals("No Recommendation", communication.communicationRequestPost("recaction", "infile", recommendationRequest(before)));

        RecordGlucoseEntity glucose = new RecordGlucoseEntity();
        glucose.UUID = "g-high";
        glucose.glucoseLevel = "13.4";
        glucose.glucoseType = "2";
        glucose.measurementTime = AlroRexConfiguration.formateUTCDate(new Date());
        new GlucoseXMLManager(context).appendGlucoseNodeToUploadingFile(glucose);
        RawDataUploadingAsyncTask upload = new RawDataUploadingAsyncTask(context);
        upload.execute();
        upload.get();
        shadowOf(getMainLooper()).idle();

        String reply = communication.communicationRequestPost("recaction", "infile", recommendationRequest(before));
        assertTrue(reply, reply.contains("<Content>") && reply.contains("<Createdtime>") && reply.contains("13.4"));
        // the next request carries the last modified_time and gets nothing new
        String latest = reply.substring(reply.lastIndexOf("<modified_time>") + 15, reply.lastIndexOf("</modified_time>"));
        assertEquals("No Recommendation", communication.communicationRequestPost("recaction", "infile", recommendationRequest(latest)));
        // before the first registration the request is empty
        assertEquals("No Recommendation", communication.communicationRequestPost("recaction", "infile", "<Recommendation_Request/>"));
    }

    @Test
    public void featureSelectionIsStored() {
        // the body FeatureInputUploadingXMLManager writes
        String selection = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><InputSelection><UserID>" + userId
                + "</UserID><Uuid>sel-1</Uuid><Selections><Selection>Diet</Selection><Selection>Exercise</Selection></Selections></InputSelection>";
        String reply = communication.communicationRequestPost("inputSelection", "InputSelection", selection);
        assertTrue(reply, reply.contains("<InputSelection>") && reply.contains("<Selection>Exercise</Selection>"));
    }

    private Boolean uploadOrder(String json) throws Exception {
        final Boolean[] result = new Boolean[1];
        OrderInfoUploadingAsyncTask task = new OrderInfoUploadingAsyncTask(context);
        // setCallback takes the billing manager; the listener is what the task calls
        Field callback = OrderInfoUploadingAsyncTask.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        callback.set(task, (OrderInfoUploadingAsyncTask.OnOrderInfoUploadedListener) success -> result[0] = success);
        task.execute(json);
        task.get();
        shadowOf(getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void orderInfoIsAccepted() throws Exception {
        assertEquals(Boolean.TRUE, uploadOrder("{\"orderId\":\"GPA.1234-5678\",\"packageName\":\"com.AlroRex.GlucoGuideplus\","
                + "\"productId\":\"human_support_subscription\",\"purchaseTime\":1714570000000,\"purchaseState\":0,"
                + "\"developerPayload\":\"\",\"purchaseToken\":\"token-1\"}"));
        assertEquals("Order processed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.FALSE, uploadOrder("{\"orderId\":\"GPA.1234-9999\",\"productId\":\"human_support_subscription\"}"));
    }
}
