/*
 * Callback that receives each message a StaticHandlerFactory handler delivers.
 */
package com.LorlaVio;

import android.os.Message;

public interface IStaticHandler {
	void handleMessage(Message msg);
}
