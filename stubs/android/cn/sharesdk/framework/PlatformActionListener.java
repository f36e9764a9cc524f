/*
 * Stand-in for the ShareSDK library (its PlatformActionListener), written for this project.
 * Told how an action on a Platform ended; called on the main thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> result);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
