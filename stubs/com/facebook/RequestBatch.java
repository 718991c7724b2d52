// Stand-in for the Facebook SDK: runs its requests against the in-memory graph, then its callbacks.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {

	public interface Callback {
		void onBatchCompleted(RequestBatch batch);
	}

	private final List<Request> requests = new ArrayList<Request>();
	private final List<Callback> callbacks = new ArrayList<Callback>();

	public void add(Request request) {
		requests.add(request);
	}

	public void addCallback(Callback callback) {
		callbacks.add(callback);
	}

	public void executeAsync() {
		// Answered in memory on the main thread; the Facebook SDK sends HTTP.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (Request request : requests) {
					request.run();
				}
				for (Callback callback : callbacks) {
					callback.onBatchCompleted(RequestBatch.this);
				}
			}
		});
	}
}
