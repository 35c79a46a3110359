/*
 * Holds one entry of the server's update list: the file name, the download URL and the size, all
 * kept as text.
 */
package net.quatalio.n4ds.launcher;

/**
 * アップデート対象ファイル
 */
public class UpdateFile {

	/** ファイル名 */
	private String name;

	/** ダウンロードURL */
	private String url;

	/** サイズ */
	private String size;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
