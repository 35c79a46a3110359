/*
 * Preloads three images from images/naming under the keys background, start and exit.
 */
package net.quatalio.n4ds.client.skin;

import java.io.IOException;

public class NamingSkin extends Skin
{
	public NamingSkin() throws IOException
	{
		load("background","images/naming/background.png");
		load("start","images/naming/start.png");
		load("exit","images/naming/exit.png");		
	}
}
