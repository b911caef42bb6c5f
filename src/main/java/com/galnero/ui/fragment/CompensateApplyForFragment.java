/*
 * Lets the user ask for compensation for one line order, which the constructor supplies with a
 * callback for success. On view creation it shows the cached title, content and detail texts, or
 * string resource defaults, and at the same time fetches new texts, caching and showing them on
 * success. Tapping the button URL-encodes the non-empty reason and submits it with the order
 * number and the start date; a progress dialog on the host activity stays up until the response
 * arrives. The host must be a CompensateResultActivity, because the submit paths cast to it.
 */
package com.galnero.ui.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnero.R;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.ValidLineInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.CompensateDescParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.CompensateResultActivity;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.dialog.CallBackResultDialog;
import com.galnero.ui.view.LineListItemView;
import com.galnero.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** 不符合赔付申请的界面  **/
public class CompensateApplyForFragment extends BaseFragment implements View.OnClickListener,UrlHttpListener<String>{
	private UrlHttpManager httpManager;
	private ValidLineInfo validLineInfo;
	private Button btApplyForComp;
	private EditText etApplyForComp;
	private LineListItemView lineListItemView;
	private ApplyForSuccessListener listener;
	private TextView tvTitle,tvContent,tvDetial;

	public CompensateApplyForFragment(ValidLineInfo validLineInfo,ApplyForSuccessListener applyForSuccessListener){
		this.validLineInfo = validLineInfo;
		this.listener = applyForSuccessListener;
	}
	
	
	/**
	 * Tokens tell the shared callbacks which request answered: 0 for the description texts, 1 for
	 * the submission.
	 */
	private static final int REQUEST_GET_COMPENSATE_DESC = 0;
	private static final int REQUEST_SUB_COMPENSATE = 1;
	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_apply_for_compenstate, null);
		//申请赔付的内容
		etApplyForComp = (EditText)view.findViewById(R.id.etApplyForComp);
		btApplyForComp = (Button) view.findViewById(R.id.btApplyForComp);
		btApplyForComp.setOnClickListener(this);
		
		lineListItemView = (LineListItemView) view.findViewById(R.id.lineListItemView);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvContent =	(TextView) view.findViewById(R.id.tvContent);
		tvDetial = (TextView) view.findViewById(R.id.tvDetail);
		
		//先从缓存中取，取不到去接口
		tvTitle.setText(PrefManager.getPrefString("pref.key.compensate_not_title", getResources().getString(R.string.late_compensate_promise)));
		tvContent.setText(PrefManager.getPrefString("pref.key.compensate_not_content", getResources().getString(R.string.late_compensate_start)));
		tvDetial.setText(PrefManager.getPrefString("pref.key.compensate_not_detail", getResources().getString(R.string.late_compensate_1)));
		
		
		httpManager = UrlHttpManager.getInstance();
		httpManager.getCompensateDesc(this, REQUEST_GET_COMPENSATE_DESC);
		
		lineListItemView.setValidLineInfo(validLineInfo);
		return view;
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		
		if(token==REQUEST_GET_COMPENSATE_DESC){
			// This branch checks for a non-null parser but not isSuccess; the three texts are
			// cached first so the next visit shows them before the request returns.
			CompensateDescParser compensateDescParser = (CompensateDescParser) resultData.inflater();
			if(compensateDescParser!=null){
				PrefManager.setPrefString("pref.key.compensate_not_title", compensateDescParser.getCompensateDesc().getTitle());
				PrefManager.setPrefString("pref.key.compensate_not_content", compensateDescParser.getCompensateDesc().getContent());
				PrefManager.setPrefString("pref.key.compensate_not_detail", compensateDescParser.getCompensateDesc().getDetail());
				
				tvTitle.setText(compensateDescParser.getCompensateDesc().getTitle());
				tvContent.setText(compensateDescParser.getCompensateDesc().getContent());
				tvDetial.setText(compensateDescParser.getCompensateDesc().getDetail());
			}
			
			
		}else if(token==REQUEST_SUB_COMPENSATE){
			((CompensateResultActivity)getActivity()).dismissDialog();
			if(resultData.isSuccess()){
				CallBackResultDialog.showSuccessDialog(getActivity(), "申请赔付提交成功",null);
				etApplyForComp.setText("");
				// Clears the reason box before calling the listener, which must be non-null here.
				listener.doSuccess();//申请成功后回调，刷新
			}else{
				ToastUtil.showShort("申请赔付提交失败(" + resultData.code + ")");
			}
		}
		
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
		// Only the submission shows a progress dialog, so only it is dismissed, while the failure
		// dialog is shown for either token.
		if(token==REQUEST_SUB_COMPENSATE){
			((CompensateResultActivity)getActivity()).dismissDialog();
		}
		CallBackResultDialog.showFailureDialog(getActivity(), "提交失败", "网络异常..");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btApplyForComp://点击申请赔付时执行
			// With no line info the button does nothing; an empty reason shows a toast and stops
			// before any request.
			if(validLineInfo!=null){
				String reason = etApplyForComp.getText().toString();
				if(TextUtils.isEmpty(reason)){
					ToastUtil.show("请输入原因", Toast.LENGTH_SHORT);
					break;
				}
				try {
					// Encoded as UTF-8; if that encoding is refused, the raw text is sent.
					reason = URLEncoder.encode(reason,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				submitCompensate(reason);
			}
			break;
		}
	}

	
	//申请赔付
	private void submitCompensate(String reason) {
		// Sends the start time formatted as yyyy-MM-dd together with the order number, then shows
		// the progress dialog that the callbacks dismiss.
		httpManager.submitCompensate(this,validLineInfo.orderNumber, TimeUtil.dateFormatToString(validLineInfo.startTime, "yyyy-MM-dd"), reason, REQUEST_SUB_COMPENSATE);
		((CompensateResultActivity)getActivity()).showProgressDialog("提交中..");
	}

	
	//申请成功以后回调
	public interface ApplyForSuccessListener{
		public void doSuccess();
	}
}
