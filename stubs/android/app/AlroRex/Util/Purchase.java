/*
 * STAND-IN for Purchase of Google Play's in-app billing helper (the "util" package of the Play
 * Billing v3 sample); see IabHelper in this folder. An order as the store describes it: the JSON
 * of the order, with its product ID ("productId") and the developer payload sent when the
 * purchase was started ("developerPayload"). The stand-in store never creates one.
 */
package app.AlroRex.Util;

public class Purchase {
    private String mSku;
    private String mDeveloperPayload;
    private String mOriginalJson;

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
