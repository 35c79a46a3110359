/*
 * Preloads one image from images/splash under the key "main".
 */
package net.quatalio.n4ds.client.skin;

import java.io.IOException;

public class SplashSkin extends Skin
{
	public SplashSkin() throws IOException
	{
		load("main", "images/splash/main.png");
	}
}
