package com.LorlaVio;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class CMP extends CordovaPlugin {

    public static final String TAG = "CMP";

    private ConsentInformation consentInformation;
    private CallbackContext cbc;
    private ConsentForm consentForm;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    /**
     * cbc keeps the execcmp call, so the asynchronous consent callbacks answer it and not a later
     * call; the other actions answer their own callbackContext.
     */
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        // register CMP
        if ("execcmp".equals(action)) {
            // storing the callbackcontext
            cbc = callbackContext;

            // Create ConsentRequestParameters
            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .build();

            // check if user has been identified to be under the age of consent
            params.isTagForUnderAgeOfConsent();

            // Create ConsentInformation instance
            consentInformation = UserMessagingPlatform.getConsentInformation(cordova.getActivity().getApplicationContext());

            // Get and check consent status
            consentInformation.requestConsentInfoUpdate(
                    cordova.getActivity(),
                    params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            // Consent information state updated.
                            // check that a pre-requisite has already been met

                            if (consentInformation.isConsentFormAvailable()) {
                                // Load consent form; success is sent once the form has loaded.
                                loadForm();
                            } else {
                                // No form to show: the consent information is all there is.
                                cbc.success();
                            }
                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError error) {
                            // Consent information failed to update.
                            cbc.error("infoupdatefail");
                        }
                    });
        } else if("getstr".equals(action)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity().getApplicationContext());
            // Reads the TCF consent string stored under the standard IAB key, or an empty string
            // if none has been saved.
            callbackContext.success(prefs.getString("IABTCF_TCString", ""));
        } else if ("sendFBEvent".equals(action)) {
            // Throws JSONException out of execute when data has no string at index 0.
            FirebaseInAppMessaging.getInstance().triggerEvent(data.getString(0));
            callbackContext.success();
        } else {
            // Cordova answers an unknown action with an invalid-action error.
            return false;
        }

        return true;
    }

    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                cordova.getActivity().getApplicationContext(),
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        CMP.this.consentForm = consentForm;
                        // Only the first load answers; the call is finished for later reloads.
                        cbc.success();

                        //decide whether or not they need to see the form
                        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            // The form is shown only while consent is REQUIRED. After dismissal
                            // the reload sees the updated status, so the show-and-reload cycle
                            // ends once consent is no longer required.
                            consentForm.show(cordova.getActivity(), new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(FormError formError) {
                                    // Handle dismissal by reloading form.
                                    loadForm();
                                }
                            });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    // This fires for every failed load, including reloads after a dismissal, and
                    // each one sends an error on cbc.
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Handle the error.
                        cbc.error("formloadfail");
                    }
                }
        );
    }

}
