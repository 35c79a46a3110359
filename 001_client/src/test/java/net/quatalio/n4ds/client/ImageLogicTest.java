/*
 * Tests ImageLogic on 450x172 ARGB images. trimsize gives the bounds of the drawn pixels. outconv
 * crops to those bounds for writing as PNG, and inconv reads the PNG back with drawn pixels opaque
 * and the rest clear. copy puts only a source's opaque pixels onto another image at an offset.
 */
package net.quatalio.n4ds.client;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageLogicTest {

	private static BufferedImage canvas() {
		return new BufferedImage(450, 172, BufferedImage.TYPE_INT_ARGB);
	}

	private static void dot(BufferedImage image, int x, int y) {
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(Color.BLACK);
		g2d.fillRect(x, y, 1, 1);
		g2d.dispose();
	}

	@Test
	public void trimsizeGivesTheBoundsOfTheDrawing() {
		BufferedImage image = canvas();
		// A blank image gives the empty rectangle at the origin.
		assertEquals(new Rectangle(0, 0, 0, 0), ImageLogic.trimsize(image));

		dot(image, 10, 40);
		dot(image, 25, 7);
		// Dots at (10,40) and (25,7) give x from 10 to 25 and y from 7 to 40, so width 25-10+1=16
		// and height 40-7+1=34.
		assertEquals(new Rectangle(10, 7, 16, 34), ImageLogic.trimsize(image));
	}

	@Test
	public void outconvThenInconvKeepsDrawnPixelsOpaqueAndTheRestClear() throws Exception {
		BufferedImage image = canvas();
		dot(image, 10, 10);
		dot(image, 12, 11);
		Rectangle bounds = ImageLogic.trimsize(image);

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(ImageLogic.outconv(image, bounds), "PNG", png);
		BufferedImage back = ImageLogic.inconv(new ByteArrayInputStream(png.toByteArray()));

		// Dots at (10,10) and (12,11) crop to 3 by 2, which puts them at (0,0) and (2,1).
		assertEquals(3, back.getWidth());
		assertEquals(2, back.getHeight());
		assertEquals(0xff000000, back.getRGB(0, 0));
		assertEquals(0xff000000, back.getRGB(2, 1));
		// Alpha is the top byte; the unsigned shift >>> keeps it from turning negative.
		assertEquals(0, back.getRGB(1, 0) >>> 24);
		assertEquals(0, back.getRGB(0, 1) >>> 24);
	}

	@Test
	public void copyDrawsOnlyOpaquePixelsAtTheOffset() {
		BufferedImage src = new BufferedImage(3, 1, BufferedImage.TYPE_INT_ARGB);
		dot(src, 0, 0);
		BufferedImage dst = canvas();
		dst.setRGB(101, 50, 0xffff0000);

		ImageLogic.copy(src, dst, 100, 50);

		assertEquals(0xff000000, dst.getRGB(100, 50));
		assertEquals(0xffff0000, dst.getRGB(101, 50));
		// Source pixels (1,0) and (2,0) are clear, so the destination keeps its red at (101,50)
		// and stays clear at (102,50).
		assertEquals(0, dst.getRGB(102, 50));
	}
}
