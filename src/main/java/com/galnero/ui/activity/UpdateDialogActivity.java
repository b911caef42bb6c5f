/*
 * Shows a dialog-themed screen announcing a new app version, built from a VersionInfo and a force
 * flag passed through the launching Intent. startThisActivity packs both extras, and onCreate
 * reads them back before assignViews and initData fill the views. The update button hands the
 * version's url to DownloadService and closes the screen. When the update is forced, the cancel
 * button is hidden and both cancel and back are ignored, so choosing update is the only way to
 * leave.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.entity.VersionInfo;
import com.galnero.methods.Tag;
import com.galnero.services.DownloadService;

@Tag(getTagName = "UpdateDialogActivity")
public class UpdateDialogActivity extends Activity implements View.OnClickListener{
    /**
     * Extra keys shared by startThisActivity and onCreate; renaming one side alone makes onCreate
     * read null or false.
     */
    private static final String KEY_VERSION_INFO = "versionInfo";
    private static final String KEY_UPDATE_FORCE = "updateForce";

    private TextView tvUpdateTitle;
    private TextView tvUpdateContent;
    private Button btCancel;
    private Button btUpdate;

    private VersionInfo versionInfo;
    private boolean isUpdateForce;

    public static void startThisActivity(Context context, VersionInfo versionInfo, boolean isUpdateForce) {
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        intent.putExtra(KEY_VERSION_INFO, versionInfo);
        intent.putExtra(KEY_UPDATE_FORCE, isUpdateForce);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout is inflated with the dialog
        // style.
        setTheme(R.style.updateDialog);
        setContentView(R.layout.dialog_update);
        versionInfo = (VersionInfo) getIntent().getSerializableExtra(KEY_VERSION_INFO);
        // A missing force extra defaults to false, which leaves the dialog dismissable.
        isUpdateForce = getIntent().getBooleanExtra(KEY_UPDATE_FORCE, false);
        assignViews();
        initData();
    }

    private void initData() {
        tvUpdateTitle.setText("发现新版本V" + versionInfo.version);
        tvUpdateContent.setText(versionInfo.updateMsg);
        btCancel.setVisibility(isUpdateForce ? View.GONE : View.VISIBLE);
    }

    private void assignViews() {
        tvUpdateTitle = (TextView) findViewById(R.id.tvUpdateTitle);
        tvUpdateContent = (TextView) findViewById(R.id.tvUpdateContent);
        btCancel = (Button) findViewById(R.id.btCancel);
        btUpdate = (Button) findViewById(R.id.btUpdate);

        btCancel.setOnClickListener(this);
        btUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btCancel:
                if (!isUpdateForce) {
                    finish();
                }
                break;
            case R.id.btUpdate:
                // The download runs in the service, so this screen can finish right after starting
                // it.
                DownloadService.startDownloadService(this, versionInfo.url, GApp.DOWNLOAD_APP_PATH, 2);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // For a forced update, back presses are swallowed instead of closing the screen.
        if (!isUpdateForce) {
            super.onBackPressed();
        }

    }
}
