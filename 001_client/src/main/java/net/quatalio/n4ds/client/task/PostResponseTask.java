/*
 * Posts one response to /n4ds/action/post as a multipart form and checks the reply. The reply body
 * is parsed as Java properties: RESULT=OK returns the same Response object passed in, and anything
 * else raises N4dsException carrying the MSG value.
 */
package net.quatalio.n4ds.client.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import net.quatalio.n4ds.client.Context;
import net.quatalio.n4ds.client.N4dsException;
import net.quatalio.n4ds.client.Response;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.PartSource;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class PostResponseTask extends N4dsTask implements Callable<Response>
{
	private static final String ENCODE = "UTF-8";
	
	private Response res;
	private String tid;
	
	public PostResponseTask(Context ctx, String tid, Response res)
	{
		super(ctx);
		this.tid = tid;
		this.res = res;
	}
	
	public Response call() throws IOException, N4dsException
	{
		HttpClient client = context.getHttpClient();
		PostMethod method = new PostMethod("/n4ds/action/post");
		
		Part[] parts = getParts();
		
		method.setRequestEntity(new MultipartRequestEntity(parts, method.getParams()));
		
		client.executeMethod(method);
		Properties prop = new Properties();
		prop.load(method.getResponseBodyAsStream());
		String result = prop.getProperty("RESULT");
		// A missing RESULT key counts as failure.
		if(result != null && result.equals("OK")) return res;
		throw new N4dsException(prop.getProperty("MSG"));
	}

	/**
	 * With an image, it is encoded to PNG in memory and sent as the upfile part named "upload"
	 * along with the response's offsets; without one, offsets go out as "0" and no file part is
	 * added. Name and body carry an explicit UTF-8 charset.
	 */
	private Part[] getParts() throws IOException
	{
		Part[] parts;
		if(res.getImage() != null)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(res.getImage(), "PNG", out);
			byte[] bytes = out.toByteArray();
			PartSource bsrc = new ByteArrayPartSource("upload", bytes);
			parts = new Part[]{
				new StringPart("tid", tid),
				new StringPart("name", res.getName(), ENCODE),
				new StringPart("offx", String.valueOf(res.getOffsetX())),
				new StringPart("offy", String.valueOf(res.getOffsetY())),
				new StringPart("body", res.getText(), ENCODE),
				new FilePart("upfile", bsrc)
			};
		}
		else
		{
			parts = new Part[]{
				new StringPart("tid", tid),
				new StringPart("name", res.getName(), ENCODE),
				new StringPart("offx", "0"),
				new StringPart("offy", "0"),
				new StringPart("body", res.getText(), ENCODE)
			};
		}
		return parts;
	}

}
