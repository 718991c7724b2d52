// Stand-in for the Facebook SDK: lists the friends of this device's user from the in-memory graph
// and lets the user check them.
package com.facebook.widget;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.FacebookGraph;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendPickerFragment extends PickerFragment<GraphUser> {

	private final boolean showTitleBar;
	private final boolean withInstalled;
	private boolean multiSelect;
	private String titleText = "";
	private String doneButtonText = "";
	private OnErrorListener onErrorListener;
	private OnDoneButtonClickedListener onDoneButtonClickedListener;
	private GraphObjectFilter<GraphUser> filter;
	private final List<GraphUser> friends = new ArrayList<GraphUser>();
	private TextView titleView;
	private ListView listView;
	private Button doneButton;

	public FriendPickerFragment(Bundle args) {
		multiSelect = args != null && args.getBoolean("com.facebook.widget.FriendPickerFragment.MultiSelect", false);
		showTitleBar = args == null || args.getBoolean("com.facebook.widget.PickerFragment.ShowTitleBar", true);
		String extraFields = args == null ? null : args.getString("com.facebook.widget.PickerFragment.ExtraFields");
		withInstalled = extraFields != null && extraFields.contains("installed");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(getActivity());
		titleView.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
		layout.addView(titleView);
		listView = new ListView(getActivity());
		layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		doneButton = new Button(getActivity());
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onDoneButtonClickedListener != null) {
					onDoneButtonClickedListener.onDoneButtonClicked(FriendPickerFragment.this);
				}
			}
		});
		layout.addView(doneButton);
		show();
		return layout;
	}

	private void show() {
		if (listView == null) {
			return;
		}
		titleView.setText(titleText);
		doneButton.setText(doneButtonText);
		List<String> names = new ArrayList<String>();
		for (GraphUser friend : friends) {
			names.add(friend.getName());
		}
		listView.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), multiSelect ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_single_choice, names));
	}

	/** Fills the list with the friends that the filter keeps; with no open session, an error. */
	public void loadData(boolean forceReload) {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			if (onErrorListener != null) {
				onErrorListener.onError(this, new FacebookException("Nessuna sessione aperta"));
			}
			return;
		}
		friends.clear();
		// Friends come from the in-memory graph at once, unlike the Facebook SDK, which loads them
		// over HTTP in the background.
		for (JSONObject json : FacebookGraph.friendsOf(session, withInstalled)) {
			GraphUser friend = new GraphUser(json);
			if (filter == null || filter.includeItem(friend)) {
				friends.add(friend);
			}
		}
		show();
	}

	public List<GraphUser> getSelection() {
		List<GraphUser> selection = new ArrayList<GraphUser>();
		if (listView != null) {
			SparseBooleanArray checked = listView.getCheckedItemPositions();
			for (int i = 0; i < friends.size(); i++) {
				if (checked != null && checked.get(i)) {
					selection.add(friends.get(i));
				}
			}
		}
		return selection;
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}

	public void setOnDoneButtonClickedListener(OnDoneButtonClickedListener listener) {
		this.onDoneButtonClickedListener = listener;
	}

	public void setFilter(GraphObjectFilter<GraphUser> filter) {
		this.filter = filter;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
		show();
	}

	public void setDoneButtonText(String doneButtonText) {
		this.doneButtonText = doneButtonText;
		show();
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
		show();
	}
}
