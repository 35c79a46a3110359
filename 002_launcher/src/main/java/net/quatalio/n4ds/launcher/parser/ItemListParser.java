/*
 * Turns text made of "key:value" lines into a list of items, one item per run of consecutive such
 * lines; any other line, such as a blank one, closes the current item. Subclasses supply
 * createItem for a new empty item and applyValue to store each pair. The parse state lives in
 * fields, which is why the reader-based parse is synchronized.
 */
package net.quatalio.n4ds.launcher.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * アイテム・リスト解析ペーサー
 *
 */
public abstract class ItemListParser<T> {

	private static final Pattern PATTERN = Pattern.compile("^([^:]+):(.+)$");

	/** 解析結果リスト */
	protected List<T> list;
	
	/** 処理アイテム */
	protected T item;
	
	/** 処理行 */
	protected String line;
	
	/**
	 * 解析を行う
	 * 
	 * @param file
	 * @param encode
	 * @return
	 * @throws IOException
	 */
	public List<T> parse(File file, String encode) throws IOException {

		FileInputStream in = new FileInputStream(file);
		try {
			return parse(in, encode);
		} finally {
			in.close();
		}
	}

	/**
	 * The stream is not closed here; the File overload closes its own stream.
	 */
	public List<T> parse(InputStream in, String encode) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, encode));
		return parse(reader);
	}

	public synchronized List<T> parse(BufferedReader reader) throws IOException {

		list = new ArrayList<T>();
		item = null;
		line = null;

		// 解析
		while ((line = reader.readLine()) != null) {
			Matcher m = PATTERN.matcher(line);

			if (m.find()) {
				// A new item is created only on the first pair after a break, so input with no
				// pairs returns an empty list.
				if (item == null) {
					item = createItem();
					list.add(item);
				}
				
				applyValue(item, m.group(1).trim(), m.group(2).trim());
				
			} else {
				item = null;
			}
		}

		return list;
	}

	protected abstract T createItem();

	protected abstract void applyValue(T item, String key, String value);
}
