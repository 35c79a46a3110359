/*
 * Common drawing contract: each implementer paints itself onto the given Graphics2D.
 */
package net.quatalio.n4ds.client.renderer;

import java.awt.Graphics2D;

public interface Renderable {
  void render(Graphics2D g2d);
}
