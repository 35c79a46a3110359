/*
 * Fetches /n4ds/action/info and returns the whole response body as a UTF-8 string; when a thread
 * is given, its id goes out as the tid query parameter.
 */
package net.quatalio.n4ds.client.task;

import java.io.IOException;
import java.util.concurrent.Callable;

import net.quatalio.n4ds.client.Context;
import net.quatalio.n4ds.client.ThreadInfo;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.io.IOUtils;

public class GetInfoTask extends N4dsTask implements Callable<String>
{
	private static final String ENCODE = "UTF-8";

	private ThreadInfo tinfo;
	
	public GetInfoTask(Context context, ThreadInfo tinfo)
	{
		super(context);
		this.tinfo = tinfo;
	}

	public String call() throws IOException
	{
		HttpClient client = context.getHttpClient();
		GetMethod method = new GetMethod("/n4ds/action/info");
		// A null thread is allowed; the request then has no query string.
		if(tinfo != null)
		{
			method.setQueryString(new NameValuePair[]{
					new NameValuePair("tid",tinfo.getId())
			});
		}
		client.executeMethod(method);
		return IOUtils.toString(method.getResponseBodyAsStream(),ENCODE);
	}
}
