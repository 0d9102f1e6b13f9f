/*
 * STAND-IN for IabResult of Google Play's in-app billing helper (the "util" package of the Play
 * Billing v3 sample). No artifact serves it; see IabHelper in this folder. It holds the response
 * code of a billing operation and a message; a response of 0 (BILLING_RESPONSE_RESULT_OK) is a
 * success, anything else a failure.
 */
package app.AlroRex.Util;

public class IabResult {
    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
