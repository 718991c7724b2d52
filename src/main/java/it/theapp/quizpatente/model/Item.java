/*
 * Holds the text fields of one feed entry, all set by the constructor. Only title, link and
 * pubDate can be changed later through the add methods, and each call overwrites the previous
 * value instead of appending to it.
 */
package it.theapp.quizpatente.model;

public class Item {
	
	private String _title;
	private String _author;
	private String _pubDate;
	private String _commentsNumber;
	private String _link;
	private String _thumbLink;
	/**
	 * ListItemAdapter compares this with "0" to choose between the count and the closed-comments
	 * label.
	 */
	private String _wfw_comments;
	
	/**
	 * Item()
	 * 
	 * Costruttore
	 */
	public Item(String title, 
				String link, 
				String pubDate, 
				String enclosure, 
				String dc_creator, 
				String slash_comments, 
				String wfw_comments) {
		
		// The parameter order differs from the field names: enclosure becomes the thumbnail link,
		// dc_creator the author, and slash_comments the comment count.
		_title 			= title;
		_author 		= dc_creator;
		_pubDate 		= pubDate;
		_commentsNumber = slash_comments;
		_link			= link;
		_thumbLink		= enclosure;
		_wfw_comments	= wfw_comments;
	}
	
	public void addTitle(String title) {
		_title = title;
	}
	
	public void addLink(String link) {
		_link = link;
	}
	
	public void addPubDate(String pubDate) {
		_pubDate = pubDate;
	}
	
	public String getTitle() {
		return _title;
	}
	
	public String getAuthor() {
		return _author;
	}
	
	public String getDate() {
		return _pubDate;
	}
	
	/**
	 * Returned as the raw string, not parsed, so the adapter shows it exactly as stored.
	 */
	public String getCommentsNumber() {
		return _commentsNumber;
	}
	
	public String getLink() {
		return _link;
	}
	
	public String getThumbLink() {
		return _thumbLink;
	}
	
	public String getWfwComments() {
		return _wfw_comments;
	}

}
