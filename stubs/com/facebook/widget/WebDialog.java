// Stand-in for the Facebook SDK: a plain dialog with the message and two buttons, Invia and Annulla.
// Invia sends the app requests or the post to the in-memory graph (FacebookGraph).
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookGraph;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import org.json.JSONException;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Context context;
		private final Session session;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public Builder(Context context, Session session, String action, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.action = action;
			this.parameters = parameters == null ? new Bundle() : parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}
	}

	public static class RequestsDialogBuilder extends Builder {
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, "apprequests", parameters);
		}
	}

	public static class FeedDialogBuilder extends Builder {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, "feed", parameters);
		}
	}

	private final Builder builder;

	private WebDialog(final Builder builder) {
		super(builder.context);
		this.builder = builder;
		// Builds a plain local layout, unlike the Facebook SDK, which shows a web view of the
		// Facebook dialog page.
		LinearLayout layout = new LinearLayout(builder.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(builder.context);
		String text = builder.parameters.getString("message");
		message.setText(text != null ? text : builder.parameters.getString("description", builder.action));
		layout.addView(message);
		Button send = new Button(builder.context);
		send.setText("Invia");
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					complete(send(), null);
				} catch (JSONException e) {
					complete(null, new FacebookException(e.getMessage()));
				}
			}
		});
		layout.addView(send);
		Button cancel = new Button(builder.context);
		cancel.setText("Annulla");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				complete(null, new FacebookOperationCanceledException("Annullato"));
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}

	private Bundle send() throws JSONException {
		if (builder.action.equals("apprequests")) {
			return FacebookGraph.sendRequests(builder.session, builder.parameters);
		}
		Bundle values = new Bundle();
		values.putString("post_id", FacebookGraph.newPostId(builder.session));
		return values;
	}

	private void complete(Bundle values, FacebookException error) {
		dismiss();
		if (builder.listener != null) {
			builder.listener.onComplete(values, error);
		}
	}

	/** With no open session, the dialog completes at once with an error. */
	@Override
	public void show() {
		if (builder.session == null || !builder.session.isOpened()) {
			complete(null, new FacebookException("Nessuna sessione aperta"));
			return;
		}
		super.show();
	}
}
