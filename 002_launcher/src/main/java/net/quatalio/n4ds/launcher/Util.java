/*
 * Static helpers for the launcher: a modal error dialog on InfoDialog that shows the message with
 * the exception's stack trace as detail, and centering a window on the screen.
 */
package net.quatalio.n4ds.launcher;

import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JFrame;

/**
 * ランチャー共通処理
 */
public class Util {

	/**
	 * エラーダイアログを表示する。モーダルなので閉じられるまで戻らない。
	 */
	public static void showErrorDialog(JFrame owner, String message, Exception e) {
		StringWriter trace = new StringWriter();
		// An exception is required here, because its trace is always written to the detail text.
		e.printStackTrace(new PrintWriter(trace));

		InfoDialog dlg = new InfoDialog(owner);
		dlg.initUI();
		dlg.setTitle("エラー");
		dlg.setMessage(message);
		dlg.setDetail(trace.toString());
		dlg.setVisible(true);
	}

	/** 画面中央に配置する */
	public static void centering(Window window) {
		window.setLocationRelativeTo(null);
	}
}
