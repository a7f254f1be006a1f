/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper (outside code): only runOnGLThread. The real
 * engine queues the work on its GL render thread; here one thread named "GL" runs the queued work
 * in the order it was queued.
 */
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxHelper {
	private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "GL");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void runOnGLThread(Runnable runnable) {
		sGLThread.execute(runnable);
	}
}
