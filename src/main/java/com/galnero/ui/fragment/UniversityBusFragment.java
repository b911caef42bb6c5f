/*
 * Shows the list of recommended school shuttle lines fetched from the server, with four view
 * states (loading, list, no data, error) switched by the show* methods so that exactly one is
 * visible. A fetch starts when the view is built, when retry is tapped, and when a city-change
 * event arrives over EventBus; each one first shows the loading state. The server's answer comes
 * back through onSuccess or onFailure, matched by token. Tapping a row opens either a
 * day-selection screen for that line or a web page, depending on the row's itemType.
 */
package com.galnero.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.SchoolRecommendInfo;
import com.galnero.event.CurrentCityInfoChangedEvent;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.SchoolLineRecommendParser;
import com.galnero.ui.activity.DaySelectActivity;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.ui.adapter.SchoolRecommendLineAdapter;
import com.galnero.ui.base.BaseFragment_v2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UniversityBusFragment extends BaseFragment_v2 implements UrlHttpListener<String>,
    View.OnClickListener, AdapterView.OnItemClickListener {
  /**
   * Token sent with the request and handed back to onSuccess and onFailure so they know which
   * request answered.
   */
  private final static int REQUEST_CODE_RECOMMEND_LINE = 1;
  private ListView lvSchoolRecommend;
  private View errorLayout;
  private View noDataLayout;
  private View loadingLayout;
  private View retryBtn;
  private AnimationDrawable loadingAnim;
  private SchoolRecommendLineAdapter recommendLineAdapter;
  /**
   * The rows behind the adapter; onItemClick reads it by position, so it must hold the same
   * entries in the same order the adapter shows.
   */
  private List<SchoolRecommendInfo> schoolRecommendList;

  @Override
  protected View initView(LayoutInflater inflater, ViewGroup container) {
    View view = inflater.inflate(R.layout.fragment_university_bus, null);
    // Paired with the unregister in onDestroy; it lets onEvent receive city changes.
    EventBus.getDefault().register(this);
    findView(view);
    return view;
  }

  private void findView(View v) {
    lvSchoolRecommend = (ListView) v.findViewById(R.id.lvSchoolRecommend);
    errorLayout = v.findViewById(R.id.errorLayout);
    noDataLayout = v.findViewById(R.id.noActivityLayout);
    loadingLayout = v.findViewById(R.id.loadingLayout);
    // The retry button lives inside errorLayout, so it is looked up there.
    retryBtn = errorLayout.findViewById(R.id.retryBtn);
    ImageView loadingImageView = (ImageView) loadingLayout.findViewById(R.id.loadingImageView);
    loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();
    retryBtn.setOnClickListener(this);
    recommendLineAdapter = new SchoolRecommendLineAdapter(getActivity());
    lvSchoolRecommend.setAdapter(recommendLineAdapter);
    lvSchoolRecommend.setOnItemClickListener(this);
    // Created before the request goes out, so handleRecommendData always has a list to fill.
    schoolRecommendList = new ArrayList<>();
    showLoadingLayout();
    requestSchoolRecommendLine();
  }

  @Override
  protected void initData() {

  }

  @Override
  public void onSuccess(final ResultData resultData, int taskId, int token) {
    switch (token) {
      case REQUEST_CODE_RECOMMEND_LINE:
        // A reply the server marks as failed shows the same error state as a network failure.
        if (resultData.isSuccess()) {
          SchoolLineRecommendParser schoolLineParser = (SchoolLineRecommendParser) resultData.inflater();
          handleRecommendData(schoolLineParser);
        } else {
          showErrorLayout();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Rebuilds the rows from scratch on every reply. A null lineList shows the no-data state; a
   * non-null but empty list still shows the list. For example, 3 lines with isHaveMore set give 4
   * rows, the last one being the synthetic entry.
   */
  private void handleRecommendData(SchoolLineRecommendParser schoolLineParser) {
    schoolRecommendList.clear();
    if (schoolLineParser.lineList != null) {
      schoolRecommendList.addAll(schoolLineParser.lineList);
      if (schoolLineParser.isHaveMore) {
        SchoolRecommendInfo info = new SchoolRecommendInfo();
        // itemType 1 marks the trailing entry, which onItemClick opens as a web page instead of a
        // line.
        info.itemType = 1;
        schoolRecommendList.add(info);
      }
      showContentLayout();
    } else {
      showNoDataLayout();
    }
    lvSchoolRecommend.setFocusable(false);
    // Runs on both branches, so the no-data case also clears rows left from an earlier reply.
    recommendLineAdapter.setData(schoolRecommendList);
    lvSchoolRecommend.setFocusable(true);
  }

  @Override
  public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
    switch (token) {
      case REQUEST_CODE_RECOMMEND_LINE:
        showErrorLayout();
        break;
      default:
        break;
    }
  }

  private void requestSchoolRecommendLine() {
    UrlHttpManager.getInstance().getSchoolRecommendLine(this, REQUEST_CODE_RECOMMEND_LINE);
  }

  private void showLoadingLayout() {
    loadingLayout.setVisibility(View.VISIBLE);
    lvSchoolRecommend.setVisibility(View.GONE);
    errorLayout.setVisibility(View.GONE);
    noDataLayout.setVisibility(View.GONE);
    // The animation start is posted to the view's queue, so it runs on a later pass of the UI
    // thread after the visibility change.
    loadingLayout.post(new Runnable() {
      @Override
      public void run() {
        loadingAnim.start();
      }
    });
  }

  public void showContentLayout() {
    lvSchoolRecommend.setVisibility(View.VISIBLE);
    errorLayout.setVisibility(View.GONE);
    noDataLayout.setVisibility(View.GONE);
    loadingLayout.setVisibility(View.GONE);
    loadingAnim.stop();
  }

  public void showNoDataLayout() {
    noDataLayout.setVisibility(View.VISIBLE);
    TextView textView = (TextView) noDataLayout.findViewById(R.id.tvNoActivity);
    textView.setText("当前暂无可用班次");
    loadingLayout.setVisibility(View.GONE);
    errorLayout.setVisibility(View.GONE);
    lvSchoolRecommend.setVisibility(View.GONE);
    loadingAnim.stop();
  }

  public void showErrorLayout() {
    errorLayout.setVisibility(View.VISIBLE);
    noDataLayout.setVisibility(View.GONE);
    loadingLayout.setVisibility(View.GONE);
    lvSchoolRecommend.setVisibility(View.GONE);
    loadingAnim.stop();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.retryBtn:
        showLoadingLayout();
        requestSchoolRecommendLine();
        break;
      default:
        break;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // position indexes schoolRecommendList directly, relying on the adapter showing that same
    // list.
    SchoolRecommendInfo schoolRecommendInfo = schoolRecommendList.get(position);
    if (schoolRecommendInfo != null) {
      // Type 0 opens day selection with the line's lineCode, type 1 opens the web page, and any
      // other value is ignored.
      switch (schoolRecommendInfo.itemType) {
        case 0://进入班次购票页面
          DaySelectActivity.startThisActivty(getActivity(), schoolRecommendInfo.lineCode);
          break;
        case 1://进入高校班车报名页面
          WebViewActivity.startThisActivity(getActivity(), "", "http://jump.shuttle.example/common/load?webapp=institute");
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * A city change refetches, showing the loading state until the new reply arrives.
   */
  public void onEvent(CurrentCityInfoChangedEvent event) {
    showLoadingLayout();
    requestSchoolRecommendLine();
  }

}
