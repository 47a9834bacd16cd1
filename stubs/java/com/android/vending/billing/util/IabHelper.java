// Stand-in for the in-app billing helper: there is no store to talk to, so it answers unpaid. Setup
// succeeds, the inventory holds no purchase (unless a test put one there, see Inventory) and a
// purchase flow ends in a failure result without charging anything. Listeners are called at once
// on the caller's thread.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {

	// Codis de resposta: 0 correcte, 1 l'usuari no ha pagat
	static final int RESPOSTA_OK = 0;
	static final int RESPOSTA_NO_PAGAT = 1;

	public IabHelper(Context ctx, String base64PublicKey){
	}

	public void startSetup(OnIabSetupFinishedListener listener){
		listener.onIabSetupFinished(new IabResult(RESPOSTA_OK));
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		return new Inventory();
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener){
		listener.onQueryInventoryFinished(new IabResult(RESPOSTA_OK), new Inventory());
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener){
		listener.onIabPurchaseFinished(new IabResult(RESPOSTA_NO_PAGAT), new Purchase(sku));
	}

	// No hi ha cap compra pendent de resultat
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		return false;
	}

	public void dispose(){
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
