/*
 * Runs work on a shared three-thread pool, passing it null and false, then posts callback to a
 * Handler made on the calling thread, so Call needs a thread with a Looper.
 */
package com.almenix.util;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncCall {
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

	// 异步执行调度方法
	public static void Call(final ICallBack work, final Runnable callback) {
		final Handler handler = new Handler();
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				work.execute(null, false);
				if (callback != null && handler != null) {
					handler.post(callback);
				};
			}
		});
	}
}
