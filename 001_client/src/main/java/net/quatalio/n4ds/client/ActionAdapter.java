/*
 * Dispatches each Swing action event by reflection to the target's public method named "on" plus
 * the capitalized action command, taking the ActionEvent.
 */
package net.quatalio.n4ds.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;

public class ActionAdapter implements ActionListener {

    /**
     * 委譲先オブジェクトへの参照
     */
    private Object target;

    /**
     * コンストラクタ
     */
    public ActionAdapter(Object target) {
        this.target = target;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // ターゲットオブジェクトからメソッドを取得して実行
            String name = "on" + StringUtils.capitalize(e.getActionCommand());
            Method method = target.getClass().getMethod(name, ActionEvent.class);
            method.invoke(target, e);
        } catch (Exception ex) {
            // A missing method or a thrown exception is only printed here, and the event is
            // dropped.
            ex.printStackTrace();
        }
    }
}
