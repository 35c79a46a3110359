/*
 * Converts between the canvas's ARGB drawings and one-bit black-and-white images, and finds the
 * bounding box of the drawn pixels. trimsize gives the box, and outconv writes it out as a binary
 * image with transparent pixels white and all others black. inconv reads an image back, turning
 * pixels whose first band is 0 into opaque black and all others into transparent white. copy
 * paints the non-transparent pixels of one image onto another at an offset.
 */
package net.quatalio.n4ds.client;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class ImageLogic {

	/**
	 * Scans inward from each edge for the first row or column holding a pixel with nonzero alpha
	 * in band 3. A 10x10 image whose only opaque pixel is (3,5) gives x 3, y 5, width 1, height 1.
	 */
	public static Rectangle trimsize(BufferedImage image) {
		Raster data = image.getData();

		int w = image.getWidth();
		int h = image.getHeight();

		Rectangle rec = new Rectangle(0, 0, 0, 0);

		// top
		int minY = -1;
		int[] pixels = new int[4];
		for (int y = 0; y < h && minY < 0; y++) {
			for (int x = 0; x < w; x++) {
				data.getPixel(x, y, pixels);
				if (pixels[3] != 0) {
					minY = y;
					break;
				}
			}
		}

		// Nothing is drawn, so the empty rectangle at 0,0 is returned and the other three scans
		// are skipped.
		if (minY < 0) {
			return rec;
		}

		// bottom
		int maxY = -1;
		for (int y = h - 1; y >= 0 && maxY < 0; y--) {
			for (int x = 0; x < w; x++) {
				data.getPixel(x, y, pixels);
				if (pixels[3] != 0) {
					maxY = y;
					break;
				}
			}
		}

		// left
		int minX = -1;
		for (int x = 0; x < w && minX < 0; x++) {
			for (int y = 0; y < h; y++) {
				data.getPixel(x, y, pixels);
				if (pixels[3] != 0) {
					minX = x;
					break;
				}
			}
		}

		// right
		int maxX = -1;
		for (int x = w - 1; x >= 0 && maxX < 0; x--) {
			for (int y = 0; y < h; y++) {
				data.getPixel(x, y, pixels);
				if (pixels[3] != 0) {
					maxX = x;
					break;
				}
			}
		}

		int trimW = maxX - minX + 1;
		int trimH = maxY - minY + 1;

		rec.setBounds(minX, minY, trimW, trimH);

		return rec;
	}

	/**
	 * bounds is given in src coordinates, and the output's origin is the corner of bounds; in a
	 * TYPE_BYTE_BINARY image, sample 1 is white and 0 is black.
	 */
	public static BufferedImage outconv(BufferedImage src, Rectangle bounds) {
		BufferedImage dst = new BufferedImage(
				bounds.width, bounds.height, BufferedImage.TYPE_BYTE_BINARY);

		WritableRaster srcRaster = src.getRaster();
		WritableRaster dstRaster = dst.getRaster();

		int[] srcpixels = new int[4];
		int[] white = new int[]{1};
		int[] black = new int[]{0};

		for (int x = 0; x < bounds.width; x++) {
			for (int y = 0; y < bounds.height; y++) {
				srcRaster.getPixel(x + bounds.x, y + bounds.y, srcpixels);
				dstRaster.setPixel(x, y, srcpixels[3] == 0x00 ? white : black);
			}
		}

		return dst;
	}

	/**
	 * Only pixels with nonzero alpha are written, and their samples are copied as they are,
	 * partial alpha included, so transparent parts leave dst unchanged. Every shifted position
	 * must lie inside dst.
	 */
	public static void copy(BufferedImage src, BufferedImage dst, int ox, int oy) {
		WritableRaster dr = dst.getRaster();
		WritableRaster sr = src.getRaster();
		int sw = src.getWidth();
		int sh = src.getHeight();

		int[] pixels = new int[] {0, 0, 0, 0xff};

		for (int sy = 0; sy < sh; sy++) {
			for (int sx = 0; sx < sw; sx++) {
				sr.getPixel(sx, sy, pixels);
				if (pixels[3] != 0) {
					dr.setPixel(sx + ox, sy + oy, pixels);
				}
			}
		}
	}

	public static BufferedImage inconv(InputStream in) throws IOException {
		BufferedImage src = ImageIO.read(in);
		int w = src.getWidth();
		int h = src.getHeight();
		BufferedImage dst = new BufferedImage(w, h,
				BufferedImage.TYPE_INT_ARGB);

		WritableRaster srcRaster = src.getRaster();
		WritableRaster dstRaster = dst.getRaster();

		int[] pixel = new int[4];
		int[] white = new int[] {0xff, 0xff, 0xff, 0x00};
		int[] black = new int[] {0, 0, 0, 0xff};
		
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				srcRaster.getPixel(x, y, pixel);
				// Only the first band is tested, so in a binary or gray source only 0 counts as
				// black, and every other value becomes transparent white.
				if (pixel[0] == 0) {
					dstRaster.setPixel(x, y, black);
				} else {
					dstRaster.setPixel(x, y, white);
				}
			}
		}
		
		return dst;
	}
}
