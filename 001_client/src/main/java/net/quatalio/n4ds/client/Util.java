/*
 * Static helpers for the client UI: a modal error dialog on InfoDialog that can show a stack trace
 * as detail, centering a window, undoing Java-style escapes in server text, copying to the system
 * clipboard and opening a URL in the default browser.
 */
package net.quatalio.n4ds.client;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JFrame;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * クライアント共通処理
 */
public class Util {

	/**
	 * エラーダイアログを表示する。モーダルなので閉じられるまで戻らない。
	 */
	public static void showErrorDialog(JFrame owner, String message, Exception e) {
		InfoDialog dlg = new InfoDialog(owner);
		dlg.initUI();
		dlg.setTitle("エラー");
		dlg.setMessage(message);
		if (e != null) {
			// Detail is set only when an exception is given; the two-argument form passes null, so
			// its dialog shows the message alone.
			dlg.setDetail(ExceptionUtils.getFullStackTrace(e));
		}
		dlg.setVisible(true);
	}

	public static void showErrorDialog(JFrame owner, String message) {
		showErrorDialog(owner, message, null);
	}

	/** 画面中央に配置する */
	public static void centering(Window window) {
		// A null relative component centers the window on the screen.
		window.setLocationRelativeTo(null);
	}

	/** サーバ応答の1行に収めるためのエスケープを戻す */
	public static String unescape(String str) {
		// unescapeJava turns sequences such as \n and \" back into the characters, so a body sent
		// on one line gets its line breaks back.
		return StringEscapeUtils.unescapeJava(str);
	}

	/** クリップボードにコピーする */
	public static void copyText(String text) {
		StringSelection selection = new StringSelection(text);
		// The selection is also passed as owner, since StringSelection implements ClipboardOwner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
	}

	/**
	 * ブラウザでURLを開く。URLのトークンは前の空白を含むので取り除く。
	 */
	public static void openURL(String url) throws IOException, URISyntaxException {
		Desktop.getDesktop().browse(new URI(url.trim()));
	}
}
