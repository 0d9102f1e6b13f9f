package app.AlroRex.InAppBilling;

public class Config {
	
	// Current state of the app
	public enum Release_State {DEBUG, RELEASE_TEST, PRODUCTION};
	public static final Release_State releaseState = Release_State.DEBUG;
	
	// Purchase Results
	public enum Purchase_Result {SUCCESS, FAIL_UNKNOWN, FAIL_ORDER_INFO_UPLOAD, FAIL_PURCHASE_CONSUME};
	
	// These request codes must be unique in their respective activities
	public static final int HUMAN_SUPPORT_PURCHASE_REQCODE = 10001;
	
	public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	// Item product IDs
	public static final String SKU_DEBUG_ITEM = "android.test.purchased";
	
	public static final String SKU_RELEASE_TESTING_HUMAN_SUPPORT_SUBSCRIPTION = "com.glucoguideplus.test.human_support.purchased";
	public static final String SKU_HUMAN_SUPPORT_SUBSCRIPTION = "com.glucoguideplus.human_support";
	
	// subscription states
	public static boolean human_support_subscribed = false;
	public static final boolean HUMAN_SUPPORT_SUBSCRIPTION_CHECKED = false;
	

}
