/*
 * Requests /n4ds/action/env with the context's HttpClient and loads the response body, decoded as
 * UTF-8, into a fresh Env that call returns.
 */
package net.quatalio.n4ds.client.task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import net.quatalio.n4ds.client.Context;
import net.quatalio.n4ds.client.Env;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

public class GetEnvTask extends N4dsTask implements Callable<Env>
{
	private static final String ENCODE = "UTF-8";
	
	public GetEnvTask(Context context)
	{
		super(context);
	}

	public Env call() throws IOException
	{
		HttpClient client = context.getHttpClient();
		GetMethod method = new GetMethod("/n4ds/action/env");
		
		client.executeMethod(method);
		InputStream in = method.getResponseBodyAsStream();
		
		Env env = new Env();
		// Decoding happens here with ENCODE, so Env.load receives characters rather than bytes.
		env.load(new BufferedReader(new InputStreamReader(in, ENCODE)));
		return env;
	}

}
