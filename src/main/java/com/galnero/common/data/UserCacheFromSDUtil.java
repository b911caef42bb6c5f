/*
 * Caches strings and bytes for each user, both in a map of up to 50 entries and in files under a
 * per-user directory. The keyed methods prefix the key with the signed-in user's id and do nothing
 * without user info, while the User variants take the full key. Writes update the map at once and
 * write the file on a new thread. Reads try the map first, then read the file either synchronously
 * or through GetCacheTask, which fills the map and calls the listener. Every file access except
 * clear calls init first, so FILE_DIR follows the current user.
 */
package com.galnero.common.data;

import android.os.AsyncTask;

import com.galnero.GApp;
import com.galnero.common.data.CacheFromSDUtil.CacheListener;
import com.galnero.common.utils.FileUtil;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用户缓存文件工具，按用户ID分目录保存在外部存储
 * @see FileUtil
 */
public class UserCacheFromSDUtil {
	/**
	 * Shared by all threads and replaced by each init call, so a path built from it belongs to
	 * whichever user the latest init resolved.
	 */
	private static String FILE_DIR;// 缓存文件目录

	private static final String DIR_NAME = "UserStringCache";
	private static String ROOT_DIR = "/mnt/sdcard/Android/data/com.galnero/files";
	//缓存50个
	// Synchronized, because GetCacheTask fills it from a background thread.
	private static Map<String, String> cacheMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(){
		// Entries stay in insertion order, so the 51st distinct key evicts the first one inserted;
		// putting an existing key again does not move it.
		protected boolean removeEldestEntry(
				@SuppressWarnings("rawtypes")Map.Entry eldest) {
			return size() > 50;
		};
	});
	public static void init(){
		// With no user info the directory falls back to id 0; user 42 gives ROOT_DIR +
		// "/UserStringCache42", with no separator before the id.
		long uid = 0;
		if (GApp.instance().getUserInfo() != null){
			uid = GApp.instance().getUserInfo().userId;
		}
		String path = ROOT_DIR + "/" + DIR_NAME + uid;
		initFileDir(path);
	}

	/**
	 * Sets the root that later init() calls also use, and points FILE_DIR at this user's directory.
	 */
	public static void init(long uid, String rootDir){
		ROOT_DIR = rootDir;
		initFileDir(rootDir + "/" + DIR_NAME + uid);
	}

	/**
	 * Drops the memory copies and deletes the directory of the user last set by init.
	 */
	public static void clear(){
		cacheMap.clear();
		if (FILE_DIR != null) {
			FileUtil.deleteFolderOrFile(FILE_DIR);
		}
	}

	/**
	 * mkdirs also creates missing parents, and its result is ignored.
	 */
	public static void initFileDir(String path){
			FILE_DIR = path;
		File file = new File(FILE_DIR);
		if(!file.exists()){
			file.mkdirs();
		}

	}

	/**
	 * 保存用户缓存信息
	 * @param cacheKey
	 * @param string
	 */
	public static void saveCache(String cacheKey, String string) {
		if (GApp.instance().getUserInfo() != null){
			long uid = GApp.instance().getUserInfo().userId;
			// Id 42 and key "feed" give "42feed", which is both the map key and the file name.
			cacheKey = uid+cacheKey;
			saveCacheUser(cacheKey,string);
		}
	}

	public static void saveCacheUser(final String cacheKey, final String string) {
		cacheMap.put(cacheKey, string);
		// The map is updated before this thread starts, so reads return the value even before the
		// file exists.
		new Thread() {
			public void run() {
				UserCacheFromSDUtil.init();
				FileUtil.saveFile(FILE_DIR+"/"+cacheKey, string);
			}
		}.start();
	}

	public static void saveCache(String cacheKey,final byte[] bytes) {
		if (GApp.instance().getUserInfo() != null){
			long uid = GApp.instance().getUserInfo().userId;
			cacheKey = uid+cacheKey;
			saveCacheUser(cacheKey,bytes);
		}

	}

	public static void saveCacheUser(final String cacheKey,final byte[] bytes) {
		// The map keeps the bytes decoded with the platform default charset, while the file keeps
		// the raw bytes.
		cacheMap.put(cacheKey, new String(bytes));
		new Thread() {
			public void run() {
				UserCacheFromSDUtil.init();
				FileUtil.saveFile(FILE_DIR+"/"+cacheKey, bytes);
			}
		}.start();

	}

	public static void deleteCache(String cacheKey){
		if (GApp.instance().getUserInfo() != null){
			long uid = GApp.instance().getUserInfo().userId;
			cacheKey = uid+cacheKey;
			deleteCacheUser(cacheKey);
		}
	}

	public static void deleteCacheUser(String cacheKey){
		cacheMap.remove(cacheKey);
		init();
		FileUtil.deleteFolderOrFile(FILE_DIR + "/" + cacheKey);
	}

	public static void getCache(String cacheKey, CacheListener listener){
		if (GApp.instance().getUserInfo() != null){
			long uid = GApp.instance().getUserInfo().userId;
			cacheKey = uid+cacheKey;
			getCacheUser(cacheKey,listener);
		}
	}

	public static void getCacheUser(String cacheKey, CacheListener listener){
		if (listener != null) {
			// The map allows null values, so a key stored with null counts as present and is
			// passed to the listener as null.
			if (cacheMap.containsKey(cacheKey)) {
				listener.onGetCache(cacheMap.get(cacheKey));
			} else {
				init();
				// The listener is called later from onPostExecute, not before this method returns.
				new GetCacheTask(cacheKey,listener).execute();
			}
		}
	}

    public static String getCacheSync(String cacheKey) {
        if (cacheMap.containsKey(cacheKey)) {
            return cacheMap.get(cacheKey);
        }
        init();
        return FileUtil.readFile(FILE_DIR + "/" + cacheKey);
    }

	/**
	 * Skips the map, so bytes whose file write is still running on its thread may not be found
	 * yet.
	 */
	public static byte[] getCacheByteSync(String cacheKey) {
		init();
		return FileUtil.readFileByte(FILE_DIR + "/" + cacheKey);
	}

	private static class GetCacheTask extends AsyncTask<String, Integer, String>{
		String cacheKey;
		CacheListener listener;
		
		public GetCacheTask(String cacheKey, CacheListener listener){
			this.cacheKey = cacheKey;
			this.listener = listener;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			init();
			String cacheJson = FileUtil.readFile(FILE_DIR + "/" + cacheKey);
			// The file result is cached as returned, so later lookups of this key skip the file. A
			// value saved while the file was read is newer, so it stays.
			synchronized (cacheMap) {
				if (!cacheMap.containsKey(cacheKey)) {
					cacheMap.put(cacheKey, cacheJson);
				}
			}
			return cacheJson;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread; listener is non-null because getCacheUser only starts the
			// task when it has one.
			listener.onGetCache(result);
		}

		@Override
		protected void onCancelled() {
		}
	}

}
