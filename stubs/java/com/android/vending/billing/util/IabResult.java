// Stand-in for the in-app billing helper's result: response code 0 is success.
package com.android.vending.billing.util;

public class IabResult {

	private final int resposta;

	IabResult(int resposta){
		this.resposta = resposta;
	}

	public boolean isSuccess(){
		return resposta == IabHelper.RESPOSTA_OK;
	}

	public boolean isFailure(){
		return !isSuccess();
	}
}
