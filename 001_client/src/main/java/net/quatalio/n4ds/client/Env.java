/*
 * Reads and writes a line-based settings file made of [section] headers and key=value lines. Every
 * original line is kept, so save writes the file back with only changed values rewritten. load
 * adds one item per line, recording any section or key and value it parsed. get and set find a key
 * by walking the items in order while tracking the current section. set only changes keys that
 * already exist and never adds a line.
 */
package net.quatalio.n4ds.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Section/key/value configuration such as env.txt
 *
 */
public class Env  {

	private static final Pattern SECTION_PTN = Pattern.compile("^\\[(.+)\\]$");
	private static final Pattern VALUE_PTN = Pattern.compile("^([^=]+)=(.+)$");
	private static final Pattern COM_PTN = Pattern.compile("^#");

	private List<EnvItem> items = new ArrayList<EnvItem>();
	
	/**
	 * Items are appended to any already loaded, and the reader is closed whether reading ends
	 * normally or fails.
	 */
	public void load(BufferedReader reader) throws IOException {
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				EnvItem item = createEnvItem(line);
				items.add(item);
			}
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
	
	public void save(BufferedWriter writer) throws IOException {
		try {
			for (EnvItem item : items) {
				writer.write(item.plain);
				writer.newLine();
			}
			writer.flush();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
	
	/**
	 * A line that fits no pattern, such as a blank one, keeps only its text so save writes it back
	 * unchanged. "[server]" sets section "server". " Addr = x=y " gives key "Addr" and value
	 * "x=y", because the key stops at the first '='.
	 */
	private EnvItem createEnvItem(String line) {
		EnvItem i = new EnvItem();
		i.plain = line;
		
		Matcher m = SECTION_PTN.matcher(line);
		if (m.matches()) {
			i.section = m.group(1).trim();
			return i;
		}

		m = COM_PTN.matcher(line);
		if (m.matches()) {
			return i;
		}

		m = VALUE_PTN.matcher(line);
		if (m.matches()) {
			i.key = m.group(1).trim();
			i.value = m.group(2).trim();
			return i;
		}
		
		return i;
	}
	
	public void set(String section, String key, String val) {
		EnvItem item = search(section, key);
		if (item != null) {
			item.value = val;
			// The line is rebuilt without its original spacing, so " Addr = x " becomes "Addr=y".
			item.plain = item.key + "=" + item.value;
		}
	}
	
	public void set(String section, String key, int val) {
		set(section, key, String.valueOf(val));
	}
	
	public String get(String section, String key, String def) {
		EnvItem item = search(section, key);
		if (item == null) {
			return def;
		}
		
		return item.value;
	}
	
	public int get(String section, String key, int def) {
		// Missing keys and values that do not parse both give def; for example "abc" returns def.
		String val = get(section, key, String.valueOf(def));
		try {
			return Integer.parseInt(val);
		} catch(NumberFormatException e) {
			return def;
		}
	}
	
	public double get(String section, String key, double def) {
		String val = get(section, key, String.valueOf(def));
		try {
			return Double.parseDouble(val);
		} catch (NumberFormatException e) {
			return def;
		}
	}
	
	private EnvItem search(String section, String key) {
		EnvItem result = null;
		
		String current_section = null;
		// Keys before the first section header never match, and when a key repeats in one section
		// the last one wins, because result keeps being overwritten.
		for (EnvItem item : items) {
			if (item.section != null) {
				current_section = item.section;
			} else {
				if (current_section != null &&
						current_section.equals(section) &&
						item.key != null && item.key.equals(key)) {
					result = item;
				}
			}
		}
		
		return result;
	}
	
	class EnvItem {
		String plain;
		String section;
		String key;
		String value;
	}
}
