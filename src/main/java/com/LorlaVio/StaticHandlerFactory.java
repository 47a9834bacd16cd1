package com.LorlaVio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class StaticHandlerFactory {

	/**
	 * Handler del fil principal que passa cada missatge a l'IStaticHandler
	 */
	public static Handler create(IStaticHandler ref) {
		return new StaticHandler(ref);
	}

	// Estàtic i amb referència feble, perquè no retingui l'activitat
	static class StaticHandler extends Handler {
		WeakReference<IStaticHandler> weakRef;

		StaticHandler(IStaticHandler ref) {
			super(Looper.getMainLooper());
			weakRef = new WeakReference<IStaticHandler>(ref);
		}

		@Override
		public void handleMessage(Message msg) {
			IStaticHandler h = weakRef.get();
			if (h != null) h.handleMessage(msg);
		}
	}
}
