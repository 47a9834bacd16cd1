package com.LorlaVio;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class TodoTest_Application extends mApplication {
	// Identificador de la propietat de Google Analytics
	private static final String PROPERTY_ID = "UA-00000000-1";

	private static Context context;

	public enum TrackerName {
		APP_TRACKER // Tracker de l'aplicació
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		// Abans de la configuració de comScore, perquè DataBaseHelper ja pugui llegir el context
		context = this;
		super.onCreate();
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Retorna el tracker del nom; el crea la primera vegada
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			Tracker t = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}
}
