/*
 * STAND-IN for Inventory of Google Play's in-app billing helper (the "util" package of the Play
 * Billing v3 sample); see IabHelper in this folder. What the user owns in the store. The
 * stand-in store sells nothing, so its inventory is empty: no product is owned.
 */
package app.AlroRex.Util;

public class Inventory {

    /**
     * @return the purchase of the product, or null when it is not owned (always, here).
     */
    public Purchase getPurchase(String sku) {
        return null;
    }
}
