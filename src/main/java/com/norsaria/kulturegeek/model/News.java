package com.norsaria.kulturegeek.model;

import java.util.List;

/**
 * One article as stored in the news table, with the category ids it is linked to.
 * <p>
 * The derived flags follow these rules:
 * <ul>
 * <li>{@link #isKultureGeekArticle()}: the url is on the site's own host, news-site.example, the
 * host NewsListFragment tests to open a row in the reader instead of the web view. Rows of
 * partner-news.example or any other host are outside articles.</li>
 * <li>{@link #isKultureGeekCompetition()}: an own article whose type is "competition"
 *; ordinary posts have the type "post".</li>
 * <li>{@link #isCommentsOpen()}: the comment status is "open", as WordPress gives it; any other
 * value, or none, means closed.</li>
 * </ul>
 */
public class News {

	private static final String HOST_KULTURE_GEEK = "news-site.example";
	private static final String TYPE_COMPETITION = "competition";
	private static final String COMMENT_STATUS_OPEN = "open";

	private long id;
	private String url;
	private String title;
	private String content;
	private long date;
	private long modified;
	private int commentCount;
	private String commentStatus;
	private String thumbnail;
	private String type;
	private String authorNickname;
	private List<Integer> categories;
	private long getFromWebServerDate;
	private boolean noRead;
	private boolean favorite;
	private boolean zCategory;

	public News(long id, String url, String title, String content, long date, long modified, int commentCount,
			String commentStatus, String thumbnail, String type, String authorNickname, List<Integer> categories,
			long getFromWebServerDate, boolean noRead, boolean favorite, boolean zCategory) {
		this.id = id;
		this.url = url;
		this.title = title;
		this.content = content;
		this.date = date;
		this.modified = modified;
		this.commentCount = commentCount;
		this.commentStatus = commentStatus;
		this.thumbnail = thumbnail;
		this.type = type;
		this.authorNickname = authorNickname;
		this.categories = categories;
		this.getFromWebServerDate = getFromWebServerDate;
		this.noRead = noRead;
		this.favorite = favorite;
		this.zCategory = zCategory;
	}

	public long getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getDate() {
		return date;
	}

	public long getModified() {
		return modified;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getCommentStatus() {
		return commentStatus;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getType() {
		return type;
	}

	public String getAuthorNickname() {
		return authorNickname;
	}

	public List<Integer> getCategories() {
		return categories;
	}

	public long getGetFromWebServerDate() {
		return getFromWebServerDate;
	}

	public boolean isNoRead() {
		return noRead;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean iszCategory() {
		return zCategory;
	}

	/**
	 * True when the url is on the site's own host (news-site.example); such rows open in the
	 * reader and may have comments or be a competition.
	 */
	public boolean isKultureGeekArticle() {
		return url != null && url.contains(HOST_KULTURE_GEEK);
	}

	/**
	 * True for an own article whose type is "competition".
	 */
	public boolean isKultureGeekCompetition() {
		return isKultureGeekArticle() && TYPE_COMPETITION.equals(type);
	}

	/**
	 * True when the comment status is "open".
	 */
	public boolean isCommentsOpen() {
		return COMMENT_STATUS_OPEN.equals(commentStatus);
	}
}
