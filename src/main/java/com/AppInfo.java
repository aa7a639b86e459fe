package com;

/**
 * A promoted app, as listed by the server and stored as JSON
 *
 */
public class AppInfo {

	private String name;
	private String link;
	/**
	 * The icon's URL, which AppListAdapter downloads on a background thread.
	 */
	private String icon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
