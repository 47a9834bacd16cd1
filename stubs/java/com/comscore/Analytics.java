// Stand-in for the comScore analytics SDK (entry point): the served AAR only holds Android native
// libraries, which a JVM can't load. It keeps the configuration and notes that collection started.
package com.comscore;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Analytics {

	private static final Configuration configuracio = new Configuration();
	private static boolean started = false;

	public static Configuration getConfiguration(){
		return configuracio;
	}

	public static void start(Context context){
		started = true;
	}

	public static boolean isStarted(){
		return started;
	}

	// Clients afegits abans de començar la recollida
	public static class Configuration {

		private final List<PublisherConfiguration> clients = new ArrayList<PublisherConfiguration>();

		public void addClient(PublisherConfiguration client){
			clients.add(client);
		}

		public List<PublisherConfiguration> getClients(){
			return clients;
		}
	}
}
