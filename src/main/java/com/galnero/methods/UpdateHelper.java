/*
 * Checks for a newer app version and opens UpdateDialogActivity when one applies. checkUpdate
 * first decides from the response saved by the previous check. It then requests fresh data, and
 * onSuccess only saves that data to the SD cache, so a newly published version shows its dialog on
 * the next checkUpdate. The cached path honours the force flag and a list of ignored versions kept
 * in PrefManager. checkUpdateByMore skips the cache, the force flag and the ignore list, asks the
 * server directly and answers with a dialog or a toast.
 */
package com.galnero.methods;

import android.content.Context;
import android.text.TextUtils;

import com.galnero.Global;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.common.data.PrefManager;
import com.galnero.utils.Utils;
import com.galnero.entity.VersionInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.CheckNewVersionParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.UpdateDialogActivity;
import com.galnero.utils.ToastUtil;

public class UpdateHelper implements UrlHttpListener<String> {

    /**
     * Token sent with the background request; onSuccess and onFailure act only when the response
     * comes back with this value.
     */
    private static final int REQUEST_CHECK_NEW_VERSION = 9;

    /**
     * Created lazily by getInstance and kept afterwards; the same object is the listener of each
     * background check.
     */
    private static UpdateHelper instance = null;

    private UpdateHelper() {
    }

    /**
     * Returns true only when update is strictly greater than current. An update component that
     * fails to parse makes the result false instead of throwing. Missing components on either side
     * count as 0, so "1.2" against "1.2.0" is equal and gives false, while "1.2" against "1.2.1"
     * compares 0 with 1 and gives true.
     */
    private static boolean isNewerVersion(String current, String update) {
        String[] cur = current.split("\\.");
        String[] upd = update.split("\\.");
        int[] u = new int[upd.length];
        try {
            for (int i = 0; i < upd.length; i++) {
                u[i] = Integer.parseInt(upd[i]);
            }
        } catch (NumberFormatException e) {
            return false;
        }
        // Runs to the longer length so the shorter string is padded with zeros; the first
        // differing component decides.
        for (int i = 0; i < Math.max(cur.length, u.length); i++) {
            int c = i < cur.length ? Integer.parseInt(cur[i]) : 0;
            int v = i < u.length ? u[i] : 0;
            if (c != v) {
                return c < v;
            }
        }
        return false;
    }

    public static UpdateHelper getInstance() {
        if (instance == null) {
            instance = new UpdateHelper();
        }

        return instance;
    }

    /**
     * The cache read comes first so a dialog can appear without waiting for the network; the
     * request then refreshes the cache for the next call.
     */
    public void checkUpdate(Context context) {
        getLocalCacheForceUpdate(context);

        requestUpdateData();
    }

    /**
     * Nothing is shown unless the cached JSON parses to a VersionInfo with a non-empty url and a
     * non-empty version.
     */
    private void getLocalCacheForceUpdate(final Context context) {
        CacheFromSDUtil.getCache("pref_key_new_version_cache_key", new CacheFromSDUtil.CacheListener() {
            @Override
            public void onGetCache(String jsonStr) {
                if (!TextUtils.isEmpty(jsonStr)) {

                    CheckNewVersionParser parser = new CheckNewVersionParser();

                    parser.parser(jsonStr);

                    if (parser.versionInfo != null) {
                        if (!TextUtils.isEmpty(parser.versionInfo.url)) {
                            VersionInfo versionInfo = parser.versionInfo;

                            String currentVersionName = Utils.getVersionName(context);

                            String updateVersionName = versionInfo.version;
                            // Versions are compared component by component as integers. For
                            // example, "1.2.10" < "1.3.0" because 2 < 3 in the second component,
                            // so "1.3.0" counts as newer.
                            if (!TextUtils.isEmpty(updateVersionName)) {
                                // The current version is parsed without a catch. An unparsable
                                // server version never shows a dialog.
                                // A dialog needs both a higher version number and the server's
                                // update flag set to 1.
                                if (isNewerVersion(currentVersionName, updateVersionName) && (versionInfo.update == 1)) {
                                    // A forced update opens the dialog in forced mode and bypasses
                                    // the ignore list.
                                    if (versionInfo.isForce == 1) {
                                        UpdateDialogActivity.startThisActivity(context, versionInfo, true);
                                    } else {
                                        // Ignored versions are stored as one string, either a
                                        // single version or several versions joined by "|".
                                        String ignoreVersions = PrefManager.getPrefString(Global.PREF_KEY_IGNORE_VERSION, "");
                                        if (!TextUtils.isEmpty(ignoreVersions)) {
                                            if (ignoreVersions.contains("|")) {
                                                boolean isIngore = false;
                                                // Each entry must equal the server version exactly;
                                                // with "2.0.1|2.1.0" stored, version "2.1.0" is
                                                // skipped while "2.1.1" still opens the dialog.
                                                String[] ignores = ignoreVersions.split("\\|");
                                                for (int i = 0; i < ignores.length; i++) {
                                                    if (ignores[i].equals(versionInfo.version)) {
                                                        isIngore = true;
                                                    }
                                                }

                                                if (!isIngore)
                                                    UpdateDialogActivity.startThisActivity(context, versionInfo, false);
                                            } else {
                                                // Without a separator the whole string is one
                                                // version, compared by equality.
                                                if (!ignoreVersions.equals(versionInfo.version)) {
                                                    UpdateDialogActivity.startThisActivity(context, versionInfo, false);
                                                }
                                            }
                                        } else {
                                            UpdateDialogActivity.startThisActivity(context, versionInfo, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The response arrives in this object's onSuccess or onFailure, tagged with
     * REQUEST_CHECK_NEW_VERSION.
     */
    private void requestUpdateData() {
        UrlHttpManager.getInstance().checkNewVersion(this, REQUEST_CHECK_NEW_VERSION);
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // Only the raw data string is cached, and only when it parsed to a VersionInfo;
        // getLocalCacheForceUpdate parses it again on the next check. Nothing is shown here.
        switch (token) {
            case REQUEST_CHECK_NEW_VERSION:
                CheckNewVersionParser parser = (CheckNewVersionParser) resultData.inflater();
                VersionInfo versionInfo = parser.versionInfo;
                if (versionInfo != null) {
                    CacheFromSDUtil.saveCache("pref_key_new_version_cache_key", resultData.getDataStr());
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void onFailure(int code, String strMsg, int taskId, int token, BaseError error) {
        // A failed check leaves the previously cached response in place, so the next checkUpdate
        // still decides from it.
        switch (token) {
            case REQUEST_CHECK_NEW_VERSION:
                break;
            default:
                break;
        }

    }

    /**
     * User-triggered check that neither reads nor writes the cache. The listener is a separate
     * object, and the token 1000 is not inspected. A non-success result or a transport failure
     * gives the network toast. A missing body, VersionInfo, url or version, or a version that is
     * not newer, gives the no-new-version toast. A newer version opens the dialog in non-forced
     * mode even when the server marks the update as forced.
     */
    public void checkUpdateByMore(final Context context) {
        UrlHttpManager.getInstance().checkNewVersion(new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData result, int taskId, int token) {
                if (result.isSuccess()) {
                    String jsonStr = result.getDataStr();
                    if (!TextUtils.isEmpty(jsonStr)) {

                        CheckNewVersionParser parser = new CheckNewVersionParser();

                        parser.parser(jsonStr);

                        if (parser.versionInfo != null) {
                            if (!TextUtils.isEmpty(parser.versionInfo.url)) {
                                VersionInfo versionInfo = parser.versionInfo;

                                String currentVersionName = Utils.getVersionName(context);

                                String updateVersionName = versionInfo.version;

                                if (TextUtils.isEmpty(updateVersionName)) {
                                    ToastUtil.showShort("没有新版本");
                                } else {
                                    // Same rule as the cached path, a higher version and update ==
                                    // 1, but the ignore list is not consulted here.
                                    if (isNewerVersion(currentVersionName, updateVersionName) && (versionInfo.update == 1)) {
                                        UpdateDialogActivity.startThisActivity(context, versionInfo, false);
                                    } else {
                                        ToastUtil.showShort("没有新版本");
                                    }
                                }
                            } else {
                                ToastUtil.showShort("没有新版本");
                            }
                        } else {
                            ToastUtil.showShort("没有新版本");
                        }
                    } else {
                        ToastUtil.showShort("没有新版本");
                    }
                } else {
                    ToastUtil.showShort("请检查你的网络");
                }

            }

            @Override
            public void onFailure(int code, String arg1, int taskId, int token, BaseError error) {
                ToastUtil.showShort("请检查你的网络");
            }
        }, 1000);
    }
}
