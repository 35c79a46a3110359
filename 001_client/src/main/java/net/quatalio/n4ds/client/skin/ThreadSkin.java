/*
 * Loads button, cursor and pattern images from images/thread, and overrides get so that board_bkg
 * and thread_bkg are drawn on first request and then cached with put. Both backgrounds have a
 * white canvas, a pattern-filled outline with cut left corners, and two panels filled with
 * BoxConstants.BGCOLOR and outlined in gray. They differ only in height and in how far down the
 * panels sit.
 */
package net.quatalio.n4ds.client.skin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import net.quatalio.n4ds.client.BoxConstants;

public class ThreadSkin extends Skin
{

	public ThreadSkin() throws IOException
	{
		load("up01",	"images/thread/up01.png");
		load("up02",	"images/thread/up02.png");
		load("down01", "images/thread/down01.png");
		load("down02", "images/thread/down02.png");
		load("pen01", "images/thread/pen01.png");
		load("pen02", "images/thread/pen02.png");
		load("era01", "images/thread/era01.png");
		load("era02", "images/thread/era02.png");
		load("thick01", "images/thread/thick01.png");
		load("thick02", "images/thread/thick02.png");
		load("thin01", "images/thread/thin01.png");
		load("thin02", "images/thread/thin02.png");
		load("send01", "images/thread/send01.png");
		load("send02", "images/thread/send02.png");
		load("load01", "images/thread/load01.png");
		load("load02", "images/thread/load02.png");
		load("clear01", "images/thread/clear01.png");
		load("clear02", "images/thread/clear02.png");
		load("exit", "images/thread/exit.png");
		
		// Texture for the outer outline of both generated backgrounds.
		load("ptn", "images/thread/pattern.png");
		
		load("reload01", "images/thread/reload01.png");
		load("reload02", "images/thread/reload02.png");
		load("info", "images/thread/info.png");
		
		load("pen_cursor","images/thread/pen_cursor.png");
		load("era_cursor","images/thread/era_cursor.png");
	}

	/**
	 * The map is checked first, so loaded images and already-built backgrounds return at once; any
	 * other unknown key gives null.
	 */
	@Override
	public BufferedImage get(String key)
	{
		BufferedImage image = super.get(key);
		if(image != null) return image;

		// 466×297: the upper panel spans y 27 to 205 and the lower y 208 to 290, leaving 23 more
		// pixels above the panels than thread_bkg.
		if(key.equals("board_bkg"))
		{
			int w = 466;
			int h = 297;
			image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = image.createGraphics();
			g2d.setColor(Color.WHITE);
			g2d.fillRect(0,0,image.getWidth(),image.getHeight());

			// 模様切り替え部分
			int[] x1 = new int[]{ 465,465,	4,   0,   0,   4, 465 };
			int[] y1 = new int[]{  0,294, 294, 290,   4,   0,   0 };
			// The outline runs down the right edge from (465,0) and cuts 4-pixel diagonals at both
			// left corners; it is filled first, then stroked in gray.
			g2d.setPaint(makePaint("ptn"));
			g2d.fillPolygon(x1,y1,x1.length);
			g2d.setColor(Color.GRAY);
			g2d.drawPolygon(x1,y1,x1.length);
			
			// レスグラフィック
			int[] x2 = new int[]{  3, 453, 456, 456, 453,  3,  0,   0,  3 };
			// Panels are 456 by 178 and 418 by 82, with 3-pixel cut corners; each translate is
			// undone so the next panel is placed in image coordinates.
			int[] y2 = new int[]{  0,   0,   3, 175, 178, 178, 175, 3, 0 };
			g2d.translate(4, 27);
			g2d.setPaint(BoxConstants.BGCOLOR);
			g2d.fillPolygon(x2, y2, x2.length);
			g2d.setColor(Color.GRAY);
			g2d.drawPolygon(x2, y2, x2.length);
			g2d.translate(-4, -27);

			// 投稿欄
			int[] x3 = new int[]{  3, 415, 418, 418, 415,  3,  0,   0,  3 };
			int[] y3 = new int[]{  0,   0,   3, 79, 82, 82, 79, 3, 0 };
			g2d.translate(4,208);
			g2d.setPaint(BoxConstants.BGCOLOR);
			g2d.fillPolygon(x3,y3,x3.length);
			g2d.setColor(Color.GRAY);
			g2d.drawPolygon(x3,y3,x3.length);
			g2d.translate(-4,-208);
			g2d.dispose();	

			// Once cached, super.get finds it, so it is drawn only once.
			put(key,image);			
			return image;
		}
		else if(key.equals("thread_bkg"))
		{
			// 466×274: the same shapes, with the upper panel at y 4 and the lower at y 185, ending
			// at 267.
			int w = 466;
			int h = 274;
			image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = image.createGraphics();
			g2d.setColor(Color.WHITE);
			g2d.fillRect(0,0,image.getWidth(),image.getHeight());

			// 模様切り替え部分
			int[] x1 = new int[]{ 465,465,	4,   0,   0,   4, 465 };
			int[] y1 = new int[]{  0,271, 271, 267,   4,   0,   0 };
			g2d.setPaint(makePaint("ptn"));
			g2d.fillPolygon(x1,y1,x1.length);
			g2d.setColor(Color.GRAY);
			g2d.drawPolygon(x1,y1,x1.length);
			
			// レスグラフィック
			int[] x2 = new int[]{  3, 453, 456, 456, 453,  3,  0,   0,  3 };
			int[] y2 = new int[]{  0,   0,   3, 175, 178, 178, 175, 3, 0 };
			g2d.translate(4, 4);
			g2d.setPaint(BoxConstants.BGCOLOR);
			g2d.fillPolygon(x2, y2, x2.length);
			g2d.setColor(Color.GRAY);
			g2d.drawPolygon(x2, y2, x2.length);
			g2d.translate(-4, -4);

			// 投稿欄
			int[] x3 = new int[]{  3, 415, 418, 418, 415,  3,  0,   0,  3 };
			int[] y3 = new int[]{  0,   0,   3, 79, 82, 82, 79, 3, 0 };
			g2d.translate(4,185);
			g2d.setPaint(BoxConstants.BGCOLOR);
			g2d.fillPolygon(x3,y3,x3.length);
			g2d.setColor(Color.GRAY);
			g2d.drawPolygon(x3,y3,x3.length);
			g2d.translate(-4,-185);
			g2d.dispose();	

			put(key,image);			
			return image;
		}

		return null;
	}
}
