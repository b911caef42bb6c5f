/*
 * Manages hot-fix patches through the AndFix PatchManager. At startup it loads stored patches,
 * adds the last downloaded patch if the file still exists, and can add a test patch. Downloads are
 * saved into the patch folder, and on success the file's absolute path is stored under
 * pref_key_patch_file_path. isDownloadSuccess compares against that preference to skip repeat
 * downloads, and removal deletes the file and clears it.
 */
package com.galnero.methods;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.euler.andfix.patch.PatchManager;
import com.galnero.GApp;
import com.galnero.common.data.PrefManager;
import com.galnero.common.network.DownlaodListener;
import com.galnero.common.utils.LogUtil;
import com.galnero.network.BaseVolleyHttpUtils;
import com.galnero.utils.Utils;

import java.io.File;
import java.io.IOException;

/**
 * 补丁包管理类
 * 
 */
public class ApkPatchHelper {

	public static ApkPatchHelper in;

	/**
	 * Creates the instance lazily on the first call, without synchronization.
	 */
	public static ApkPatchHelper getInstance() {
		if (in == null) {
			in = new ApkPatchHelper();
		}
		return in;
	}

	private static PatchManager mPatchManager;

	/**
	 * 补丁包初始化
	 * @param context 上下文
	 */
	public void patchInit(Context context) {
		try {
			mPatchManager = new PatchManager(context);
			// init must run before loadPatch and addPatch. It receives the base app version name.
			mPatchManager.init(Utils.getBaseAppVersionName(context));
			mPatchManager.loadPatch();

			String patchFileString = getLastPatchPath();
			// The stored path may be null or point to a deleted file, so it is checked before
			// being added.
			if (!TextUtils.isEmpty(patchFileString) && new File(patchFileString).exists()) {
				mPatchManager.addPatch(patchFileString);
			}
			// Only when this preference flag is true, a test patch at a fixed external-storage
			// path is added as well. Any exception is caught below with the rest.
			if(PrefManager.getPrefBoolean("pref_key_add_test_patch", false)) {
				String testPatchFile = "mnt/sdcard/Download/test.apatch";
				mPatchManager.addPatch(testPatchFile);
				LogUtil.show("add Test Patch File:" + testPatchFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Expects patchInit to have set mPatchManager first.
	 */
	public static void removeAllPatch() {
		mPatchManager.removeAllPatch();
	}

	/**
	 * 是否下载过
	 * @param version 补丁版本
	 * @param url 补丁地址
	 * @return 结果
	 */
	public boolean isDownloadSuccess(String version,String url) {
		File targetFile = getPatchFile(version,url);
		// Counts as downloaded when the expected path equals the recorded path. A null recorded
		// path gives false, and the file's existence is not checked here.
		return targetFile.getAbsolutePath().equals(getLastPatchPath());
	}

	/**
	 * 获取上次补丁包地址
	 * @return 地址
	 */
	public String getLastPatchPath() {
		return PrefManager.getPrefString("pref_key_patch_file_path", null);
	}

	/**
	 * 获取补丁存放的根目录
	 * @return 根目录
	 */
	public String getSaveFolderPath() {
		return GApp.APK_PATCH_PATH;
	}
	
	/**
	 * 获取补丁包文件
	 * @param version 补丁版本
	 * @param url 补丁地址
	 * @return 补丁文件
	 */
	public File getPatchFile(String version,String url) {
		// The name depends only on version, as a fixed prefix plus the version plus .apatch, so
		// url does not change it. For example, versions 3 and 4 map to different files.
		return new File(getSaveFolderPath(), "dadabus_" + version + ".apatch");
	}

	/**
	 * 下载补丁包
	 * @param version 版本
	 * @param url 地址
	 */
	public void download(String version,String url) {
		// Skips the download when the recorded path already matches, and also when the target file
		// already exists.
		if(!isDownloadSuccess(version,url)) {
			File patchFile = getPatchFile(version,url);
			if(!patchFile.exists()) {
				File parent = patchFile.getParentFile();
				if(!parent.exists()) {
					parent.mkdirs();
				}else if(parent.exists() && parent.isFile()) {
					parent.delete();
					parent.mkdirs();
				}
				try {
					downloadPatchFile(patchFile, url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 删除补丁包以及储存记录
	 * @param version 版本号
	 * @param url 地址
	 */
	public void removeDownloadPatchFile(String version,String url) {
		File patchFile = getPatchFile(version,url);
		if (patchFile.exists()) {
			patchFile.delete();
		}
		// Clearing the preference makes isDownloadSuccess return false for every version
		// afterwards.
		PrefManager.setPrefString("pref_key_patch_file_path", null);
	}

	/**
	 * 下载补丁包文件并记录其路径
	 * @param patchFile 补丁文件
	 * @param url 路径
	 * @throws IOException IO异常
	 */
	private static void downloadPatchFile(File patchFile,String url) throws IOException {

		BaseVolleyHttpUtils http = new BaseVolleyHttpUtils();
		// The download target is the folder. On success the recorded path is the file the helper
		// reports, not patchFile itself.
		http.download(url, patchFile.getParent(), true, new DownlaodListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(File t) {
				// Only success records a path. Failure leaves the previous preference value
				// unchanged.
				PrefManager.setPrefString("pref_key_patch_file_path", t.getAbsolutePath());
			}

			@Override
			public void onFailure(String strMsg) {
			}
		});
	}
}
