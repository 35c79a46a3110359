/*
 * Fetches the board listing with a GET on /n4ds/action/board through the context's HttpClient and
 * parses the UTF-8 body with BoardParser into a list of ThreadInfo. Request or parse failures come
 * out of call as IOException.
 */
package net.quatalio.n4ds.client.task;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import net.quatalio.n4ds.client.Context;
import net.quatalio.n4ds.client.ThreadInfo;
import net.quatalio.n4ds.client.parser.BoardParser;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

public class GetBoardTask extends N4dsTask implements Callable<List<ThreadInfo>>
{
	private static final String ENCODE = "UTF-8";
	
	public GetBoardTask(Context context)
	{
		super(context);
	}

	public List<ThreadInfo> call() throws IOException
	{
		// The path is relative, so the host comes from the client's own configuration.
		HttpClient client = context.getHttpClient();
		GetMethod method = new GetMethod("/n4ds/action/board");
		
		client.executeMethod(method);
		BoardParser parser = new BoardParser();
		
		
		return parser.parse(method.getResponseBodyAsStream(),ENCODE);
	}

}
