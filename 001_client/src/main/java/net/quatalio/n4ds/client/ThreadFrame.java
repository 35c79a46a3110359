/*
 * Builds and runs the window for one thread: an upper stack panel that lists posted responses and
 * a lower area with a drawing canvas and text area for composing a reply. A reload submits
 * GetResTask to the context's executor, and a 100 ms Swing timer polls the returned Future so that
 * new responses are added on the timer's thread once the fetch is done. A second timer keeps the
 * send button disabled until the server's posting interval has passed, and a third stops itself
 * once no response box is still loading images. initUI must run before start or stop, because both
 * use the panels and timers it creates; onExit tears the window down and starts the board frame.
 */
package net.quatalio.n4ds.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.text.PlainDocument;

import net.quatalio.n4ds.client.box.Box;
import net.quatalio.n4ds.client.box.ResponseBox;
import net.quatalio.n4ds.client.box.TextBox;
import net.quatalio.n4ds.client.paint.PaintContext;
import net.quatalio.n4ds.client.paint.PenTool;
import net.quatalio.n4ds.client.skin.Skin;
import net.quatalio.n4ds.client.task.GetInfoTask;
import net.quatalio.n4ds.client.task.GetResTask;
import net.quatalio.n4ds.client.task.PostResponseTask;
import net.quatalio.n4ds.client.text.Token;
import net.quatalio.n4ds.client.text.TokenClickHandler;
import net.quatalio.n4ds.client.text.URLClickHandler;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * スレッド画面
 */
public class ThreadFrame extends N4dsFrame {

	private JPanel pnlMain = null;

	private StackPanel pnlStack = null;

	private JButton btnUp = null;
	private JButton btnDown = null;
	private JButton btnReload = null;
	private JButton btnInfo = null;
	private JToggleButton btnPen = null;
	private JToggleButton btnEraser = null;
	private JToggleButton btnThin = null;
	private JToggleButton btnThick = null;
	private JButton btnExit = null;
	private JButton btnSend = null;
	private JButton btnCopy = null;
	private JButton btnClear = null;
	private JScrollPane spTextarea = null;
	private JTextArea textarea = null;
	private CanvasPanel pnlCanvas = null;

	private Skin skin;
	private PlainDocument doc;
	/**
	 * Maps a response number string to its box; reloads use it to skip responses already shown,
	 * and anchor clicks use it to find the target box.
	 */
	private HashMap<String, ResponseBox> resmap;

	private Timer tmResponse = null; // レス間隔用タイマ
	private Timer tmReload = null; // リロード用タイマ
	private Timer tmImageLoading = null;

	private ActionAdapter adapter;

	/**
	 * Scrollers attached to the up and down buttons, with directions -1 and 1; stop() halts them
	 * with the timers.
	 */
	private StackScroller upper;
	private StackScroller downer;

	private ResAnchorClickHandler resanc;
	private ResNoClickHandler resno;

	/**
	 * Non-null only between reload() submitting a fetch and reloaded() clearing it in its finally
	 * block; the reload timer reads it on each tick.
	 */
	private Future<List<Response>> responsesLoading;
	/**
	 * Null until the first PNG save succeeds, after which the save dialog reopens in the last
	 * folder used.
	 */
	private File currentDirectory;

	/**
	 * ウィンドウクラスのコンストラクタ
	 */
	public ThreadFrame(Context context) {
		super(context);
	}

	@Override
	public void initUI() {

		// With no layout manager, every child is placed by the setSize and setLocation calls in
		// its getter, so the window is given a fixed size and cannot be resized.
		setLayout(null);
		// The window's close action is ignored here, and closing goes through the ContextKiller
		// listener added below.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE); // 操作無効にする
		setResizable(false);
		setIconImage(context.getFrameIcon());
		addWindowListener(new ContextKiller(context));

		// The same document instance is handed to both the canvas panel and the text area.
		doc = new PlainDocument();
		resmap = new HashMap<String, ResponseBox>();
		// The skin must be loaded before any getter runs, since each button getter builds its
		// icons from it.
		skin = context.getSkin("thread");

		resanc = new ResAnchorClickHandler(this);
		resno = new ResNoClickHandler();

		adapter = new ActionAdapter(this);

		pnlMain = new BackPaintPanel();

		// getStackPanel creates pnlStack here, which must happen before the StackScrollers below
		// are constructed with that field.
		pnlMain.add(getStackPanel());
		pnlMain.add(getUpButton());
		pnlMain.add(getDownButton());

		pnlMain.add(getPenButton());
		pnlMain.add(getEraserButton());

		pnlMain.add(getThinButton());
		pnlMain.add(getThickButton());

		pnlMain.add(getExitButton());

		pnlMain.add(getCanvasPanel());
		pnlMain.add(getTextAreaScrollPane());

		pnlMain.add(getSendButton());
		pnlMain.add(getCopyButton());
		pnlMain.add(getClearButton());

		setContentPane(pnlMain);

		upper = new StackScroller(pnlStack, -1);
		btnUp.addMouseListener(upper);
		downer = new StackScroller(pnlStack, 1);
		btnDown.addMouseListener(downer);

		setSize(495, 620);
		Util.centering(this);

		// The groups make pen/eraser and thin/thick mutually exclusive; the getters preselect pen
		// and thin to match the canvas's initial PenTool.
		ButtonGroup penGroup = new ButtonGroup();
		penGroup.add(getPenButton());
		penGroup.add(getEraserButton());

		ButtonGroup thicknessGroup = new ButtonGroup();
		thicknessGroup.add(getThinButton());
		thicknessGroup.add(getThickButton());

		// The timers are created but not started: start() starts the response timer, reload()
		// starts the reload timer, and the image timer is handed to each ResponseBox.
		getReloadTimer();
		getResponseTimer();
		getImageLoadingTimer();
	}

	/**
	 * リロード用タイマを取得
	 * 
	 * @return タイマ
	 */
	private Timer getReloadTimer() {
		// Waits 500 ms, then checks every 100 ms whether the fetch is done; reloaded() stops the
		// timer, so a running timer means a fetch is pending.
		if (tmReload == null) {
			tmReload = new Timer(100, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (responsesLoading.isDone()) {
						reloaded();
					}
				}
			});
			tmReload.setInitialDelay(500);
		}
		return tmReload;
	}

	/**
	 * レス間隔用タイマを取得
	 * 
	 * @return タイマ
	 */
	private Timer getResponseTimer() {
		// Runs every 200 ms from start() until stop(), so the send button re-enables itself as
		// soon as the interval has elapsed.
		if (tmResponse == null) {
			tmResponse = new Timer(200, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					updateSendButton();
				}
			});
		}
		return tmResponse;
	}

	/**
	 * 画像読み込み監視用タイマを取得。読み込み中の画像が無くなると停止する。
	 * 
	 * @return タイマ
	 */
	private Timer getImageLoadingTimer() {
		if (tmImageLoading == null) {
			tmImageLoading = new Timer(200, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Every box is checked on each tick, and the timer stops itself only when none
					// of them reports an image still loading.
					boolean remain = false;
					for (ResponseBox box : resmap.values()) {
						if (box.imageloading()) {
							remain = true;
						}
					}
					if (!remain) {
						tmImageLoading.stop();
					}
				}
			});
		}
		return tmImageLoading;
	}

	private StackPanel getStackPanel() {
		if (pnlStack == null) {
			pnlStack = new StackPanel(context);
			pnlStack.setLocation(0, 0);
			pnlStack.initUI();
			pnlStack.add(getReloadButton());
			pnlStack.add(getInfoButton());
			int w = pnlStack.getWidth();
			int h = pnlStack.getHeight();
			// The background pattern is requested at the panel's own size, which is known only
			// after its initUI has run.
			pnlStack.setBackImage(skin.get("ptn", w, h));
		}
		return pnlStack;
	}

	private JButton getReloadButton() {
		if (btnReload == null) {
			btnReload = new JButton();
			btnReload.setActionCommand("reload");
			btnReload.setIcon(skin.makeIcon("reload01"));
			btnReload.setDisabledIcon(skin.makeIcon("reload02"));
			btnReload.setToolTipText("最新をロード");
			btnReload.setBorder(null);
			btnReload.setMaximumSize(new Dimension(16, 16)); // 16x16
			btnReload.setMinimumSize(new Dimension(16, 16)); // 16x16
			btnReload.setSize(16, 16);
			// The reload and info buttons are placed in the stack panel's coordinates, not the
			// main panel's.
			btnReload.setLocation(1, 1);
			btnReload.addActionListener(adapter);
		}
		return btnReload;
	}

	private JButton getInfoButton() {
		if (btnInfo == null) {
			btnInfo = new JButton();
			btnInfo.setActionCommand("info");
			btnInfo.setToolTipText("インフォメーション");
			btnInfo.setIcon(skin.makeIcon("info"));
			btnInfo.setBorder(null);
			btnInfo.setMaximumSize(new Dimension(16, 16)); // 16x16
			btnInfo.setMinimumSize(new Dimension(16, 16)); // 16x16
			btnInfo.setSize(16, 16);
			btnInfo.setLocation(2, 282);
			btnInfo.addActionListener(adapter);
		}
		return btnInfo;
	}

	private JButton getUpButton() {
		if (btnUp == null) {
			btnUp = new JButton();
			btnUp.setBorder(null);
			btnUp.setToolTipText("上へ移動");
			btnUp.setIcon(skin.makeIcon("up01"));
			btnUp.setPressedIcon(skin.makeIcon("up02"));
			btnUp.setMaximumSize(new Dimension(16, 16)); // 16x16
			btnUp.setMinimumSize(new Dimension(16, 16)); // 16x16
			btnUp.setSize(16, 16);
			btnUp.setLocation(2, 302);
		}
		return btnUp;
	}

	private JButton getDownButton() {
		if (btnDown == null) {
			btnDown = new JButton();
			btnDown.setBorder(null);
			btnDown.setToolTipText("下へ移動");
			btnDown.setIcon(skin.makeIcon("down01"));
			btnDown.setPressedIcon(skin.makeIcon("down02"));
			btnDown.setSize(16, 16);
			btnDown.setLocation(2, 319);
		}
		return btnDown;
	}

	private JToggleButton getPenButton() {
		if (btnPen == null) {
			btnPen = new JToggleButton();
			btnPen.setActionCommand("pen");
			btnPen.setBorder(null);
			btnPen.setToolTipText("ペンツール");
			btnPen.setIcon(skin.makeIcon("pen01"));
			btnPen.setSelectedIcon(skin.makeIcon("pen02"));
			btnPen.setSelected(true);
			btnPen.setSize(16, 16);
			btnPen.setLocation(2, 344);
			btnPen.addActionListener(adapter);
		}
		return btnPen;
	}

	private JToggleButton getEraserButton() {
		if (btnEraser == null) {
			btnEraser = new JToggleButton();
			btnEraser.setActionCommand("eraser");
			btnEraser.setBorder(null);
			btnEraser.setToolTipText("消しゴムツール");
			btnEraser.setIcon(skin.makeIcon("era01"));
			btnEraser.setSelectedIcon(skin.makeIcon("era02"));
			btnEraser.setSelected(false);
			btnEraser.setSize(16, 16);
			btnEraser.setLocation(2, 362);
			btnEraser.addActionListener(adapter);
		}
		return btnEraser;
	}

	private JToggleButton getThinButton() {
		if (btnThin == null) {
			btnThin = new JToggleButton();
			btnThin.setActionCommand("thin");
			btnThin.setBorder(null);
			btnThin.setToolTipText("細");
			btnThin.setIcon(skin.makeIcon("thin01"));
			btnThin.setSelectedIcon(skin.makeIcon("thin02"));
			btnThin.setSelected(true);
			btnThin.setSize(16, 16);
			btnThin.setLocation(2, 400);
			btnThin.addActionListener(adapter);
		}
		return btnThin;
	}

	private JToggleButton getThickButton() {
		if (btnThick == null) {
			btnThick = new JToggleButton();
			btnThick.setActionCommand("thick");
			btnThick.setBorder(null);
			btnThick.setToolTipText("太");
			btnThick.setIcon(skin.makeIcon("thick01"));
			btnThick.setSelectedIcon(skin.makeIcon("thick02"));
			btnThick.setSelected(false);
			btnThick.setSize(16, 16);
			// Thick is placed at y=382, above thin at y=400, even though it is created after it.
			btnThick.setLocation(2, 382);
			btnThick.addActionListener(adapter);
		}
		return btnThick;
	}

	private JButton getExitButton() {
		if (btnExit == null) {
			btnExit = new JButton();
			btnExit.setActionCommand("exit");
			btnExit.setBorder(null);
			btnExit.setToolTipText("戻る");
			btnExit.setIcon(skin.makeIcon("exit"));
			btnExit.setSize(10, 10);
			// Sits at the right edge just below the gray divider that BackPaintPanel draws at
			// y=300.
			btnExit.setLocation(470, 303);
			btnExit.addActionListener(adapter);
		}
		return btnExit;
	}

	private JButton getSendButton() {
		if (btnSend == null) {
			btnSend = new JButton();
			btnSend.setActionCommand("send");
			btnSend.setBorder(null);
			btnSend.setToolTipText("レス送信");
			btnSend.setIcon(skin.makeIcon("send01"));
			btnSend.setPressedIcon(skin.makeIcon("send02"));
			// Send, copy and clear are stacked in one column at x=448: send covers 499 to 531,
			// copy 531 to 555, and clear 555 to 581.
			btnSend.setLocation(448, 499);
			btnSend.setSize(32, 32);
			btnSend.addActionListener(adapter);
		}
		return btnSend;
	}

	private JButton getCopyButton() {
		if (btnCopy == null) {
			btnCopy = new JButton();
			btnCopy.setActionCommand("copy");
			btnCopy.setBorder(null);
			btnCopy.setToolTipText("コピー");
			btnCopy.setIcon(skin.makeIcon("load01"));
			btnCopy.setPressedIcon(skin.makeIcon("load02"));
			btnCopy.setSize(32, 24);
			btnCopy.setLocation(448, 531);
			btnCopy.addActionListener(adapter);
		}
		return btnCopy;
	}

	private JButton getClearButton() {
		if (btnClear == null) {
			btnClear = new JButton();
			btnClear.setActionCommand("clear");
			btnClear.setBorder(null);
			btnClear.setToolTipText("クリア");
			btnClear.setIcon(skin.makeIcon("clear01"));
			btnClear.setPressedIcon(skin.makeIcon("clear02"));
			btnClear.setSize(32, 26);
			btnClear.setLocation(448, 555);
			btnClear.addActionListener(adapter);
		}
		return btnClear;
	}

	private CanvasPanel getCanvasPanel() {
		if (pnlCanvas == null) {
			pnlCanvas = new CanvasPanel(context);
			pnlCanvas.setTool(new PenTool(pnlCanvas));
			// The canvas size comes from BoxConstants, and onSend trims its pen screen down to the
			// drawn area before posting.
			pnlCanvas.setSize(BoxConstants.W, BoxConstants.H);
			pnlCanvas.setLocation(27, 321);
			pnlCanvas.setDocument(doc);
		}
		return pnlCanvas;
	}

	private JScrollPane getTextAreaScrollPane() {
		if (spTextarea == null) {
			spTextarea = new JScrollPane();
			spTextarea.setLocation(27, 502);
			spTextarea.setSize(412, 76);
			spTextarea.setViewportView(getTextarea());
			spTextarea.setBorder(null);
		}
		return spTextarea;
	}

	private JTextArea getTextarea() {
		if (textarea == null) {
			textarea = new JTextArea();
			// Uses the same background color that saveAsImage fills behind a rendered box.
			textarea.setBackground(BoxConstants.BGCOLOR);
			textarea.setDocument(doc);
			textarea.setBorder(null);
			textarea.setFont(context.createFont(12.0F));
		}
		return textarea;
	}

	@Override
	public void start() {

		ThreadInfo tinfo = context.getThreadInfo();
		setTitle(tinfo.getTitle());

		// The thread title is shown both as the window title and as a red text box added to the
		// stack before any responses.
		TextBox title = new TextBox(pnlStack, tinfo.getTitle(), Color.RED);
		pnlStack.addBox(title, true);

		// The send state is computed before the window appears, so the button is correct from the
		// first frame.
		updateSendButton();
		reload();
		setVisible(true);
		tmResponse.start();
	}

	@Override
	public void stop() {
		// All timers are stopped before the map is cleared and the window disposed, so no later
		// tick works on emptied state.
		tmReload.stop();
		tmResponse.stop();
		tmImageLoading.stop();

		upper.stop();
		downer.stop();

		// Because the map is emptied, calling start() again treats every fetched response as new
		// and adds it again.
		resmap.clear();

		pnlStack.clear();
		dispose();

		System.gc();
	}

	/**
	 * 全レスの再ロードを実行します。
	 */
	private void reload() {
		// While the reload timer runs, a fetch is already pending, so another click or a post in
		// that window is ignored instead of replacing responsesLoading.
		if (tmReload.isRunning() == false) {
			ThreadInfo tinfo = context.getThreadInfo();
			btnReload.setEnabled(false);
			ExecutorService executor = context.getExecutor();
			responsesLoading = executor.submit(new GetResTask(context, tinfo));
			// The stack panel is locked and the reload button disabled until reloaded() reverses
			// both.
			pnlStack.setLock(true);
			tmReload.start();
		}
	}

	/**
	 * リロード完了のコールバック
	 */
	private void reloaded() {
		try {
			int count = 0;
			// get() does not block here, because the timer calls this method only once the Future
			// is done; a failure in the task surfaces as an exception and goes to the error
			// dialog.
			for (Response res : responsesLoading.get()) {
				// 取得できたレス情報から未表示のものを画面に追加。
				if (!resmap.containsKey(res.getNo())) {
					// Only the first new box of a batch gets true for addBox; for example, if
					// boxes 1 to 5 are shown and the fetch returns 1 to 7, boxes 6 and 7 are added
					// and only 6 gets true.
					ResponseBox box = new ResponseBox(pnlStack, res,
							tmImageLoading);
					box.setTextClickHandler(resanc);
					box.setResNoClickHandler(resno);
					pnlStack.addBox(box, count == 0);
					resmap.put(res.getNo(), box);
					count++;
				}
			}
		} catch (Exception e) {
			Util.showErrorDialog(this, "リロードエラー", e);
		} finally {
			// Cleanup runs on success and on failure alike, so the next reload() can always start.
			responsesLoading = null;
			tmReload.stop();
			btnReload.setEnabled(true);
			pnlStack.setLock(false);
		}
	}

	private void updateSendButton() {
		Env srvenv = context.getServerEnv();
		// The limit is in seconds from the server environment, defaulting to 10.
		int limit = srvenv.get("response", "Interval-Limit", 10);
		long last = context.getLastPostedTime();
		long current = System.currentTimeMillis();
		// Integer division truncates, and the check is strict: 10.9 s after a post gives interval
		// 10, so 10 < 10 keeps the button disabled, while 11.0 s enables it.
		long interval = (current - last) / 1000;
		btnSend.setEnabled(limit < interval);
	}

	/**
	 * [戻る]ボタンイベントです。
	 * 
	 * @param ev
	 */
	public void onExit(ActionEvent ev) {
		// This window is torn down before the board frame is started.
		stop();
		N4dsFrame frame = context.getFrame("board");
		frame.start();
	}

	/**
	 * [送信]ボタンイベントです。
	 * 
	 * @param ev
	 */
	public void onSend(ActionEvent ev) {

		Env env = context.getLocalEnv();

		// 画像を切り抜き変換
		Response res = new Response();
		BufferedImage src = pnlCanvas.getPenscreen();
		// The image and its offsets are attached only when the trimmed bounds are non-empty; the
		// offsets record where the drawing sat on the canvas, so onCopy can put it back in place.
		Rectangle bounds = ImageLogic.trimsize(src);
		if (bounds.width > 0 && bounds.height > 0) {
			BufferedImage dst = ImageLogic.outconv(src, bounds);
			res.setImage(dst);
			res.setOffsetX(bounds.x);
			res.setOffsetY(bounds.y);
		}

		res.setText(textarea.getText());
		res.setName(env.get("user", "Name", ""));

		// A post is refused only when it has neither an image nor text; either one alone is
		// enough.
		if (res.getImage() == null && StringUtils.isEmpty(res.getText())) {
			Util.showErrorDialog(this, "本文を入力して下さい");
			return;
		}

		try {
			ThreadInfo tinfo = context.getThreadInfo();
			PostResponseTask task = new PostResponseTask(context,
					tinfo.getId(), res);
			ExecutorService executor = context.getExecutor();
			// The calling thread waits for the post to finish, and a failure skips everything
			// below, so the drawing and text stay in place for another try.
			executor.submit(task).get();
			// The post time is recorded only after success, which is what keeps updateSendButton
			// disabled for the interval.
			context.setLastPostedTime(System.currentTimeMillis());
			reload();
			btnSend.setEnabled(false);
			tmResponse.start();

			pnlCanvas.clearPenscreen();
			textarea.setText(null);

		} catch (Exception e) {
			Util.showErrorDialog(this, "送信エラー", e);
		}
		
	}

	/**
	 * [情報]ボタンイベントです。
	 * 
	 * @param ev
	 */
	public void onInfo(ActionEvent ev) {
		try {
			GetInfoTask task = new GetInfoTask(context, context.getThreadInfo());
			ExecutorService executor = context.getExecutor();
			// The calling thread waits until the info text has been fetched before the dialog is
			// built.
			String info = executor.submit(task).get();
			InfoDialog dlg = new InfoDialog(this);
			dlg.initUI();
			dlg.setTitle("インフォメーション");
			dlg.setMessage("インフォメーション");
			dlg.setDetail(info);
			dlg.setVisible(true);

		} catch (Exception e) {
			Util.showErrorDialog(this, "インフォメーション取得エラー", e);
		}
	}

	/**
	 * [コピー]ボタンイベントです。
	 * 
	 * @param ev
	 */
	public void onCopy(ActionEvent ev) {
		// Only a focused ResponseBox can be copied; the image is drawn onto the pen screen at its
		// stored offsets, and the text replaces the text area even when there is no image.
		Box focusBox = pnlStack.getFocusedBox();
		if (focusBox instanceof ResponseBox) {
			Response res = ((ResponseBox) focusBox).getResponse();
			BufferedImage src = res.getImage();
			BufferedImage dst = pnlCanvas.getPenscreen();
			if (src != null && dst != null) {
				ImageLogic.copy(src, dst, res.getOffsetX(), res.getOffsetY());
				pnlCanvas.repaint();
			}
			textarea.setText(res.getText());
		}
	}

	/**
	 * [クリア]ボタンイベントです。
	 * 
	 * @param ev
	 */
	public void onClear(ActionEvent ev) {
		pnlCanvas.clearPenscreen();
		textarea.setText(null);
	}

	/**
	 * [ペン]ボタンイベントです
	 * 
	 * @param ev
	 */
	public void onPen(ActionEvent ev) {
		PaintContext paintContext = pnlCanvas.getPaintContext();
		paintContext.setColor(Color.BLACK);
		paintContext.setComposite(PaintContext.OVER);
		pnlCanvas.setCursor("pen_cursor");
	}

	public void onEraser(ActionEvent ev) {
		PaintContext paintContext = pnlCanvas.getPaintContext();
		// Pen and eraser both use black and differ only in the composite and the cursor, so the
		// eraser's effect comes from PaintContext.CLEAR.
		paintContext.setColor(Color.BLACK);
		paintContext.setComposite(PaintContext.CLEAR);
		pnlCanvas.setCursor("era_cursor");
	}

	/**
	 * [細]ボタンイベントです
	 * 
	 * @param ev
	 */
	public void onThin(ActionEvent ev) {
		PaintContext paintContext = pnlCanvas.getPaintContext();
		paintContext.setStroke(PaintContext.THIN);
	}

	/**
	 * [太]ボタンイベントです
	 * 
	 * @param ev
	 */
	public void onThick(ActionEvent ev) {
		PaintContext paintContext = pnlCanvas.getPaintContext();
		paintContext.setStroke(PaintContext.THICK);
	}

	/**
	 * [リロード]ボタンイベントです。
	 * 
	 * @param ev
	 */
	public void onReload(ActionEvent ev) {
		reload();
	}

	public void saveAsImage(ResponseBox box) {

		// The image spans the stack's full width plus 5 px and the box's height plus 5 px; for a
		// 440-wide stack and a 100-high box that is 445 by 105.
		Insets insets = new Insets(3, 3, 2, 2);
		int w = pnlStack.getWidth() + insets.left + insets.right;
		int h = box.getHeight() + insets.top + insets.bottom;
		int left = box.getLeft() - insets.left;
		int top = box.getTop() - insets.top;

		// ボックスの描画
		BufferedImage img = new BufferedImage(w, h,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = img.createGraphics();
		g2d.setColor(BoxConstants.BGCOLOR);
		g2d.fillRect(0, 0, w, h);

		// 位置補正
		g2d.translate(-left, -top);
		box.renderContent(g2d);

		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {

			@Override
			public boolean accept(File f) {
				if (f.isDirectory()
						|| FilenameUtils.isExtension(f.getName(), "png")) {
					return true;
				}
				return false;
			}

			@Override
			public String getDescription() {
				return "PNG File";
			}

		});

		if (currentDirectory != null) {
			chooser.setCurrentDirectory(currentDirectory);
		}
		Response res = box.getResponse();
		// The suggested name is res_<number>.png, and the filter lists only directories and .png
		// files.
		chooser.setSelectedFile(new File("res_" + res.getNo() + ".png"));
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try {

				ImageIO.write(img, "PNG", chooser.getSelectedFile());
				// The folder is remembered only after the write succeeds.
				currentDirectory = chooser.getCurrentDirectory();

			} catch (IOException e) {
				Util.showErrorDialog(this, "保存エラー", e);
			}
		}

	}

	class ResAnchorClickHandler extends URLClickHandler {

		public ResAnchorClickHandler(JFrame owner) {
			super(owner);
		}

		@Override
		public void onTokenClicked(MouseEvent e, Token token) {

			// Only a token that is entirely ">>" followed by digits is treated as an anchor;
			// ">>12" looks up key "12", and a number with no loaded box does nothing.
			Pattern ptn = Pattern.compile("^>>(\\d+)$");
			String text = (String) token.getValue();
			Matcher m = ptn.matcher(text);
			if (m.find()) {
				ResponseBox box = resmap.get(m.group(1));
				if (box != null) {
					pnlStack.moveTo(box);
				}
			}

			else {
				// Any other token is handled by the URL handling in the superclass.
				super.onTokenClicked(e, token);
			}

		}
	}

	class ResNoClickHandler implements TokenClickHandler {
		@Override
		public void onTokenClicked(MouseEvent e, Token token) {

			// This handler expects the token's value to be the ResponseBox itself, and it shows a
			// one-item popup at the click point.
			final ResponseBox box = (ResponseBox) token.getValue();

			JMenuItem menuItem = new JMenuItem("Save As Image");
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveAsImage(box);
				}
			});

			JPopupMenu popupMenu = new JPopupMenu();
			popupMenu.add(menuItem);
			popupMenu.show(e.getComponent(), e.getX(), e.getY());

		}
	}

	/**
	 * 背景描画パネル
	 */
	class BackPaintPanel extends JPanel {

		public BackPaintPanel() {
			super(null);
		}

		@Override
		public void paintComponent(Graphics g) {
			// The panel is painted white, the skin background is drawn at (20, 314) behind the
			// canvas and text area, and a gray line at y=300 divides the upper area from the
			// compose area.
			Graphics2D g2d = (Graphics2D) g;
			g2d.setColor(Color.WHITE);
			g2d.fillRect(0, 0, getWidth(), getHeight());
			BufferedImage bkg = skin.get("thread_bkg");
			g2d.drawImage(bkg, 20, 314, null);
			g2d.setColor(Color.GRAY);
			g2d.drawLine(0, 300, getWidth(), 300);
		}
	}

}
