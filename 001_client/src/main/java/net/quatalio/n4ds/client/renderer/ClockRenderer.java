/*
 * Draws second, minute and hour hands for the current time, with no dial, centred on the point set
 * by setLocation. The Graphics2D is translated there and back, and its stroke is restored
 * afterwards. The colour is left as the last one set.
 */
package net.quatalio.n4ds.client.renderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ClockRenderer implements Renderable {
  private static final int UNIT = 22;

  private BasicStroke stroke = new BasicStroke(2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND);
  private GregorianCalendar cal = new GregorianCalendar();

  private int x, y;
  public void setLocation(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void render(Graphics2D g2d) {
    Date now = new Date();

    cal.setTime(now);
    int s = cal.get(Calendar.SECOND);
    int m = cal.get(Calendar.MINUTE);
    int h = cal.get(Calendar.HOUR_OF_DAY);

    g2d.translate(x, y);

    // s × π/30 gives 6° per second, and subtracting π/2 puts zero at the top because y grows
    // downward. For example 15 s gives angle 0, which points straight right. The second hand is
    // 2.2 × 22 ≈ 48 px long.
    int xs = (int)(Math.cos(s * Math.PI / 30 - Math.PI / 2) * (UNIT * 2.2));
    int ys = (int)(Math.sin(s * Math.PI / 30 - Math.PI / 2) * (UNIT * 2.2));
    int xm = (int)(Math.cos(m * Math.PI / 30 - Math.PI / 2) * (UNIT * 2.0));
    int ym = (int)(Math.sin(m * Math.PI / 30 - Math.PI / 2) * (UNIT * 2.0));
    // The hour angle is in degrees: 30 per hour plus half a degree per minute, using integer
    // division m/2. For example 3:30 gives 90 + 15 = 105°. Hours 12–23 land in the same place
    // because angles wrap every 360°.
    int xh = (int)(Math.cos((h * 30 + m / 2) * Math.PI / 180 - Math.PI / 2) * (UNIT * 1.2));
    int yh = (int)(Math.sin((h * 30 + m / 2) * Math.PI / 180 - Math.PI / 2) * (UNIT * 1.2));

    Stroke def = g2d.getStroke();
    g2d.setStroke(stroke);
    g2d.setColor(Color.RED);
    g2d.drawLine(0,0, xs, ys);
    g2d.setColor(Color.GRAY);
    g2d.drawLine(0,0, xm, ym);
    g2d.drawLine(0,0, xh, yh);

    // A 6 px square marks the hub where the hands meet.
    g2d.fillRect(-3, -3, 6, 6);

    g2d.translate(-x, -y);

    g2d.setStroke(def);
  }

}
