/*
 * Buys the "tt_elimina_publi" item through IabHelper. Tapping the button shows the progress bar
 * and starts billing setup. On a successful setup the inventory is queried, and the purchase flow
 * is launched only if the item is not already owned. A successful purchase of that SKU stores
 * cmp=1 in private preferences and closes the screen. The helper gets activity results forwarded
 * to it and is disposed when the activity is destroyed.
 */
package com.LorlaVio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

public class PreCompra_Activity extends Activity implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {

	private Button btnConsulta;
  
    private ProgressBar pbar;
	
	   private IabHelper billingHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noTitle();
		setContentView(R.layout.pre_compra);
        btnConsulta = (Button) findViewById(R.id.consultar);
        pbar = (ProgressBar) findViewById(R.id.ProgressBar);
        pbar.setVisibility(View.INVISIBLE);
        pbar.invalidate();   
        btnConsulta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pbar.setVisibility(View.VISIBLE);
				pbar.invalidate();
				
				startBuyProcess();
			}
		});
	}
	
	public final void noTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
    }
	
    
    private void startBuyProcess()  {
    		
    	// A new helper is created on each tap, and setup reports back through onIabSetupFinished
    	// on this activity.
    	billingHelper = new IabHelper(this, "YOUR_BASE64_PUBLIC_KEY");
    	billingHelper.startSetup(this);
    }

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (result.isSuccess()) {

			try {
				// If the item is already owned, nothing further happens here. The bar is cleared
				// the next time onResume runs.
				Inventory inventoryDGT = billingHelper.queryInventory(true, null);
				
				if(!(inventoryDGT.hasPurchase("tt_elimina_publi"))){
					compraElemento();
				}

			} catch (IabException e) {
				e.printStackTrace();
			}
		} else {
			errorAlIniciar();
		}
		
	}	
	
	protected void errorAlIniciar() {

    }
	
	protected void errorAlContinuar() {

    }
	
	protected void compraElemento() {
		purchaseItem("tt_elimina_publi");
	}
	
	protected void purchaseItem(String sku){
		// Request code 123 comes back through onActivityResult, where the helper consumes it.
		billingHelper.launchPurchaseFlow(this, sku, 123, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results the helper does not claim are passed on to the default handling.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		
		if (result.isFailure()) {
			
			compraFallida();
			
		}else if("tt_elimina_publi".equals(info.getSku())){

			compraCorrecta(result, info);				
		}	
	}

	protected void compraCorrecta(IabResult result, Purchase info) {
		
		SharedPreferences sharedPref = getSharedPreferences("com.LorlaVio.preferencies", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// The "cmp" value of 1 is written with commit, so it is saved before finish closes the
		// screen.
		editor.putInt("cmp", 1);	
		editor.commit();
		finish();
	}

	protected void compraFallida() {

	}
	
	private void disposeBillingHelper() {
		if (billingHelper != null) {
			try {
				billingHelper.dispose();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
		// The field is cleared even if dispose threw.
		billingHelper = null;
	}
	
	protected void onDestroy() {
		
		disposeBillingHelper();
		super.onDestroy();
	}
	
	protected void onResume() {
		super.onResume();
		
		// Hides a bar left visible, for example on return from the purchase screen.
		if(pbar.getVisibility() == View.VISIBLE){
			pbar.setVisibility(View.INVISIBLE);
			pbar.invalidate();	
		}
	}
}
