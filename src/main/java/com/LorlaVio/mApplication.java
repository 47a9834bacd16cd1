/*
 * Sets up comScore analytics when the application process is created: it builds a publisher
 * configuration, adds it as a client of the shared Analytics configuration, then starts Analytics
 * with this application.
 */
package com.LorlaVio;

import android.app.Application;
import android.util.Log;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;

public class mApplication extends Application {
    @Override
    public void onCreate() {

        Log.d( "com.LorlaVio","onCreate");

        //Configure the comScore SDK
        PublisherConfiguration myPublisherConfig = new PublisherConfiguration.Builder()
                .publisherId("YOUR_PUBLISHER_ID")
                .build();
        Log.d( "com.LorlaVio","myPublisherConfig");

        Analytics.getConfiguration().addClient(myPublisherConfig);
        Log.d( "com.LorlaVio","getConfiguration");

        // Runs only after the publisher client has been added above.
        Analytics.start(this);
        Log.d( "com.LorlaVio","Analytics start.");


        super.onCreate();
    }

}
