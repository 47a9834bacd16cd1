// Stand-in for the in-app billing helper's inventory of owned items: empty, unless a test calls
// setCompraDeProva (nothing in the app does).
package com.android.vending.billing.util;

public class Inventory {

	private static volatile String skuDeProva = null;

	// Només per a proves: el sku comprat, o null per buidar l'inventari
	public static void setCompraDeProva(String sku){
		skuDeProva = sku;
	}

	public boolean hasPurchase(String sku){
		return sku.equals(skuDeProva);
	}
}
