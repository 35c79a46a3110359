/*
 * Builds and drives the window that lists a board's threads and lets the user start a new thread
 * by drawing and typing. initUI lays out every widget at fixed pixel positions and wires most
 * buttons, through an ActionAdapter bound to this frame, to the public on-methods named after
 * their action commands; it must run before start or stop, which use the fields it fills. start
 * triggers the first load, shows the frame and begins polling the post-interval limit. Thread
 * lists are fetched on the context's executor by a GetBoardTask whose Future a Swing timer polls
 * before the result is rendered into the stack panel. Posting, clicking a thread title or exiting
 * stops this frame and starts another frame obtained from the context.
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.PlainDocument;

import net.quatalio.n4ds.client.box.LogoBox;
import net.quatalio.n4ds.client.box.TextBox;
import net.quatalio.n4ds.client.box.TitleBox;
import net.quatalio.n4ds.client.paint.PaintContext;
import net.quatalio.n4ds.client.paint.PenTool;
import net.quatalio.n4ds.client.skin.Skin;
import net.quatalio.n4ds.client.task.GetBoardTask;
import net.quatalio.n4ds.client.task.GetInfoTask;
import net.quatalio.n4ds.client.task.PostThreadTask;
import net.quatalio.n4ds.client.text.Token;
import net.quatalio.n4ds.client.text.URLClickHandler;

import org.apache.commons.lang.StringUtils;

/**
 * 板フレームクラス - 板のスレッド一覧を表示するフレーム
 */
public class BoardFrame extends N4dsFrame {

    /** デフォルトフレームタイトル */
    private static final String DEFAULT_FRAME_TITLE = "BOARDS";

    /** メインパネル */
    private JPanel pnlMain = null;

    /** スタックパネル */
    private StackPanel pnlStack = null;

    /** スクロールアップボタン */
    private JButton btnUp = null;

    /** スクロールダウンボタン */
    private JButton btnDown = null;

    /** リロードボタン */
    private JButton btnReload = null;

    /** インフォボタン */
    private JButton btnInfo = null;

    /** ペンツールボタン */
    private JToggleButton btnPen = null;

    /** 消しゴムツールボタン */
    private JToggleButton btnEraser = null;

    /** ペンサイズ・細ボタン */
    private JToggleButton btnThin = null;

    /** ペンサイズ・太ボタン */
    private JToggleButton btnThick = null;

    /** 戻るボタン */
    private JButton btnExit = null;

    /** 送信ボタン */
    private JButton btnSend = null;

    /** コピーボタン */
    private JButton btnCopy = null;

    /** クリアボタン */
    private JButton btnClear = null;

    /** キャンバスパネル */
    private CanvasPanel pnlCanvas = null;

    /** テキストエリアスクロールペイン */
    private JScrollPane spTextarea = null;

    /** テキストエリア */
    private JTextArea textarea = null;

    /** タイトルラベル */
    private JLabel lblTitle = null;

    /** タイトルフィールド */
    private JTextField txtTitle = null;

    /** プレーンドキュメント */
    private PlainDocument doc;

    /** スキンファクトリ */
    private Skin skin;

    /** リロードタイマー */
    private Timer tmReload = null;

    /** レスポンスタイマー */
    private Timer tmResponse = null;

    /** アダプタ */
    private ActionAdapter adapter = null;

    /** 上部スクローラー */
    private StackScroller upper;

    /** 下部スクローラー */
    private StackScroller downer;

    /** スレッドタイトルクリックハンドラ */
    private ThreadTitleClickHandler clickHandler;

    /** 読込タスク */
    private Future<List<ThreadInfo>> threadinfoLoading;

    /**
     * コンストラクタ
     */
    public BoardFrame(Context context) {
        // Builds no widgets; initUI fills the fields that start, stop and the handlers rely on.
        super(context);
    }

    /**
     * UI初期化。
     */
    public void initUI() {
        // フレーム設定
        setLayout(null);
        // The default close action is disabled, so a close request is left to the ContextKiller
        // window listener added below.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Resizing is disabled because every child is placed at absolute coordinates under the
        // null layout, and the frame size is fixed below.
        setResizable(false);
        setIconImage(context.getFrameIcon());
        addWindowListener(new ContextKiller(context));

        // 画面設定取得
        Env senv = context.getServerEnv();

        // タイトル設定
        setTitle(senv.get("board", "Frame-Title", DEFAULT_FRAME_TITLE));

        // プレーンドキュメント初期化
        doc = new PlainDocument();

        // スキンファクトリ取得
        skin = context.getSkin("thread");

        // スレッドタイトルクリックハンドラ
        clickHandler = new ThreadTitleClickHandler(this);

        // アダプタ初期化
        adapter = new ActionAdapter(this);

        // メインパネル
        pnlMain = new BackPaintPanel();
        // The skin, click handler, adapter and document must already exist at this point, because
        // the getters build their buttons with skin icons, register the adapter as listener and
        // hand out the shared document.
        pnlMain.add(getUpButton());
        pnlMain.add(getDownButton());
        pnlMain.add(getPenButton());
        pnlMain.add(getEraserButton());
        pnlMain.add(getThinButton());
        pnlMain.add(getThickButton());
        pnlMain.add(getExitButton());
        // The canvas and the text area added next are both given the same PlainDocument.
        pnlMain.add(getCanvasPanel());
        pnlMain.add(getTextAreaScrollPane());
        pnlMain.add(getSendButton());
        pnlMain.add(getCopyButton());
        pnlMain.add(getClearButton());
        pnlMain.add(getTitleLabel());
        pnlMain.add(getTitleField());
        // The stack panel also receives the reload and info buttons inside getStackPanel, and it
        // must exist before the scrollers below are built around pnlStack.
        pnlMain.add(getStackPanel());
        setContentPane(pnlMain);

        // スクローラー設定
        upper = new StackScroller(pnlStack, -1);
        // The scroll buttons use mouse listeners rather than the adapter; each StackScroller gets
        // pnlStack and a direction value, -1 for the up button and 1 for the down button.
        btnUp.addMouseListener(upper);
        downer = new StackScroller(pnlStack, 1);
        btnDown.addMouseListener(downer);

        // サイズ設定
        setSize(495, 642);

        // センタリング
        Util.centering(this);

        // ボタンなどでボタングループ作成
        ButtonGroup penGroup = new ButtonGroup();
        // Grouping makes pen and eraser mutually exclusive, and likewise thin and thick; the
        // getters return the buttons already built above, so no new components are created.
        penGroup.add(getPenButton());
        penGroup.add(getEraserButton());
        ButtonGroup thicknessGroup = new ButtonGroup();
        thicknessGroup.add(getThinButton());
        thicknessGroup.add(getThickButton());

        // タイマー
        tmReload = getReloadTimer();
        // Both timers are created here but started only by reload and start; stop relies on both
        // being non-null.
        tmResponse = getResponseTimer();
    }

    /** リロードタイマー取得 */
    private Timer getReloadTimer() {
        if (tmReload == null) {
            tmReload = new Timer(100, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // reload assigns threadinfoLoading before it starts this timer, and reloaded
                    // nulls it in the same step that stops the timer, so the list is built on the
                    // event thread only after loading has finished.
                    if (threadinfoLoading.isDone()) {
                        reloaded();
                    }
                }
            });
            // Ticks repeat every 100 ms after a first wait of 500 ms.
            tmReload.setInitialDelay(500);
        }
        return tmReload;
    }

    /** レスポンスタイマー取得 */
    private Timer getResponseTimer() {
        if (tmResponse == null) {
            tmResponse = new Timer(200, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Re-evaluating every 200 ms lets the send button become enabled by itself
                    // once the post interval has elapsed.
                    updateSendButton();
                }
            });
        }
        return tmResponse;
    }

    /** スタックパネル取得 */
    private StackPanel getStackPanel() {
        if (pnlStack == null) {
            pnlStack = new StackPanel(context);
            pnlStack.setLocation(0, 0);
            pnlStack.initUI();
            int w = pnlStack.getWidth();
            int h = pnlStack.getHeight();
            // The background image is taken from the skin under "ptn", sized to the panel's own
            // width and height as read after its initUI.
            pnlStack.setBackImage(skin.get("ptn", w, h));
            // The reload and info buttons sit inside the stack panel at (2, 2) and (2, 282), not
            // in the main panel.
            pnlStack.add(getReloadButton());
            pnlStack.add(getInfoButton());
        }
        return pnlStack;
    }

    /** リロードボタン取得 */
    private JButton getReloadButton() {
        if (btnReload == null) {
            btnReload = new JButton();
            // The command "reload" makes the adapter call onReload; every command set below maps
            // the same way, for example "info" to onInfo.
            btnReload.setActionCommand("reload");
            btnReload.setToolTipText("リロード");
            btnReload.setIcon(skin.makeIcon("reload01"));
            // The disabled icon is what shows while reload keeps this button disabled during a
            // load.
            btnReload.setDisabledIcon(skin.makeIcon("reload02"));
            btnReload.setBorder(null);
            btnReload.setMaximumSize(new Dimension(16, 16));
            btnReload.setMinimumSize(new Dimension(16, 16));
            btnReload.setSize(16, 16);
            btnReload.setLocation(2, 2);
            btnReload.addActionListener(adapter);
        }
        return btnReload;
    }

    /** インフォボタン取得 */
    private JButton getInfoButton() {
        if (btnInfo == null) {
            btnInfo = new JButton();
            btnInfo.setActionCommand("info");
            btnInfo.setToolTipText("インフォメーション");
            btnInfo.setIcon(skin.makeIcon("info"));
            btnInfo.setBorder(null);
            btnInfo.setMaximumSize(new Dimension(16, 16));
            btnInfo.setMinimumSize(new Dimension(16, 16));
            btnInfo.setSize(16, 16);
            btnInfo.setLocation(2, 282);
            btnInfo.addActionListener(adapter);
        }
        return btnInfo;
    }

    /** スクロールアップボタン取得 */
    private JButton getUpButton() {
        if (btnUp == null) {
            btnUp = new JButton();
            btnUp.setToolTipText("上へ移動");
            btnUp.setBorder(null);
            btnUp.setIcon(skin.makeIcon("up01"));
            btnUp.setPressedIcon(skin.makeIcon("up02"));
            btnUp.setMaximumSize(new Dimension(16, 16));
            btnUp.setMinimumSize(new Dimension(16, 16));
            btnUp.setSize(16, 16);
            // No action command or adapter is set; this button is driven only by the StackScroller
            // mouse listener attached in initUI.
            btnUp.setLocation(2, 302);
        }
        return btnUp;
    }

    /** スクロールダウンボタン取得 */
    private JButton getDownButton() {
        if (btnDown == null) {
            btnDown = new JButton();
            btnDown.setBorder(null);
            btnDown.setToolTipText("下へ移動");
            btnDown.setIcon(skin.makeIcon("down01"));
            btnDown.setPressedIcon(skin.makeIcon("down02"));
            // Unlike the up button, no maximum or minimum size is set; under the null layout,
            // placement comes from setSize and setLocation.
            btnDown.setSize(16, 16);
            btnDown.setLocation(2, 319);
        }
        return btnDown;
    }

    /** ペンツールボタン取得 */
    private JToggleButton getPenButton() {
        if (btnPen == null) {
            btnPen = new JToggleButton();
            btnPen.setActionCommand("pen");
            btnPen.setBorder(null);
            btnPen.setToolTipText("ペンツール");
            btnPen.setIcon(skin.makeIcon("pen01"));
            btnPen.setSelectedIcon(skin.makeIcon("pen02"));
            // The pen starts selected, matching the PenTool the canvas is given in getCanvasPanel.
            btnPen.setSelected(true);
            btnPen.setSize(16, 16);
            btnPen.setLocation(2, 344);
            btnPen.addActionListener(adapter);
        }
        return btnPen;
    }

    /** 消しゴムツールボタン取得 */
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

    /** 細ボタン取得 */
    private JToggleButton getThinButton() {
        if (btnThin == null) {
            btnThin = new JToggleButton();
            btnThin.setActionCommand("thin");
            btnThin.setBorder(null);
            btnThin.setToolTipText("細");
            btnThin.setIcon(skin.makeIcon("thin01"));
            btnThin.setSelectedIcon(skin.makeIcon("thin02"));
            // Thin starts selected, but the paint context's stroke is set only when onThin or
            // onThick runs.
            btnThin.setSelected(true);
            btnThin.setSize(16, 16);
            btnThin.setLocation(2, 400);
            btnThin.addActionListener(adapter);
        }
        return btnThin;
    }

    /** 太ボタン取得 */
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
            // Placed at y 382, above the thin button at y 400, although it is built after it.
            btnThick.setLocation(2, 382);
            btnThick.addActionListener(adapter);
        }
        return btnThick;
    }

    /** 戻るボタン取得 */
    private JButton getExitButton() {
        if (btnExit == null) {
            btnExit = new JButton();
            btnExit.setActionCommand("exit");
            btnExit.setBorder(null);
            btnExit.setToolTipText("戻る");
            btnExit.setIcon(skin.makeIcon("exit"));
            // A 10 by 10 button at the right edge, just below the dividing line the background
            // panel draws at y 300.
            btnExit.setSize(10, 10);
            btnExit.setLocation(470, 303);
            btnExit.addActionListener(adapter);
        }
        return btnExit;
    }

    /** 送信ボタン取得 */
    private JButton getSendButton() {
        if (btnSend == null) {
            btnSend = new JButton();
            btnSend.setActionCommand("send");
            btnSend.setBorder(null);
            btnSend.setToolTipText("送信");
            btnSend.setIcon(skin.makeIcon("send01"));
            btnSend.setPressedIcon(skin.makeIcon("send02"));
            btnSend.setLocation(448, 522);
            btnSend.setSize(32, 32);
            btnSend.addActionListener(adapter);
        }
        return btnSend;
    }

    /** コピーボタン取得 */
    private JButton getCopyButton() {
        if (btnCopy == null) {
            btnCopy = new JButton();
            btnCopy.setActionCommand("copy");
            btnCopy.setBorder(null);
            btnCopy.setToolTipText("コピー");
            btnCopy.setIcon(skin.makeIcon("load01"));
            btnCopy.setPressedIcon(skin.makeIcon("load02"));
            btnCopy.setSize(32, 24);
            btnCopy.setLocation(448, 554);
            btnCopy.setEnabled(false);
            btnCopy.addActionListener(adapter);
        }
        return btnCopy;
    }

    /** クリアボタン取得 */
    private JButton getClearButton() {
        if (btnClear == null) {
            btnClear = new JButton();
            btnClear.setActionCommand("clear");
            btnClear.setBorder(null);
            btnClear.setToolTipText("クリア");
            btnClear.setIcon(skin.makeIcon("clear01"));
            btnClear.setPressedIcon(skin.makeIcon("clear02"));
            btnClear.setSize(32, 26);
            btnClear.setLocation(448, 578);
            btnClear.addActionListener(adapter);
        }
        return btnClear;
    }

    /** キャンバスパネル取得 */
    private CanvasPanel getCanvasPanel() {
        if (pnlCanvas == null) {
            pnlCanvas = new CanvasPanel(context);
            pnlCanvas.setTool(new PenTool(pnlCanvas));
            // The canvas takes the standard box size, 450 by 172, and sits in the posting area
            // above the text area.
            pnlCanvas.setSize(BoxConstants.W, BoxConstants.H);
            pnlCanvas.setLocation(27, 344);
            pnlCanvas.setDocument(doc);
        }
        return pnlCanvas;
    }

    /** テキストエリアスクロールペイン取得 */
    private JScrollPane getTextAreaScrollPane() {
        if (spTextarea == null) {
            spTextarea = new JScrollPane();
            spTextarea.setLocation(27, 525);
            spTextarea.setSize(412, 76);
            // The text area is scrolled by this pane, so long text stays inside the fixed 412 by
            // 76 region.
            spTextarea.setViewportView(getTextArea());
            spTextarea.setBorder(null);
        }
        return spTextarea;
    }

    /** テキストエリア取得 */
    private JTextArea getTextArea() {
        if (textarea == null) {
            textarea = new JTextArea();
            textarea.setBackground(BoxConstants.BGCOLOR);
            // Sharing doc with the canvas means both components use one text model.
            textarea.setDocument(doc);
            textarea.setBorder(null);
            textarea.setFont(context.createFont(12f));
        }
        return textarea;
    }

    /** 件名ラベル取得 */
    private JLabel getTitleLabel() {
        if (lblTitle == null) {
            lblTitle = new JLabel("新規スレッド");
            lblTitle.setFont(context.createFont(12f));
            lblTitle.setBounds(20, 318, 80, 20);
            lblTitle.setForeground(Color.GRAY);
            lblTitle.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        return lblTitle;
    }

    /** 件名フィールド取得 */
    private JTextField getTitleField() {
        if (txtTitle == null) {
            txtTitle = new JTextField();
            txtTitle.setToolTipText("タイトル");
            txtTitle.setFont(context.createFont(12f));
            txtTitle.setBackground(BoxConstants.BGCOLOR);
            txtTitle.setBounds(110, 318, 370, 20);
            // A gray line border with 2 px of inner padding on each side.
            txtTitle.setBorder(new CompoundBorder(new LineBorder(Color.GRAY), new EmptyBorder(2, 2, 2, 2)));
        }
        return txtTitle;
    }

    /**
     * スレッド一覧画面を開始する。
     */
    public void start() {
        // 送信ボタン初期化
        updateSendButton();

        // スレッド一覧の読込を開始
        reload();

        // 表示
        setVisible(true);

        // レスポンスタイマー処理開始
        tmResponse.start();
    }

    /**
     * スレッド一覧画面を終了する。
     */
    public void stop() {
        // タイマー処理終了
        tmReload.stop();
        // Both timers stop first, so no tick calls reloaded or updateSendButton after the widgets
        // below are cleared and the frame is disposed.
        tmResponse.stop();

        // スクローラー停止
        upper.stop();
        // The scrollers are stopped before the stack panel they were built around is cleared.
        downer.stop();

        // スタックパネルクリア
        pnlStack.clear();

        // スレッドタイトルクリア
        txtTitle.setText(null);

        // キャンバスクリア
        pnlCanvas.clearPenscreen();

        // テキストエリアクリア
        textarea.setText(null);

        // 画面から切り離し
        dispose();

        // リソース解放
        System.gc();
    }

    /** スレッドを開く */
    private void openThread(ThreadInfo tinfo) {
        // 自画面の終了
        stop();

        // スレッド情報セット
        context.setThreadInfo(tinfo);

        // フレーム起動
        N4dsFrame frame = context.getFrame("thread");
        // The ThreadInfo is stored in the shared context before the "thread" frame is started;
        // this frame has already been stopped and disposed.
        frame.start();
    }

    /** リロード開始 */
    private void reload() {
        // A reload while one is still in progress is ignored, because the running reload timer
        // marks an unfinished load.
        if (!tmReload.isRunning()) {
            // ボタン無効化
            btnReload.setEnabled(false);

            // スタックパネルクリア
            pnlStack.clear();

            // ロゴ表示
            LogoBox logo = new LogoBox(pnlStack, "Naito DS  - スレッド一覧");
            // The logo is the first entry of the cleared stack; addBox receives true here and for
            // the first thread title, and false for header and footer text.
            pnlStack.addBox(logo, true);

            // タスク起動
            ExecutorService executor = context.getExecutor();
            // Only the Future is kept here; the reload timer checks it on the event thread, so the
            // UI is not blocked while the board is fetched.
            threadinfoLoading = executor.submit(new GetBoardTask(context));

            // タイマー処理起動
            tmReload.start();
        }
    }

    /** リロード完了時の処理。 */
    private void reloaded() {
        try {
            // サーバ情報取得
            Env srvenv = context.getServerEnv();

            // Headerテロップ表示
            String header = Util.unescape(srvenv.get("board", "Header", ""));
            // Header and footer text come from the server environment's "board" section, are
            // unescaped, and are shown only when not blank.
            if (StringUtils.isNotBlank(header)) {
                TextBox box = new TextBox(pnlStack, header, Color.GRAY);
                box.setInsets(new Insets(0, 0, 0, 0));
                pnlStack.addBox(box, false);
            }

            // 取得したスレッド情報をスタックに追加
            int i = 0;
            // get does not wait here, because the timer calls reloaded only once the Future is
            // done; an exception thrown inside the task surfaces here and is caught below.
            for (ThreadInfo tinfo : threadinfoLoading.get()) {
                TitleBox box = new TitleBox(pnlStack, tinfo);
                box.setTokenClickHandler(clickHandler);
                // The test is true only for the first title: for titles A, B and C it gives true,
                // false, false.
                pnlStack.addBox(box, i++ < 1);
            }

            // Footerテロップ表示
            String footer = Util.unescape(srvenv.get("board", "Footer", ""));
            if (StringUtils.isNotBlank(footer)) {
                TextBox box = new TextBox(pnlStack, footer, Color.GRAY);
                box.setInsets(new Insets(0, 0, 0, 0));
                pnlStack.addBox(box, false);
            }
        } catch (Exception e) {
            // Any failure, whether in settings, the task or box building, shows an error dialog,
            // and boxes already added remain in the stack.
            Util.showErrorDialog(this, "スレッド一覧取得エラー", e);
        } finally {
            // 読込完了
            threadinfoLoading = null;
            // The finally block always ends the load, so the timer stops and the reload button is
            // enabled again even after an error.
            tmReload.stop();
            btnReload.setEnabled(true);
        }
    }

    /** 送信ボタン更新 */
    private void updateSendButton() {
        Env srvenv = context.getServerEnv();
        // Interval-Limit is read in seconds and defaults to 10.
        int limit = srvenv.get("response", "Interval-Limit", 10);
        long last = context.getLastPostedTime();
        long current = System.currentTimeMillis();
        // Elapsed milliseconds are divided by 1000 with truncation, and the interval must exceed
        // the limit strictly: with limit 10, a last post 10 900 ms ago gives interval 10 and the
        // button stays disabled until 11 000 ms have passed.
        long interval = (current - last) / 1000;
        btnSend.setEnabled(limit < interval);
    }

    /** 送信ボタン事前処理 */
    public void onSend(ActionEvent ev) {
        // ローカル環境取得
        Env env = context.getLocalEnv();

        // レス情報オブジェクト作成
        Response res = new Response();
        // Only the drawn area is sent: trimsize gives a bounding rectangle of the pen screen, and
        // when its width and height are both positive that region is converted and its top-left
        // offset recorded; otherwise the response carries no image.
        BufferedImage src = pnlCanvas.getPenscreen();
        Rectangle bounds = ImageLogic.trimsize(src);
        if (bounds.width > 0 && bounds.height > 0) {
            BufferedImage dst = ImageLogic.outconv(src, bounds);
            res.setImage(dst);
            res.setOffsetX(bounds.x);
            res.setOffsetY(bounds.y);
        }
        res.setText(textarea.getText());
        // The poster name comes from the local environment's "user" section, empty when unset.
        res.setName(env.get("user", "Name", ""));

        // Validation runs after the Response is built: a title is required, and the body needs an
        // image or text.
        String title = txtTitle.getText();
        if (StringUtils.isEmpty(title)) {
            Util.showErrorDialog(this, "タイトルを入力して下さい");
            return;
        }
        if (res.getImage() == null && StringUtils.isEmpty(res.getText())) {
            Util.showErrorDialog(this, "本文を入力して下さい");
            return;
        }

        // 送信成功時に現在時刻を保持する
        try {
            PostThreadTask task = new PostThreadTask(context, title, res);
            ExecutorService executor = context.getExecutor();
            // The send waits on the event thread until the post task finishes; the last-posted
            // time is recorded only when the task succeeds.
            ThreadInfo info = executor.submit(task).get();
            context.setLastPostedTime(System.currentTimeMillis());
            // The ThreadInfo returned by the task is opened, which stops this frame.
            openThread(info);
        } catch (Exception e) {
            Util.showErrorDialog(this, "送信エラー", e);
        }
    }

    /** インフォメーション処理 */
    public void onInfo(ActionEvent ev) {
        try {
            GetInfoTask task = new GetInfoTask(context, null);
            ExecutorService executor = context.getExecutor();
            // The info text is fetched by waiting on the task's Future on the event thread, then
            // shown in a newly built dialog.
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

    /** コピーボタン事前処理 */
    public void onCopy(ActionEvent ev) {

    }

    /** クリアボタン事前処理 */
    public void onClear(ActionEvent ev) {
        // Clears the title, the drawing and the text, the three inputs that onSend builds a post
        // from.
        txtTitle.setText(null);
        pnlCanvas.clearPenscreen();
        textarea.setText(null);
    }

    /** ペンツール開始 */
    public void onPen(ActionEvent ev) {
        // Pen and eraser both set black and differ only in composite mode, OVER for the pen and
        // CLEAR for the eraser, and in cursor.
        PaintContext paintContext = pnlCanvas.getPaintContext();
        paintContext.setColor(Color.BLACK);
        paintContext.setComposite(PaintContext.OVER);
        pnlCanvas.setCursor("pen_cursor");
    }

    /** 消しゴムツール開始 */
    public void onEraser(ActionEvent ev) {
        PaintContext paintContext = pnlCanvas.getPaintContext();
        paintContext.setColor(Color.BLACK);
        paintContext.setComposite(PaintContext.CLEAR);
        pnlCanvas.setCursor("era_cursor");
    }

    /** 細 */
    public void onThin(ActionEvent ev) {
        PaintContext paintContext = pnlCanvas.getPaintContext();
        // Thin and thick change only the stroke, leaving color and composite as set by the pen or
        // eraser choice.
        paintContext.setStroke(PaintContext.THIN);
    }

    /** 太 */
    public void onThick(ActionEvent ev) {
        PaintContext paintContext = pnlCanvas.getPaintContext();
        paintContext.setStroke(PaintContext.THICK);
    }

    /** リロードボタン処理 */
    public void onReload(ActionEvent ev) {
        // Delegates to reload, so a click during a running load has no effect.
        reload();
    }

    /** 終了ボタン処理 */
    public void onExit(ActionEvent ev) {
        // This frame is stopped before the "naming" frame from the context is started.
        stop();
        N4dsFrame frame = context.getFrame("naming");
        frame.start();
    }

    /** スレッドタイトルクリックハンドラ */
    class ThreadTitleClickHandler extends URLClickHandler {
        public ThreadTitleClickHandler(JFrame owner) {
            super(owner);
        }

        public void onTokenClicked(MouseEvent e, Token token) {
            Object value = token.getValue();
            // Tokens whose value is a ThreadInfo open that thread; any other token falls back to
            // the URLClickHandler behaviour.
            if (value instanceof ThreadInfo) {
                openThread( (ThreadInfo) value);
            } else {
                super.onTokenClicked(e, token);
            }
        }

    }

    /** 背景を描画するためのパネル */
    class BackPaintPanel extends JPanel {
        public BackPaintPanel() {
            // A null layout, so children keep the absolute bounds set by the getters.
            super(null);
        }

        public void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setColor(Color.WHITE);
            // Paints white first, then the board background image at (20, 314), then a gray line
            // at y 300 just above the controls that start at y 302.
            g2d.fillRect(0, 0, getWidth(), getHeight());

            BufferedImage bkg = skin.get("board_bkg");
            g2d.drawImage(bkg, 20, 314, null);

            g2d.setColor(Color.GRAY);
            g2d.drawLine(0, 300, getWidth(), 300);
        }
    }
}
