/*
 * Posts a new thread as one multipart HTTP request and turns the reply into a ThreadInfo. call()
 * builds the form with getParts(), sends it through the context's shared HttpClient, and reads the
 * reply body as Java properties. RESULT=OK yields the thread id from TID, paired with the title
 * given here; any other reply raises N4dsException carrying MSG. The Response supplies the first
 * post's name, text and optional image with its offsets.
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
import net.quatalio.n4ds.client.ThreadInfo;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.PartSource;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class PostThreadTask extends N4dsTask implements Callable<ThreadInfo> {
	
	/**
	 * Charset for the text parts, since title, name and body may hold non-ASCII text.
	 */
	private static final String ENCODE = "UTF-8";
	private String title;
	private Response res;

	public PostThreadTask(Context ctx, String title, Response res) {
		super(ctx);
		this.title = title;
		this.res = res;
	}

	public ThreadInfo call() throws N4dsException, IOException {
		HttpClient client = context.getHttpClient();
		PostMethod method = new PostMethod("/n4ds/action/post");
		method.setRequestEntity(new MultipartRequestEntity(getParts(), method.getParams()));
		client.executeMethod(method);
		Properties prop = new Properties();	
		prop.load(method.getResponseBodyAsStream());		
		String result = prop.getProperty("RESULT");
		// A missing RESULT key or any other value counts as failure; if MSG is also absent, the
		// exception has a null message.
		if (result != null && result.equals("OK")) {
			ThreadInfo info = new ThreadInfo();
			info.setId(prop.getProperty("TID")); 
			info.setTitle(title);
			return info;
		} else {			
			throw new N4dsException(prop.getProperty("MSG"));
		}
		
	}

	private Part[] getParts() throws IOException {
		Part[] parts;
		// With an image, it is PNG-encoded in memory and sent as upfile under the file name
		// upload, together with the response's offsets; without one, both offsets are sent as 0
		// and there is no file part.
		if (res.getImage() != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(res.getImage(), "PNG", out);
			byte[] bytes = out.toByteArray();
			PartSource bsrc = new ByteArrayPartSource("upload", bytes);
			parts = new Part[] { 
					new StringPart("new", "1"),
					new StringPart("title", title, ENCODE),
					new StringPart("name", res.getName(), ENCODE),
					new StringPart("offx", String.valueOf(res.getOffsetX())),
					new StringPart("offy", String.valueOf(res.getOffsetY())),
					new StringPart("body", res.getText(), ENCODE),
					new FilePart("upfile", bsrc) };
		} else {
			parts = new Part[] {
					new StringPart("new", "1"),
					new StringPart("title", title, ENCODE),
					new StringPart("name", res.getName(), ENCODE),
					new StringPart("offx", "0"),
					new StringPart("offy", "0"),
					new StringPart("body", res.getText(), ENCODE) };
		}
		return parts;
	}

}
