package com.galnero.common.data;

import android.os.AsyncTask;

import com.galnero.common.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 本工具实现了缓存到sd卡和缓存到内存的方式
 * 
 */
public class CacheFromSDUtil {

	private static String DIR_NAME = "StringCache";
	private static String FILE_DIR;
	// 内存缓存的字符串以及对应的cachekey，最多保留50条
	// Synchronized, because GetCacheTask fills it from a background thread.
	private static Map<String, String> cacheMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(){
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			// Insertion-ordered map: when a put makes 51 entries, the earliest inserted key is
			// dropped. Re-putting an existing key keeps its old position, and reads never refresh
			// an entry.
			return size() > 50;
		}
	});

	private static DiskLruCache mDiskLruCache = null;

	public interface SaveCacheListener {
		public void onSuccessSave(String cacheStr);
	}

	public interface CacheListener {
		/**
		 * 读取缓存成功返回的json，后续需要将字符数据转换成对应的model
		 * 
		 * @param cacheJson
		 */
		public void onGetCache(String cacheJson);
	}

	/**
	 * Must run before any save, get or delete, because they all use mDiskLruCache. If opening
	 * fails, the error is only printed and the disk cache stays null, so values live in memory
	 * only. A value count of 1 means each entry has one stream, at index 0.
	 */
	public static void initFileDir(String path, int appVersion, long maxSize) {
		try {
			FILE_DIR = path;

			File sd = new File(FILE_DIR);
			if (!sd.exists()) {
				sd.mkdirs();
			}
			mDiskLruCache = DiskLruCache.open(sd, appVersion, 1, maxSize);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 缓存一个string
	 * 
	 * @param cacheKey
	 * @param cacheStr
	 */
	public static void saveCache(final String cacheKey, final String cacheStr) {
		// The memory copy is set before the write thread starts, so a getCache right after this
		// returns the new value even while the disk write is still running.
		cacheMap.put(cacheKey, cacheStr);

		new Thread(){
			public void run() {
				DiskLruCache.Editor editor = null;
				try {
					editor = mDiskLruCache != null ? mDiskLruCache.edit(cacheKey) : null;
					// A null editor, also without a disk cache, skips the disk write silently. The
					// value then lives only in memory until it is evicted.
					if (editor != null) {
						OutputStream outputStream = editor.newOutputStream(0);
						outputStream.write(cacheStr.getBytes(Charset
								.forName("UTF-8")));
						editor.commit();
						mDiskLruCache.flush();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A failed write leaves nothing on disk and frees the key for the next save.
					if (editor != null) {
						editor.abort();
					}
				}
			}
		}.start();

	}

	/**
	 * 缓存一个byte[]
	 *
	 * @param cacheKey
	 * @param bytes
	 */
	public static void saveCache(final String cacheKey, final byte[] bytes) {
		cacheMap.put(cacheKey, new String(bytes));

		new Thread(){
			public void run() {
				DiskLruCache.Editor editor = null;
				try {
					editor = mDiskLruCache != null ? mDiskLruCache.edit(cacheKey) : null;
					if (editor != null) {
						OutputStream outputStream = editor.newOutputStream(0);
						outputStream.write(bytes);
						editor.commit();
						mDiskLruCache.flush();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A failed write leaves nothing on disk and frees the key for the next save.
					if (editor != null) {
						editor.abort();
					}
				}
			}
		}.start();

	}


	public static void saveCache(String cacheKey, String cacheStr, SaveCacheListener listener){
		// With a null listener nothing is stored, not even in memory.
		if(listener != null){
			cacheMap.put(cacheKey, cacheStr);
			new SaveCacheTask(cacheKey, cacheStr, listener).execute();
		}
	}

	public static void deleteCache(String cacheKey){
		try {
			cacheMap.remove(cacheKey);

			if (mDiskLruCache != null) {
				mDiskLruCache.remove(cacheKey);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取缓存后续需要转换成对应的model
	 * 
	 * @param cacheKey
	 * @param listener
	 */
	public static void getCache(String cacheKey, CacheListener listener) {
		if (listener != null) {
			if (cacheMap.containsKey(cacheKey)) {
				listener.onGetCache(cacheMap.get(cacheKey));
			} else {
				// On a miss the disk read runs off the UI thread, and the result is delivered on
				// the UI thread. It is null when the key has no entry.
				new GetCacheTask(cacheKey, listener).execute();
			}
		}
	}

	/**
	 * 同步获取缓存
	 * 
	 * @param cacheKey
	 * @return
	 */
	public static String getCacheSync(String cacheKey){
		String json = null;
		if(cacheMap.containsKey(cacheKey)){
			json = cacheMap.get(cacheKey);
		}else{
			// On a miss the disk is read on the calling thread, and the memory map is not filled.
			json = getCacheData(cacheKey, "UTF-8");
		}
		return json;
	}

	/**
	 * 返回同步缓存的byte[]
     * @param cacheKey
     * @return
     */
	public static byte[] getCacheByteSync(String cacheKey){
		byte[] bytes = null;
		String cacheStr = null;
		// Always reads the disk and ignores the memory copy. ISO-8859-1 turns each byte into one
		// char and back, so bytes that are not UTF-8 come back as they were saved.
		cacheStr = getCacheData(cacheKey, "ISO-8859-1");
		if(cacheStr != null){
			bytes = cacheStr.getBytes(Charset
					.forName("ISO-8859-1"));
		}
		return bytes;
	}

	/**
	 * 获取缓存数据
	 * 
	 * @param cacheKey
	 * @return
	 */
	private static String getCacheData(String cacheKey, String charsetName) {
		String json = null;
		InputStream is = null;
		try {
			// A null snapshot means no entry for the key. That case and any IOException both
			// return null.
			DiskLruCache.Snapshot snapShot = mDiskLruCache != null ? mDiskLruCache.get(cacheKey) : null;
			if (snapShot != null) {
				is = snapShot.getInputStream(0);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// 设置每次读写的字节
				byte[] buf = new byte[4096];
				int len = -1;
				while ((len = is.read(buf, 0, buf.length)) != -1) {
					baos.write(buf, 0, len);
				}
				// The string readers decode as UTF-8, matching how the string savers encode.
				json = new String(baos.toByteArray(), charsetName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtil.closeQuietly(is);
		}
		return json;
	}

	/**
	 * 保存缓存的异步任务
	 * 
	 */
	private static class SaveCacheTask extends
			AsyncTask<String, Integer, String> {

		String cacheKey;
		String cacheStr;
		SaveCacheListener listener;

		public SaveCacheTask(String cacheKey, String cacheStr,
				SaveCacheListener listener) {
			this.cacheKey = cacheKey;
			this.cacheStr = cacheStr;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			DiskLruCache.Editor editor = null;
			try {
				editor = mDiskLruCache != null ? mDiskLruCache.edit(cacheKey) : null;
				if (editor != null) {
					OutputStream outputStream = editor.newOutputStream(0);
					outputStream.write(cacheStr.getBytes(Charset
							.forName("UTF-8")));
					editor.commit();
					mDiskLruCache.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (editor != null) {
					editor.abort();
				}
			}
			return cacheStr;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			// Called on the UI thread with the original string, even if the editor was null or the
			// write threw.
			listener.onSuccessSave(cacheStr);
		}

		@Override
		protected void onCancelled() {

		}

	}

	/**
	 * 获取缓存的异步任务 后续需要转换成对应的model
	 * 
	 */
	private static class GetCacheTask extends
			AsyncTask<String, Integer, String> {

		String cacheKey;
		CacheListener listener;

		public GetCacheTask(String cacheKey, CacheListener listener) {
			this.cacheKey = cacheKey;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String json = getCacheData(cacheKey, "UTF-8");
			if (json != null) {
				// Only hits go into memory, so a missing key is read from disk again on every
				// call. A value saved while the disk was read is newer, so it stays.
				synchronized (cacheMap) {
					if (!cacheMap.containsKey(cacheKey)) {
						cacheMap.put(cacheKey, json);
					}
				}
			}
			return json;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			listener.onGetCache(result);
		}

		@Override
		protected void onCancelled() {

		}

	}

}
