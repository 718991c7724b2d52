// Stand-in for the Facebook SDK: logs this device's user in and out of the in-memory graph.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

	private List<String> readPermissions = new ArrayList<String>();

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		showAction();
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					session.close();
				} else {
					Session.openActiveSession(readPermissions);
				}
				showAction();
			}
		});
	}

	private void showAction() {
		Session session = Session.getActiveSession();
		setText(session != null && session.isOpened() ? "Esci" : "Accedi con Facebook");
	}

	/**
	 * Ignored here; in the Facebook SDK the fragment receives the login activity result.
	 */
	public void setFragment(Fragment fragment) {
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}
}
