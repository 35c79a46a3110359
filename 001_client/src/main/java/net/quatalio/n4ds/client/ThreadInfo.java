/*
 * Holds one thread as listed on the board: its id, its title and its response count. The count is
 * kept as text, for example "1" for a new thread.
 */
package net.quatalio.n4ds.client;

/**
 * スレッド情報
 */
public class ThreadInfo {

	/** スレッドID */
	private String id;

	/** タイトル */
	private String title;

	/** レス数 */
	private String response;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
