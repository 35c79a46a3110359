package net.quatalio.n4ds.client;

import java.awt.Color;
import java.awt.Insets;

/**
 * スレッドビューのStrut用インターフェイス。
 */
public interface BoxConstants {

    /** パネル背景色 */
    Color BGCOLOR = new Color(239, 239, 239);

    /** テキスト表示用コンポーネントデフォルトインセット */
    Insets TEXT_INSETS = new Insets(5, 5, 5, 5);

    /** テキスト文字サイズ */
    int TEXT_LINEHEIGHT = 14;

    /** 標準幅 */
    int W = 450;

    /** 標準高さ */
    int H = 172;
    
    /** テキストベースライン用縦方向開始オフセット */
    int BASELINE__OFFSET_TOP = 300;
}
