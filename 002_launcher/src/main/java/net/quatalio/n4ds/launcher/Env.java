/*
 * Keeps an INI-style settings text as a list of its lines, each parsed once into a section header,
 * a key=value pair or plain text, so that save writes every line back in order. Lookups walk the
 * list and track the latest section header. set only rewrites a pair that already exists. The
 * typed getters fall back to the default when the key is absent or its value will not parse.
 */
package net.quatalio.n4ds.launcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Environment variable manager
 *
 */
public class Env {

    /**
     * A section line is the whole line in square brackets, and the name is trimmed, so "[ server
     * ]" gives "server".
     */
    private static final Pattern SECTION_PTN = Pattern.compile("^\\[(.+)\\]$");
    /**
     * The key is everything before the first '=' and the value everything after it; both need at
     * least one character, so a line like "Addr=" stays plain text and is never found by key.
     */
    private static final Pattern VALUE_PTN = Pattern.compile("^([^=]+)=(.+)$");
    private static final Pattern COM_PTN = Pattern.compile("^#");

    /**
     * One entry per line read, in file order; load appends, so loading twice keeps both copies.
     */
    private List<EnvItem> items = new ArrayList<EnvItem>();

    /**
     * ファイル読み込み
     *
     * @throws IOException
     */
    public void load(BufferedReader reader) throws IOException {
        String line = null;
        
        try {
            while ((line = reader.readLine())!= null) {
                EnvItem item = createEnvItem(line);
                items.add(item);
            }
        } finally {
            if (reader != null) {
                // The reader is closed here even when reading fails, so the caller must not reuse
                // it.
                try { reader.close(); } catch (IOException ignored) {}
            }
        }
    }

    /**
     * ファイル保存
     *
     * @throws IOException
     */
    public void save(BufferedWriter writer) throws IOException {

        try {
            for (EnvItem item : items) {
                writer.write(item.plain);
                writer.newLine();
            }
            writer.flush();
            
        } finally {
            if (writer != null) {
                try { writer.close(); } catch (IOException ignored) {}
            }
        }
    }

    /**
     * 環境変数1行からEnvItemを構築する
     * @param line
     * @return
     */
    private EnvItem createEnvItem(String line) {

        EnvItem i = new EnvItem();
        // The raw line is kept unchanged so that save reproduces every line this class never
        // alters.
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

        // Anything else, including blank lines, is kept as text only and is skipped by search.
        return i;
    }

    /**
     * 環境変数の登録 
     * sectionが存在しない場合は何もしない 
     * keyが存在しない場合は何もしない
     *
     * @param section
     * @param key
     * @param val
     */
    public void set(String section, String key, String val) {
        EnvItem item = search(section, key);

        // Nothing is added when the pair is missing, so a key can only be set if it is already in
        // the file.
        if (item != null) {
            item.value = val;
            // The stored line is rebuilt without its original spacing, e.g. "Addr = host" set to
            // "x" is saved as "Addr=x".
            item.plain = item.key + "=" + item.value;
        }        
    }

    /**
     * 環境変数の登録 
     * sectionが存在しない場合は何もしない 
     * keyが存在しない場合は何もしない
     *
     * @param section
     * @param key
     * @param val
     */
    public void set(String section, String key, int val) {
        set(section, key, String.valueOf(val));
    }

    /**
     * 環境変数を取得 
     * sectionが存在しない場合はdefを返す 
     * keyが存在しない場合はdefを返す
     *
     * @param section
     * @param key
     * @param def
     * @return valueもしくはdef
     */
    public String get(String section, String key, String def) {
        EnvItem item = search(section, key);

        if (item == null) {
            return def;
        }
        
        return item.value;
    }

    /**
     * 環境変数を取得 
     * sectionが存在しない場合はdefを返す 
     * keyが存在しない場合はdefを返す
     *
     * @param section
     * @param key
     * @param def
     * @return valueもしくはdef
     */
    public int get(String section, String key, int def) {
        // The default goes through its string form so a missing key parses back to def; a present
        // but non-numeric value, e.g. "abc", lands in the catch and also returns def.
        String val = get(section, key, String.valueOf(def));
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * 環境変数を取得 
     * sectionが存在しない場合はdefを返す 
     * keyが存在しない場合はdefを返す
     * 
     * @param section
     * @param key
     * @param def
     * @return valueもしくはdef
     */
    public double get(String section, String key, double def) {
        String val = get(section, key, String.valueOf(def));
        try {
            return Double.parseDouble(val);
        } catch (NumberFormatException e) {
            return def;
        }
    }
    
    /**
     * Returns the last pair with the key under any header of that name, so with a duplicate key or
     * section the later one wins; pairs before the first header belong to no section and are never
     * found.
     */
    private EnvItem search(String section, String key) {
        EnvItem result = null;
        String current_section = null;
        
        for (EnvItem item : items) {
            if (item.section != null) {
                current_section = item.section;
                
            } else if (current_section != null) {
                if (current_section.equals(section)) {
                    if ((item.key != null) && item.key.equals(key)) {
                        result = item;
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * One line of the file: plain is always set, section only for header lines, key and value only
     * for pairs.
     */
    class EnvItem {
        String plain;
        String section;
        String key;
        String value;
    }
}
