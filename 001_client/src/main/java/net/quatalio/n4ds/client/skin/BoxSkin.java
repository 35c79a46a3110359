/*
 * Builds box images of any size from three pieces loaded per color (gray, black, white) and caches
 * each composed box in the inherited image map.
 */
package net.quatalio.n4ds.client.skin;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class BoxSkin extends Skin
{
	

	public BoxSkin() throws IOException
	{
		load("gray_a","images/box/gray_a.png");
		load("gray_b","images/box/gray_b.png");
		load("gray_c","images/box/gray_c.png");
		
		load("black_a","images/box/black_a.png");
		load("black_b","images/box/black_b.png");
		load("black_c","images/box/black_c.png");
		
		load("white_a","images/box/white_a.png");
		load("white_b","images/box/white_b.png");
		load("white_c","images/box/white_c.png");
	}

	/**
	 * The result is cached under key-WxH.png, e.g. "gray-40x20.png". For h=20, _a is drawn at y=0,
	 * _b at y=14 (h-6), and _c once for each y from 6 to 13. Pieces keep their own width at x=0,
	 * so w sets only the canvas width.
	 */
	@Override
	public BufferedImage get(String key, int w, int h)
	{
		String name = key + "-" + w + "x" + h + ".png";
		if(contains(name)) return get(name);

		// top and bottom parts, then the middle part repeated per row
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		g.drawImage(get(key + "_a"), 0, 0, null);
		g.drawImage(get(key + "_b"), 0, h-6, null);
		
		for(int y = 6; y < h - 6; y++)
		{
			g.drawImage(get(key + "_c"), 0, y, null);
		}
		put(name, img);
		return img;
	}

}
