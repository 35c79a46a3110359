/*
 * Keeps named images in one map, filled by load from classpath resources or by put. Sized variants
 * are built on demand and cached back under derived names. Subclasses override get to create
 * images lazily.
 */
package net.quatalio.n4ds.client.skin;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public abstract class Skin
{
	private Map<String, BufferedImage> images = new HashMap<String, BufferedImage>();
	
	public BufferedImage get(String key)
	{
		return images.get(key);
	}
	
	/**
	 * Tiles the key's image over a w×h canvas and caches it as key-WxH.png; since get is virtual,
	 * a subclass override can supply the source image.
	 */
	public BufferedImage get(String key, int w, int h)
	{
		String name = key + "-" + w + "x" + h + ".png";
		if(contains(name)) return get(name);
		
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = img.createGraphics();
		g2d.setPaint(makePaint(key));
		g2d.fillRect(0,0,w,h);
		
		g2d.dispose();
		put(name,img);
		return img;
	}

	public boolean contains(String key)
	{
		return images.containsKey(key);
	}
	
	public BufferedImage put(String key, BufferedImage image)
	{
		return images.put(key,image);
	}

	/**
	 * A relative location resolves against this class's package on the classpath.
	 */
	public void load(String name, String location) throws IOException
	{
		try(InputStream in = Skin.class.getResourceAsStream(location))
		{
			BufferedImage image = ImageIO.read(in);
			put(name, image);
		}
	}
	
	public Paint makePaint(String key)
	{
		BufferedImage image = get(key);
		Rectangle2D rect = new Rectangle(0,0,image.getWidth(), image.getHeight());
		return new TexturePaint(image, rect);
	}
	
	public ImageIcon makeIcon(String key)
	{
		return new ImageIcon(get(key)); 
	}
	
	/**
	 * Composed and lazily built entries are rebuilt by later get calls, but loaded images are not
	 * reloaded.
	 */
	public void release()
	{
		images.clear();
	}
}
