/*
 * Returns the image attached to one response, read from a per-thread cache file when present,
 * otherwise downloaded from the configured image hosts and saved there as PNG.
 */
package net.quatalio.n4ds.client.task;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import net.quatalio.n4ds.client.Context;
import net.quatalio.n4ds.client.ImageLogic;
import net.quatalio.n4ds.client.Response;
import net.quatalio.n4ds.client.ThreadInfo;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;

public class GetImageTask extends N4dsTask implements Callable<BufferedImage>
{
	private Response res;

	public GetImageTask(Context context, Response res)
	{
		super(context);
		this.res = res;
	}

	public BufferedImage call() throws IOException
	{
		BufferedImage img = null;

		ThreadInfo tinfo = res.getThreadInfo();
		// Named by thread id and image id, so a later call for the same image skips the network.
		File cache = context.getCacheFile(tinfo.getId(), res.getImgid());
		if(cache.exists())
		{
			img = ImageIO.read(cache);
		}
		else
		{
			img = loadImage();
			ImageIO.write(img, "PNG", cache);
		}
		return img;
	}

	/**
	 * With hosts A, B and C, a failure on A is remembered, B's success clears it and ends the
	 * loop, and C is never tried; only if every host fails is the last exception thrown.
	 */
	private BufferedImage loadImage() throws IOException
	{
		BufferedImage img = null;
		HttpClient client = context.getHttpClient();
		List<HostConfiguration> hosts = context.getImagehosts();
		IOException e = null;
		for(HostConfiguration host : hosts)
		{
			try {
				GetMethod method = new GetMethod("/n4ds/img.php");
				NameValuePair[] param = {new NameValuePair("id",res.getImgid())};
				method.setQueryString(param);
				
				client.executeMethod(host, method);
				InputStream in = method.getResponseBodyAsStream();
				img = ImageLogic.inconv(in);
				e = null;
				break;
			} catch (IOException ex) {
				// try the next host
				e = ex;
			}
		}
		if(e != null) throw e;
		
		return img;
	}

}
