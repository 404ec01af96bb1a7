/*
 * Keeps all browser state in static fields behind two ioctrl entry points. The string ioctrl sends
 * each NdkEnum command to the settings, URL, record, SQL and app helpers, and the byte ioctrl
 * serves own-page resources. InitNdk must run first: it sets the context, loads boot.cfg into
 * sBoot and opens the database that getConfig, setConfig and the others use. A page load stores
 * its URL in sUrl, which later title, favourite, domain and search-word commands read. App
 * installs and update checks run on their own threads, with sUpdating holding the installs in
 * progress and sUpdateVer the last offered update.
 */
package com.ai.browser.Ndk;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;

import com.ai.browser.Enum.NdkEnum;
import com.ai.browser.Enum.NdkcbEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The browser's core: boot settings (asset boot.cfg), its SQLite database (aibrowser.db, tables from
 * the asset schema.sql), the own pages and ai apps, and the update check against the app server.
 */
public class ndk {
    private static final String PROT_HEAD = "ai";
    private static final String OWN_SUFFIX = ".aibrowser";
    private static final String SEARCH_URL = "https://m.baidu.com/s?wd=";
    /**
     * getAiResource returns these bytes when a path has neither an installed file nor an asset.
     */
    private static final String NOT_FOUND = "$ai$404^ai^";
    private static final String APP_DIR = "aiapp";

    /**
     * Set by InitNdk; the database helpers use sDb directly, so a call before InitNdk throws a
     * NullPointerException.
     */
    private static Context sContext;
    private static SQLiteDatabase sDb;
    /**
     * Replaced only after boot.cfg has been read, so a failed read keeps the previous settings, or
     * none at all.
     */
    private static Properties sBoot = new Properties();
    private static volatile String sActivity = "";
    /**
     * The URL of the last page reported through Ndk_WebViewOnLoad; the record, domain and
     * search-word commands act on it.
     */
    private static volatile String sUrl = "";
    /**
     * The version downloaded by the last successful checkUpdate; Ndk_SetUpdaterCompleted stores it
     * as handled.
     */
    private static volatile String sUpdateVer = "";
    /**
     * Ids of apps whose install thread is running; the set is synchronized because install threads
     * remove entries while callers add and query them.
     */
    private static final Set<String> sUpdating = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized void InitNdk(Context context) {
        Context app = context.getApplicationContext();
        // A repeated call with the same application context does nothing; a new context resets the
        // page and update state and reloads everything.
        if (app == sContext) return;
        sContext = app;
        sUrl = "";
        sUpdateVer = "";
        Properties boot = new Properties();
        try {
            // The bytes are decoded as UTF-8 through a reader, because Properties.load on a raw
            // stream would read them as ISO-8859-1.
            boot.load(new InputStreamReader(new ByteArrayInputStream(readAll(app.getAssets().open("boot.cfg"))), "UTF-8"));
            sBoot = boot;
            sDb = app.openOrCreateDatabase("aibrowser.db", Context.MODE_PRIVATE, null);
            // Lines starting with -- are removed and the rest is cut at every semicolon, each
            // non-blank piece running as one statement, e.g. "-- note\ncreate table t(x);\n" runs
            // only "create table t(x)".
            for (String stmt : new String(readAll(app.getAssets().open("schema.sql")), "UTF-8").replaceAll("(?m)^--.*$", "").split(";")) {
                if (!stmt.trim().isEmpty()) sDb.execSQL(stmt);
            }
        } catch (IOException e) {
            // If boot.cfg itself cannot be read, the database stays unopened, and the caller is
            // not told.
            e.printStackTrace();
        }
    }

    static Context getContext() {
        return sContext;
    }

    /**
     * Each command takes its arguments from args by position and returns a string, "" when there
     * is nothing to return; unlisted commands also return "".
     */
    public static String ioctrl(NdkEnum cmd, String... args) {
        switch (cmd) {
            case Ndk_SetActivity:
                sActivity = args[0];
                return "";
            case Ndk_GetAppProtHead:
                return PROT_HEAD;
            case Ndk_GetBootConfig:
                return sBoot.getProperty(args[0], "");
            case Ndk_GetConfig:
                return getConfig(args[0]);
            case Ndk_SetConfig:
                setConfig(args[0], args[1]);
                return "";
            case Ndk_GetKey:
                return getKey(args[0], args[1]);
            case Ndk_GetJsPermission:
                return getJsPermission(args[0]);
            case Ndk_GetUrl:
                return getUrl(args[0]);
            case Ndk_GetSearchUrl:
                return getSearchUrl(args[0]);
            case Ndk_WebViewOnLoad:
                // The URL is stored before its settings are worked out, so later commands that
                // take no URL refer to this page.
                sUrl = args[0];
                return webViewOnLoad(args[0]);
            case Ndk_GetWebViewSearchWord:
                return getSearchWord(sUrl);
            case Ndk_GetDomain: {
                String host = Uri.parse(sUrl).getHost();
                return host == null ? "" : host;
            }
            // Title changes are stored as typeid 2 records and favourites as typeid 1; the private
            // flag is read from ai_config under "ai:ai.isPrivate".
            case Ndk_OnSetTitle:
                // Private mode records nothing.
                if (!"1".equals(getConfig(getKey(PROT_HEAD, PROT_HEAD) + ".isPrivate")))
                    addRecord(2, args[0]);
                return "";
            case Ndk_AddFav:
                addRecord(1, args[0]);
                return "";
            case Ndk_Sql:
                return sql(args[0]);
            case Ndk_GetGuid: {
                // The guid is created on the first request and saved, so later calls get the same
                // value for as long as the database row exists.
                String key = getKey(PROT_HEAD, PROT_HEAD) + ".guid";
                String guid = getConfig(key);
                if (guid.isEmpty()) {
                    guid = UUID.randomUUID().toString();
                    setConfig(key, guid);
                }
                return guid;
            }
            case Ndk_GetHtmlContent:
                // Stored HTML is looked up by the http key of the host, e.g. host Example.com
                // reads "http:example.com.html".
                return getConfig(getKey("http", args[0]) + ".html");
            case Ndk_AddAiApp:
                return addAiApp(args[0]);
            case Ndk_RemoveAiApp:
                return removeAiApp(args[0]);
            case Ndk_CheckAppIsUpdating:
                return sUpdating.contains(args[0]) ? "1" : "0";
            case Ndk_CheckUpdate: {
                // Captured now, so a later InitNdk does not change the context the thread uses.
                final Context ctx = sContext;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkUpdate(ctx);
                    }
                }).start();
                return "";
            }
            case Ndk_SetUpdaterCompleted:
                // Only a version that checkUpdate actually offered gets marked, and once marked,
                // checkUpdate does not offer it again.
                if (!sUpdateVer.isEmpty()) setConfig(getKey(PROT_HEAD, PROT_HEAD) + ".updated", sUpdateVer);
                return "";
            case Ndk_Host_Decrypt:
                // Host names are not decoded here: "" keeps the URL as it is.
                return "";
            default:
                return "";
        }
    }

    public static byte[] ioctrl(int ordinal, String url, String arg) {
        // Only Ndk_GetAiResource is served, matched by ordinal; any other ordinal returns null.
        if (ordinal == NdkEnum.Ndk_GetAiResource.ordinal()) return getAiResource(url);
        return null;
    }

    /**
     * e.g. getKey("HTTPS", "Example.com") gives "http:example.com"; null parts become empty, so
     * getKey(null, null) gives ":".
     */
    private static String getKey(String scheme, String host) {
        String s = scheme == null ? "" : scheme.toLowerCase();
        // A site keeps one set of settings for http and https.
        if (s.equals("https")) s = "http";
        return s + ":" + (host == null ? "" : host.toLowerCase());
    }

    private static String keyOf(String url) {
        Uri uri = Uri.parse(url);
        return getKey(uri.getScheme(), uri.getHost());
    }

    /** The rule of WebViewLayer.isAiApp: the ai scheme, or a host ending in .aibrowser. */
    private static boolean isOwn(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        // The host must be longer than the suffix, so "news.aibrowser" is own but a host of just
        // ".aibrowser" is not.
        return PROT_HEAD.equalsIgnoreCase(uri.getScheme()) || (host.length() > OWN_SUFFIX.length() && host.endsWith(OWN_SUFFIX));
    }

    private static String getJsPermission(String url) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("permission", isOwn(url) ? 100 : 0);
            obj.put("key", keyOf(url));
            return obj.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    private static String getUrl(String input) {
        String text = input.trim();
        if (text.matches("[a-zA-Z][a-zA-Z0-9+.-]*://\\S*")) return text;
        if (Patterns.WEB_URL.matcher(text).matches()) return "http://" + text;
        return getSearchUrl(text);
    }

    private static String getSearchUrl(String word) {
        try {
            // URLEncoder encodes spaces as +, e.g. "a b" gives SEARCH_URL + "a+b"; the catch
            // cannot run in practice, because every Java platform supports UTF-8.
            return SEARCH_URL + URLEncoder.encode(word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return SEARCH_URL;
        }
    }

    private static String getSearchWord(String url) {
        if (!url.startsWith(SEARCH_URL)) return "";
        // Takes the text after the prefix up to the first & or # and decodes it, e.g. SEARCH_URL +
        // "a+b&x=1" gives "a b"; a malformed escape returns the raw text.
        String word = url.substring(SEARCH_URL.length()).split("[&#]", 2)[0];
        try {
            return URLDecoder.decode(word, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return word;
        }
    }

    /** model|orientation|barStyle|barBottom|disableScroll from the page's stored settings. */
    private static String webViewOnLoad(String url) {
        String key = keyOf(url);
        String model = sBoot.getProperty("default.browsermodel", "");
        // Each field is the stored integer or its default, e.g. a site with only orientation set
        // to 1 gives "1|1|0|0|0" when boot.cfg sets no default.browsermodel.
        return number(key + ".model", model.isEmpty() ? "1" : model) + "|" + number(key + ".orientation", "0") + "|"
                + number(key + ".barStyle", "0") + "|" + number(key + ".barBottom", "0") + "|" + number(key + ".disableScroll", "0");
    }

    private static String number(String key, String def) {
        String val = getConfig(key);
        try {
            // Normalises the stored text, e.g. " 07" becomes "7"; an empty or non-numeric value
            // returns def unchanged.
            return String.valueOf(Integer.parseInt(val.trim()));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String getConfig(String key) {
        Cursor c = sDb.rawQuery("select value from ai_config where name=?", new String[]{key});
        try {
            // A missing row and a NULL value both read as "", the same as an empty setting.
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    private static void setConfig(String key, String val) {
        sDb.execSQL("insert or replace into ai_config(name,value) values(?,?)", new Object[]{key, val});
    }

    private static void addRecord(int typeid, String title) {
        // Nothing is recorded before the first page load. Deleting first keeps one record per type
        // and URL, so a revisit moves that entry to the newest addtime.
        if (sUrl.isEmpty()) return;
        sDb.execSQL("delete from ai_urlrecord where typeid=? and url=?", new Object[]{typeid, sUrl});
        sDb.execSQL("insert into ai_urlrecord(typeid,title,url,addtime) values(?,?,?,?)",
                new Object[]{typeid, title, sUrl, System.currentTimeMillis()});
    }

    /** A query answers its rows as a JSON array of objects; other statements the count of changed rows. */
    private static String sql(String statement) {
        try {
            int type = DatabaseUtils.getSqlStatementType(statement);
            if (type == DatabaseUtils.STATEMENT_SELECT || type == DatabaseUtils.STATEMENT_PRAGMA) {
                JSONArray rows = new JSONArray();
                Cursor c = sDb.rawQuery(statement, null);
                try {
                    while (c.moveToNext()) {
                        JSONObject row = new JSONObject();
                        for (int i = 0; i < c.getColumnCount(); i++) {
                            // Values keep their SQLite type in the JSON: integers as longs, reals
                            // as doubles, NULL as JSON null, and anything else read through
                            // getString.
                            switch (c.getType(i)) {
                                case Cursor.FIELD_TYPE_NULL:
                                    row.put(c.getColumnName(i), JSONObject.NULL);
                                    break;
                                case Cursor.FIELD_TYPE_INTEGER:
                                    row.put(c.getColumnName(i), c.getLong(i));
                                    break;
                                case Cursor.FIELD_TYPE_FLOAT:
                                    row.put(c.getColumnName(i), c.getDouble(i));
                                    break;
                                default:
                                    row.put(c.getColumnName(i), c.getString(i));
                            }
                        }
                        rows.put(row);
                    }
                } finally {
                    c.close();
                }
                return rows.toString();
            }
            SQLiteStatement st = sDb.compileStatement(statement);
            try {
                return String.valueOf(st.executeUpdateDelete());
            } finally {
                st.close();
            }
        } catch (SQLException | JSONException e) {
            // Any SQL or JSON error, a syntax error included, returns "" instead of throwing to
            // the caller.
            return "";
        }
    }

    /** Own pages: the installed ai app's files first, then the app's assets, else the 404 marker. */
    private static byte[] getAiResource(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        String appid;
        if (scheme.equals(PROT_HEAD)) {
            appid = host;
        } else if ((scheme.equals("http") || scheme.equals("https")) && isOwn(url)) {
            appid = host.substring(0, host.length() - OWN_SUFFIX.length());
            if (appid.startsWith("sys.")) appid = appid.substring("sys.".length());
        } else {
            return null;
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (path.isEmpty() || path.endsWith("/")) path += "index.html";
        if (path.startsWith("/")) path = path.substring(1);
        File file = new File(appDir(sContext, appid), path);
        try {
            // Files installed by addAiApp take precedence over the bundled copy of the same path
            // under assets/aiapp.
            if (file.isFile()) return readAll(new FileInputStream(file));
            return readAll(sContext.getAssets().open(APP_DIR + "/" + appid + "/" + path));
        } catch (IOException e) {
            // Any read failure, a missing asset included, returns the marker bytes, so null comes
            // back only for URLs that are not own pages.
            return NOT_FOUND.getBytes();
        }
    }

    private static File appDir(Context ctx, String appid) {
        return new File(new File(ctx.getFilesDir(), APP_DIR), appid);
    }

    /** Fetches <server>/aiapp/<appid>.zip on a background thread and unpacks it as the app's files. */
    private static String addAiApp(final String appid) {
        // Returns "0" for an empty id, or for an id already being installed, because Set.add is
        // false for an entry that is already there; otherwise it returns "1" at once, while the
        // download still runs.
        if (appid.isEmpty() || !sUpdating.add(appid)) return "0";
        final Context ctx = sContext;
        final String server = sBoot.getProperty("server.url", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] zip = fetch(server + "/" + APP_DIR + "/" + URLEncoder.encode(appid, "UTF-8") + ".zip");
                    File dir = appDir(ctx, appid);
                    // The old files are removed only after the download has succeeded, so a failed
                    // fetch keeps the installed files.
                    deleteAll(dir);
                    ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
                    for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                        File f = new File(dir, e.getName());
                        if (e.isDirectory()) {
                            f.mkdirs();
                        } else {
                            // Parent folders are created for each file, because a zip need not
                            // list directory entries before the files in them.
                            f.getParentFile().mkdirs();
                            // readEntry reads only up to the end of the current entry and leaves
                            // the stream open for the next one, which readAll would close.
                            write(f, readEntry(in));
                        }
                    }
                    in.close();
                    // The app row is written only after every entry has been unpacked.
                    sDb.execSQL("insert or replace into ai_app(appid,path,addtime) values(?,?,?)",
                            new Object[]{appid, dir.getPath(), System.currentTimeMillis()});
                } catch (IOException | SQLException e) {
                    // Failures are only logged; the caller already got "1" and can only see
                    // through Ndk_CheckAppIsUpdating that the install has ended.
                    Log.w("ndk", "AddAiApp " + appid + ": " + e);
                } finally {
                    // The entry is removed in finally, so a failed install can be started again.
                    sUpdating.remove(appid);
                }
            }
        }).start();
        return "1";
    }

    private static String removeAiApp(String appid) {
        File dir = appDir(sContext, appid);
        boolean had = dir.exists();
        deleteAll(dir);
        SQLiteStatement st = sDb.compileStatement("delete from ai_app where appid=?");
        st.bindString(1, appid);
        int rows = st.executeUpdateDelete();
        st.close();
        // Returns "1" if the folder existed or a row was deleted, and "0" if the app was in
        // neither place; bundled assets stay, and getAiResource still serves them.
        return had || rows > 0 ? "1" : "0";
    }

    /** Asks the server for <server>/update/version.txt; a newer, unhandled version is downloaded and offered. */
    private static void checkUpdate(Context ctx) {
        String server = sBoot.getProperty("server.url", "");
        try {
            String ver = new String(fetch(server + "/update/version.txt"), "UTF-8").trim();
            int installed = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
            // Goes on only if the server number is above the installed versionCode, that version
            // is not marked handled, and the last Ndk_SetActivity named "main"; e.g. server 12
            // against installed 11 goes on. A non-numeric answer throws and ends the check.
            if (Integer.parseInt(ver) <= installed || ver.equals(getConfig(getKey(PROT_HEAD, PROT_HEAD) + ".updated"))
                    || !"main".equals(sActivity))
                return;
            // The file name includes the version, so each offered version is saved to its own
            // file.
            File apk = new File(new File(ctx.getFilesDir(), "update"), "aibrowser-" + ver + ".apk");
            apk.getParentFile().mkdirs();
            write(apk, fetch(server + "/update/aibrowser.apk"));
            // Set before the callback, so a later Ndk_SetUpdaterCompleted marks this version.
            sUpdateVer = ver;
            ndkcb.callback(NdkcbEnum.NdkCb_ShowUpdateTip, apk.getPath(), ver);
        } catch (Exception e) {
            // No server, a bad answer or a failed download: no update is offered.
            Log.w("ndk", "CheckUpdate: " + e);
        }
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(10000);
        try {
            // Any status other than 200 throws, so callers never receive an error page as data;
            // connecting may take 3 s and each read 10 s.
            if (conn.getResponseCode() != 200) throw new IOException(url + ": HTTP " + conn.getResponseCode());
            return readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            // Closes the stream even when reading fails; a stream that must stay open goes to
            // readEntry instead.
            return readEntry(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readEntry(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads in 8 KB chunks until the end of the stream and does not close it.
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void write(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        // Deletes depth first, because File.delete cannot remove a folder that is not empty; a
        // missing path does nothing, and failed deletes are ignored.
        if (children != null) for (File c : children) deleteAll(c);
        f.delete();
    }
}
