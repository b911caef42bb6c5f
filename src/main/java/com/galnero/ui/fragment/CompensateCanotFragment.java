/*
 * Shows a line's details above a three-part compensation description (title, content, detail) for
 * a line that can't be compensated. When the view is built, each text starts from a saved
 * preference, or from a string resource if nothing is saved, and a request for fresh text goes out
 * at once. A successful reply writes the three values back to the same preference keys and shows
 * them, so the next time the view is built it starts from the last fetched text. On failure the
 * shown text stays unchanged. A static helper opens the activity that hosts this page, passing the
 * line along.
 */
package com.galnero.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.data.PrefManager;
import com.galnero.entity.ValidLineInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.CompensateDescParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.CompensateResultActivity;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.view.LineListItemView;

/**
 * Acts as its own network listener; the token passed with the request tells onSuccess which reply
 * it is handling.
 */
public class CompensateCanotFragment extends BaseFragment implements UrlHttpListener<String> {

    LineListItemView lineListItemView;
    private TextView tvTitle, tvContent, tvDetial;
    private ValidLineInfo validLineInfo;
    /**
     * The only token this fragment sends; onSuccess ignores replies carrying any other token.
     */
    private static final int REQUEST_GET_COMPENSATE_DESC = 0;
    private UrlHttpManager httpManager;

    /**
     * The line is handed to the header view only in initView, so it must be set before the view is
     * built.
     */
    public CompensateCanotFragment(ValidLineInfo validLineInfo) {
        this.validLineInfo = validLineInfo;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_compenstate, null);
        lineListItemView = (LineListItemView) view.findViewById(R.id.lineListItemView);
        lineListItemView.setBottomLineGone();
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvContent = (TextView) view.findViewById(R.id.tvContent);
        tvDetial = (TextView) view.findViewById(R.id.tvDetail);
        // These three keys are the ones onSuccess writes, so a saved server text takes priority
        // over the bundled default.
        tvTitle.setText(PrefManager.getPrefString("pref.key.compensate_not_title", getResources().getString(R.string.late_compensate_promise)));
        tvContent.setText(PrefManager.getPrefString("pref.key.compensate_not_content", getResources().getString(R.string.late_compensate_start)));
        tvDetial.setText(PrefManager.getPrefString("pref.key.compensate_not_detail", getResources().getString(R.string.late_compensate_1)));
        httpManager = UrlHttpManager.getInstance();
        // The request goes out after the text views are assigned, because the reply callback
        // writes to them.
        httpManager.getCompensateDesc(this, REQUEST_GET_COMPENSATE_DESC);
        lineListItemView.setValidLineInfo(validLineInfo);
        return view;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_GET_COMPENSATE_DESC:
                // The cast assumes this token always yields a compensation description parser; a
                // null result skips every update below.
                CompensateDescParser compensateDescParser = (CompensateDescParser) resultData.inflater();
                if (null != compensateDescParser) {
                    // Saving before updating the views means the next initView shows this text
                    // even if its own request then fails.
                    PrefManager.setPrefString("pref.key.compensate_not_title", compensateDescParser.getCompensateDesc().getTitle());
                    PrefManager.setPrefString("pref.key.compensate_not_content", compensateDescParser.getCompensateDesc().getContent());
                    PrefManager.setPrefString("pref.key.compensate_not_detail", compensateDescParser.getCompensateDesc().getDetail());
                    tvTitle.setText(compensateDescParser.getCompensateDesc().getTitle());
                    tvContent.setText(compensateDescParser.getCompensateDesc().getContent());
                    String detial = compensateDescParser.getCompensateDesc().getDetail();
                    tvDetial.setText(detial);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Failures are ignored, so the cached or default text stays on screen.
     */
    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {

    }

    /**
     * Opens the line's compensation page, which shows this fragment when the line can't be
     * compensated.
     */
    public static void startThisActivity(Activity activity, ValidLineInfo validLineInfo) {
        // The line travels under the extra key "ValidLineInfo", so the receiving side must read
        // that exact key.
        Intent intent = new Intent(activity, CompensateResultActivity.class);
        intent.putExtra("ValidLineInfo", validLineInfo);
        activity.startActivity(intent);
    }

}
