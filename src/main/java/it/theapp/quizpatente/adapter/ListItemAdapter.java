/*
 * Binds each Item in the list to a newly inflated single_news row, filling in the title, author,
 * date and comment label, and passes the thumbnail URL to a shared ImageLoader. The constructor
 * gives the same list to the superclass and keeps it in _items, so getView reads entries by
 * position from that list.
 */
package it.theapp.quizpatente.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.theapp.quizpatente.R;
import it.theapp.quizpatente.application.ImageLoader;
import it.theapp.quizpatente.model.Item;

import java.util.List;

public class ListItemAdapter extends ArrayAdapter<Item> {
	
	private final Context _context;
	private final List<Item> _items;
	/**
	 * One loader is built per adapter from the context and reused for the thumbnail of every row.
	 */
	private ImageLoader _imageLoader;

	public ListItemAdapter(Context context, List<Item> item) {
		super(context, R.layout.single_news, item);
		_context = context;
		_items = item;
		_imageLoader = new ImageLoader(_context);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.single_news, parent, false);
		TextView title = (TextView) rowView.findViewById(R.id.title);
		TextView author = (TextView) rowView.findViewById(R.id.author);
		TextView date = (TextView) rowView.findViewById(R.id.date);
		TextView commentsNumber = (TextView) rowView.findViewById(R.id.comment);
		
		Item item = _items.get(position);
		
		title.setText(item.getTitle());
		author.setText(item.getAuthor());
		date.setText(item.getDate());
		
		// getWfwComments must be non-null here. Any value other than "0" shows the count, e.g.
		// comments "3" gives "Commenti: (3)"; "0" gives the closed label.
		if(!item.getWfwComments().equals("0")) {
			commentsNumber.setText("Commenti: (" + item.getCommentsNumber() + ")");	
		} else {
			commentsNumber.setText("Commenti: [chiusi]");
		}
		
		String thumbLink = item.getThumbLink();
		
		// Load the thumbnail only when present and not a placeholder image
		if(thumbLink != null && !thumbLink.contains("img_daplus")) {
			// When thumbLink is null or contains img_daplus, this method never touches the image
			// view.
			ImageView image = (ImageView) rowView.findViewById(R.id.list_image);
			_imageLoader.DisplayImage(thumbLink, image);
		}
		
		return rowView;
	}

}
