/*
 * Holds one response of a thread: its number, date, uid, poster name, body text and an optional
 * drawing given by imgid, offset and size, plus the loaded BufferedImage and the ThreadInfo it
 * belongs to. Every field is filled through setters. In the tests, ResponseParser fills them from
 * server lines and PostResponseTask takes one to post. release() drops only the image, so the
 * other fields stay readable afterwards.
 */
package net.quatalio.n4ds.client;

import java.awt.image.BufferedImage;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * レス情報
 */
public class Response {

	private String no;
	private String date;
	private String uid;
	private String name;
	private String text;
	private String imgid;
	/**
	 * Position of the drawing's trimmed bounds on the canvas. In the tests it comes from
	 * ImageLogic.trimsize's x and y, so a drawing starting at (30,20) gives 30 and 20.
	 */
	private int offsetX;
	private int offsetY;
	private int imageWidth;
	private int imageHeight;
	private BufferedImage image;
	private ThreadInfo threadInfo;

	/** 解析元の行（キャッシュ保存用） */
	private List<String> srclines;

	/** 本文が無ければtrue */
	public boolean isTextEmpty() {
		// StringUtils.isEmpty is true for both null and "", so a response whose body was never set
		// also counts as empty.
		return StringUtils.isEmpty(text);
	}

	/** 保持している画像を解放する */
	public void release() {
		if (image != null) {
			// flush frees the image's cached resources. Clearing the field drops this object's
			// reference, and a second call then does nothing.
			image.flush();
			image = null;
		}
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImgid() {
		return imgid;
	}

	public void setImgid(String imgid) {
		this.imgid = imgid;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public BufferedImage getImage() {
		return image;
	}

	public void setImage(BufferedImage image) {
		this.image = image;
	}

	public ThreadInfo getThreadInfo() {
		return threadInfo;
	}

	public void setThreadInfo(ThreadInfo threadInfo) {
		this.threadInfo = threadInfo;
	}

	public List<String> getSrclines() {
		return srclines;
	}

	public void setSrclines(List<String> srclines) {
		this.srclines = srclines;
	}
}
