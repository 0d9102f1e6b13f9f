package app.AlroRex.InAppBilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.AlroRex.Util.IabHelper;
import app.AlroRex.Util.IabResult;
import app.AlroRex.Util.Inventory;
import app.AlroRex.Util.Purchase;

public class InAppBillingManager implements OrderInfoUploadingAsyncTask.OnOrderInfoUploadedListener {
	private static final String TAG = "IABM";
	private static InAppBillingManager mInstance = null;
	
	private Context mContext;
	private IabHelper mIabHelper;
	
	// Communication with activities upon completion of purchasing
	private OnPurchaseFlowFinishedListener mCallback;
	public interface OnPurchaseFlowFinishedListener {
		public void onPurchaseFlowFinished(Config.Purchase_Result result);
	}
	
	public void setCallback(Activity activity) {
		mCallback = (OnPurchaseFlowFinishedListener)activity;
	}
	
	private InAppBillingManager() {
	}
	
	public static InAppBillingManager getInstance() {
		if (mInstance == null) {
			mInstance = new InAppBillingManager();
		}
		return mInstance;
	}
	
	public void startup(Context ctx) {
		mContext = ctx;
		
		if (mIabHelper == null) {
			mIabHelper = new IabHelper(ctx, Config.base64EncodedPublicKey);
		}
		
		// asynchronous, this will take a time
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.e(TAG, "In-app Billing setup FAILED: " + result);
				}
				
			}
		});
	}
	
	public void cleanup() {
		if (mIabHelper != null) {
			mIabHelper.dispose();
		}
		mIabHelper = null;
		mCallback = null;
	}
	
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, String extraData) {
		mIabHelper.launchPurchaseFlow(act,
				sku,
				requestCode,		// Request code, arbitrarily chosen value that must be unique within the app and activity
				mPurchaseFinishedListener,
				extraData);
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return mIabHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	// Querying the inventory leads to consuming the purchased item in mReceivedInventoryListener
	private void consumeItem() {
		mIabHelper.queryInventoryAsync(mReceivedInventoryListener);
	}
	
	private boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		
		// Here you can verify that the developer payload of the purchase is correct. It will be the same one that you sent when initiating the purchase.
		// WARNING: locally generating a random string when starting a purchase and verifying it here might seem like a good approach, but this will fail in the 
		// case where the user purchases an item on one device. You must verify the developer payload on YOUR SERVER.
		
		return true;
	}
	
	// Callback for when a purchase is finished
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				Log.e(TAG, "onIabPurchaseFinished FAILED: " + result);
			} else {
				String currentSKU = purchase.getSku();
				
				// We should upload the order info only for debug or any of two subscriptions
				if (currentSKU.equals(Config.SKU_DEBUG_ITEM) || 
						currentSKU.equals(Config.SKU_RELEASE_TESTING_HUMAN_SUPPORT_SUBSCRIPTION) || 
						currentSKU.equals(Config.SKU_HUMAN_SUPPORT_SUBSCRIPTION)) {
					// upload order info 
					OrderInfoUploadingAsyncTask asyncTask = new OrderInfoUploadingAsyncTask(mContext);
					asyncTask.setCallback(InAppBillingManager.this);
					asyncTask.execute(purchase.getOriginalJson());
				}
			}
			
		}
	};
	
	@Override
	public void onOrderInfoUploaded(boolean success) {
		// In OrderInfoUploadingAsyncTask, a Toast "Order processed successfully" appears if the upload finished successfully.
		if (success) {
			consumeItem();
		} else {
			if (mCallback != null) {
				// notify activity the upload failed
				mCallback.onPurchaseFlowFinished(Config.Purchase_Result.FAIL_ORDER_INFO_UPLOAD);
			}
		}
	}
	
	//Called when consumption is complete
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				Config.human_support_subscribed = true;
				if (mCallback != null) {
					mCallback.onPurchaseFlowFinished(Config.Purchase_Result.SUCCESS);
				}
			} else {
				Log.e(TAG, "onConsumeFinished FAILED");
				if (mCallback != null) {
					mCallback.onPurchaseFlowFinished(Config.Purchase_Result.FAIL_PURCHASE_CONSUME);
				}
			}
		}
	};
	
	// Listener that is called when we finish inventory query operation
	private IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				Log.e(TAG, "onQueryInventoryFinished FAILED: " + result);
			} else {
				// perform the QueryInventoryFinished according to current release state
				switch (Config.releaseState) {
				case DEBUG: {
					Purchase purchaseDebug = inventory.getPurchase(Config.SKU_DEBUG_ITEM);
					if (purchaseDebug != null && verifyDeveloperPayload(purchaseDebug)) {
						mIabHelper.consumeAsync(inventory.getPurchase(Config.SKU_DEBUG_ITEM), mConsumeFinishedListener);
					}
					break;
				}
					
				case RELEASE_TEST: {
					Purchase purchaseRT = inventory.getPurchase(Config.SKU_RELEASE_TESTING_HUMAN_SUPPORT_SUBSCRIPTION);
					if (purchaseRT != null && verifyDeveloperPayload(purchaseRT)) {
						mIabHelper.consumeAsync(inventory.getPurchase(Config.SKU_RELEASE_TESTING_HUMAN_SUPPORT_SUBSCRIPTION), mConsumeFinishedListener);
					}
					break;
				}
					
				case PRODUCTION: {
					Purchase purchaseProd = inventory.getPurchase(Config.SKU_HUMAN_SUPPORT_SUBSCRIPTION);
					if (purchaseProd != null && verifyDeveloperPayload(purchaseProd)) {
						mIabHelper.consumeAsync(inventory.getPurchase(Config.SKU_HUMAN_SUPPORT_SUBSCRIPTION), mConsumeFinishedListener);
					}
					break;
				}
				}
			}
			
		}
	};	
	
	private void debugLogPurchaseDetails(String msg, Purchase purchase) {
	}

}
