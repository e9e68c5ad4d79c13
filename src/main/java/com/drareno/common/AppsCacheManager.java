/*
 * Caches JSON responses on disk under the app cache directory. save writes one file per page into
 * a folder named by the MD5 of the key plus the url without pageNum. The readers list that folder,
 * sort the page files by number and parse them with AppsArticle. clearAll removes one folder and
 * clear removes the whole cache root. The single instance keeps no state of its own, so everything
 * it shares lives in the files.
 */
package com.drareno.common;

import android.content.Context;

import com.drareno.utilities.AppsDeviceUtil;
import com.drareno.vo.AppsArticle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 接口返回的JSON缓存，保存在应用缓存目录下。一个url(去掉pageNum参数)和key对应一个目录，
 * 每页一个文件，文件名为页码
 */
public class AppsCacheManager {
	private static final String CACHE_FOLDER = "AppsCacheManager";
	private static AppsCacheManager instance;

	private AppsCacheManager() {
	}

	public static AppsCacheManager defaultManager() {
		// String literals are interned, so every call locks the same object and the instance is
		// created once.
		synchronized ("AppsCacheManager") {
			if (instance == null) {
				instance = new AppsCacheManager();
			}
			return instance;
		}
	}

	/**
	 * Saves one page of a response. Pages of one list share the url and key; the url may differ
	 * in its pageNum.
	 */
	public void save(Context context, String url, String key, String json, int page) {
		File folder = getFolder(context, url, key);
		folder.mkdirs();
		try {
			// The page number is the file name, so saving the same page again replaces its file.
			Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, page + "")), "UTF-8");
			writer.write(json);
			writer.close();
		} catch (Exception e) {
			// A failed write is only printed, so the caller cannot tell that the page was not
			// cached.
			e.printStackTrace();
		}
	}

	/**
	 * Removes every saved page of this url and key.
	 */
	public void clearAll(Context context, String url, String key) {
		AppsDeviceUtil.getInstance().deleteFolderFile(getFolder(context, url, key).getAbsolutePath(), true);
	}

	/**
	 * One AppsArticle.toPageList map per saved page, in page order; empty when nothing is saved.
	 */
	public List<Map<String, Object>> fromListCache(Context context, String url, String key) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (File file : getPages(context, url, key)) {
			// A page that toPageList turns into null is skipped, so the list can be shorter than
			// the number of files.
			Map<String, Object> map = AppsArticle.toPageList(read(file));
			if (map != null) {
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * AppsArticle.toPageList of the first saved page, or null.
	 */
	public Map<String, Object> fromMapCache(Context context, String url, String key) {
		File[] pages = getPages(context, url, key);
		return pages.length == 0 ? null : AppsArticle.toPageList(read(pages[0]));
	}

	/**
	 * AppsArticle.toAppsArticle of the first saved page, or null.
	 */
	public AppsArticle fromDetailCache(Context context, String url, String key) {
		File[] pages = getPages(context, url, key);
		return pages.length == 0 ? null : AppsArticle.toAppsArticle(read(pages[0]));
	}

	/**
	 * Removes everything saved.
	 */
	public void clear(Context context) {
		AppsDeviceUtil.getInstance().deleteFolderFile(new File(context.getCacheDir(), CACHE_FOLDER).getAbsolutePath(), true);
	}

	/**
	 * The folder of a url and key. pageNum is taken out of the url, so page 2 saved under its
	 * own url is found with the page 1 url.
	 */
	private File getFolder(Context context, String url, String key) {
		// Example: key "7-x" and url "a.htm?pageNum=2&type=b" give the id "7-x|a.htm?type=b", the
		// same id as "a.htm?pageNum=1&type=b"; url + "" turns a null url into "null".
		String id = key + "|" + (url + "").replaceAll("pageNum=[^&]*&?", "");
		return new File(new File(context.getCacheDir(), CACHE_FOLDER), md5(id));
	}

	private File[] getPages(Context context, String url, String key) {
		// listFiles returns null when the folder does not exist, and that becomes an empty array,
		// so the readers give an empty list or null.
		File[] files = getFolder(context, url, key).listFiles();
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File file1, File file2) {
				// Numeric order puts page 10 after page 2; every file name must be an integer, as
				// save writes them.
				return Integer.valueOf(file1.getName()).compareTo(Integer.valueOf(file2.getName()));
			}
		});
		return files;
	}

	private String read(File file) {
		StringBuilder builder = new StringBuilder();
		try {
			Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			char[] buffer = new char[4096];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				builder.append(buffer, 0, count);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After a read error, whatever text was read before it is returned, possibly "".
		return builder.toString();
	}

	private String md5(String string) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable, the decimal hashCode of the id names the folder
			// instead.
			return String.valueOf(string.hashCode());
		}
	}
}
