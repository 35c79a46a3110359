/*
 * Returns all responses of one thread by merging a local file cache with new entries from the
 * server. call must run loadCache first, because it creates cached_responses, which getResponses
 * reads for the last number and saveCache appends to.
 */
package net.quatalio.n4ds.client.task;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.quatalio.n4ds.client.Context;
import net.quatalio.n4ds.client.Response;
import net.quatalio.n4ds.client.ThreadInfo;
import net.quatalio.n4ds.client.parser.ResponseParser;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.io.FileUtils;

public class GetResTask extends N4dsTask implements Callable<List<Response>>
{
	private static final String ENCODE = "UTF-8";

	private ThreadInfo tinfo;
	
	/** n4dsサーバから取得したレス一覧 */
	private List<Response> last_responses;

	/** ローカルのキャッシュを読み込んだレス一覧 */
	private List<Response> cached_responses;

	public GetResTask(Context context, ThreadInfo tinfo)
	{
		super(context);
		this.tinfo = tinfo;
	}
	
	public List<Response> call() throws IOException
	{
		loadCache();

		getResponses();

		saveCache();

		return cached_responses;
	}

	/**
	 * Only entries after lastno are requested: "0" on an empty cache, otherwise the number of the
	 * last cached response.
	 */
	private void getResponses() throws IOException
	{
		String lastno = "0";
		int cachesize = cached_responses.size();
		if(cachesize > 0)
		{
			lastno = cached_responses.get(cachesize - 1).getNo();
		}
		HttpClient client = context.getHttpClient();
		GetMethod method = new GetMethod("/n4ds/action/log");
		NameValuePair[] param = {
			new NameValuePair("tid",tinfo.getId()),
			new NameValuePair("lastno",lastno)
		};
		method.setQueryString(param);
		client.executeMethod(method);
		ResponseParser parser = new ResponseParser(tinfo);
		last_responses = parser.parse(method.getResponseBodyAsStream(), ENCODE);
	}
	
	/**
	 * Each new response is written to "<no>.res" and appended, so the returned list is the old
	 * cache followed by the new entries.
	 */
	private void saveCache() throws IOException
	{
		for(Response res : last_responses)
		{
			File dst = context.getCacheFile(tinfo.getId(), res.getNo() + ".res");
			FileUtils.writeLines(dst, ENCODE, res.getSrclines());
			cached_responses.add(res);
		}
	}

	/**
	 * listFiles gives null when the directory is absent, leaving an empty list. Files are read as
	 * 1.res, 2.res and on, stopping at the first gap: with 1.res, 2.res and 4.res only the first
	 * two are read.
	 */
	private void loadCache() throws IOException
	{
		cached_responses = new ArrayList<Response>();
		File dir = context.getCacheDir(tinfo.getId());
		File[] files = dir.listFiles();
		if(files == null) return;
		
		Map<String, File> names = new HashMap<String, File>();
		for(int i = 0; i < files.length; i++)
		{
			names.put(files[i].getName(),files[i]);
		}
		ResponseParser parser = new ResponseParser(tinfo);
		int resno = 0;
		while(true)
		{
			String name = (resno + 1) + ".res";
			if(! names.containsKey(name)) break;
			File src = new File(dir, name);
			cached_responses.addAll(parser.parse(src, ENCODE));
			resno++;
		}
	}
}
