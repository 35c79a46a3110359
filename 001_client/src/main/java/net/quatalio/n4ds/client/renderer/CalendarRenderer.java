/*
 * Draws the current month as a seven-column grid: a centred year/month heading, then the day
 * numbers starting under the weekday of the 1st, with today boxed in red. Positions are relative
 * to the point set by setLocation, and each cell is UNIT pixels square.
 */
package net.quatalio.n4ds.client.renderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarRenderer implements Renderable {
  private static final int UNIT = 22;

  private GregorianCalendar cal = new GregorianCalendar();
  private Font dayFont = new Font("Monospaced", Font.PLAIN, 14);
  private SimpleDateFormat fmt;
  public CalendarRenderer() {
    super();
    fmt = new SimpleDateFormat("yyyy/MM");
  }

  private Font monthFont = new Font("Monospaced", Font.PLAIN, 16);

  private int x, y;

  public void setLocation(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void render(Graphics2D g2d) {
    Date now = new Date();

    g2d.setColor(Color.BLACK);
    g2d.setFont(monthFont);
    FontMetrics fm = g2d.getFontMetrics();
    String month = fmt.format(now);
    g2d.drawString(month, x + (UNIT * 7 - fm.stringWidth(month)) / 2, y + 19);

    cal.setTime(now);
    int current_day = cal.get(Calendar.DAY_OF_MONTH);

    // The calendar is reused as the day cursor, so today's day is read before the cursor is moved
    // to the 1st.
    cal.set(Calendar.DAY_OF_MONTH, 1);
    int dow = cal.get(Calendar.DAY_OF_WEEK);
    // DAY_OF_WEEK counts Sunday as 1, so the first column is Sunday. A month beginning on
    // Wednesday (4) starts 3 × 22 = 66 px to the right.
    int dx = x + (dow - 1) * UNIT;
    // Day rows begin two units down, leaving the first row for the heading.
    int dy = y + UNIT * 2;
    g2d.setFont(dayFont);
    // getActualMaximum gives the month's true length, from 28 to 31.
    for(int i = 1; i <= cal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
      cal.set(Calendar.DAY_OF_MONTH, i);
      if(i == current_day) {
        g2d.setColor(new Color(255, 220, 220));
        g2d.fillRect(dx + 2, dy + 2, UNIT - 4, UNIT - 4);
        g2d.setColor(Color.RED);
        g2d.drawRect(dx + 2, dy + 2, UNIT - 5, UNIT - 5);
      }
      String day = String.valueOf(i);
      g2d.setColor(Color.BLACK);
      g2d.drawString(day, dx + (UNIT - fm.stringWidth(day)) / 2 + 3, dy + 17);
      dx += UNIT;
      // After a Saturday the cursor wraps to the Sunday column of the next row.
      if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
        dx = x;
        dy += UNIT;
      }
    }
  }
}
