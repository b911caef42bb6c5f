package com.galnero.ui.fragment;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.common.data.PrefManager;
import com.galnero.data.statistics.StatisticsUtils;
import com.galnero.entity.LoadUnReadCompleteEvent;
import com.galnero.entity.TabIndexInfo;
import com.galnero.event.TabMenuChangeEvent;
import com.galnero.methods.MyMessageReadStatusHelper;
import com.galnero.network.parser.TabIndexMenuParser;
import com.galnero.ui.activity.MyMessageListActivity;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.base.BaseFragment_v2;
import com.galnero.ui.fragment.home.CharteredBusFragment;
import com.galnero.ui.fragment.home.EnterpriseBusFragment;
import com.galnero.ui.fragment.home.OnAndOffWorkBusFragment;
import com.galnero.utils.ScreenUtil;
import com.zhy.changeskin.SkinManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Home screen with up to four tabs over a ViewPager. The set and order of tabs come from the
 * stored index menu, or from a fixed default of four when none is stored.
 */
public class HomeFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Tab fragments keyed by tab tag, so rebuilding the menu reuses existing instances instead of
	 * creating new ones.
	 */
	public HashMap<String, BaseFragment_v2> fragmentHashMap;
	private View titleLayout, llTabLayout;
	private View llTitleLayout;
	private TextView tvTab1, tvTab2, tvTab3, tvTab4;

	private View rootView;
	private ViewPager viewPager;
	private FragmentStatePagerAdapter pagerAdapter;
	private int selectedPosition;

	private ImageView ivMessage;

	private static final String TAB_ON_OFF = "tab_on_off";
	private static final String TAB_CHARTERED = "tab_chartered";
	private static final String TAB_BUY_DIRECT = "tab_buy_direct";
	private static final String TAB_ENTERPRISE = "tab_enterprise";

	private View flTab1;
	private View flTab2;
	private View flTab3;
	private View flTab4;
	private List<BaseFragment_v2> lists = new ArrayList<BaseFragment_v2>();
	private List<String> tabs =new ArrayList<String>();

	@Override
	protected View initView(LayoutInflater inflater) {
		rootView = View.inflate(getActivity(), R.layout.fragment_home, null);
		findView();
		// Needed for both onEvent methods; it is undone in onDestroy.
		EventBus.getDefault().register(this);
		SkinManager.getInstance().injectSkin(rootView);
		return rootView;
	}

	private void findView() {
		titleLayout = rootView.findViewById(R.id.titleLayout);
		llTitleLayout = (View) rootView.findViewById(R.id.llTitleLayout);

		tvTab1 = (TextView) rootView.findViewById(R.id.tvTab1);
		tvTab2 = (TextView) rootView.findViewById(R.id.tvTab2);
		tvTab3 = (TextView) rootView.findViewById(R.id.tvTab3);
		tvTab4 = (TextView) rootView.findViewById(R.id.tvTab4);
		flTab1 = rootView.findViewById(R.id.flTab1);
		flTab2 = rootView.findViewById(R.id.flTab2);
		flTab3 = rootView.findViewById(R.id.flTab3);
		flTab4 = rootView.findViewById(R.id.flTab4);
		llTabLayout = rootView.findViewById(R.id.llTabLayout);

		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

		ivMessage = (ImageView) rootView.findViewById(R.id.ivMessage);

		rootView.findViewById(R.id.flTab1).setOnClickListener(this);
		rootView.findViewById(R.id.flTab2).setOnClickListener(this);
		rootView.findViewById(R.id.flTab3).setOnClickListener(this);
		rootView.findViewById(R.id.flTab4).setOnClickListener(this);
		ivMessage.setOnClickListener(this);
		ScreenUtil.setTranslucentTitleView(getActivity(), llTitleLayout);
	}

	@Override
	protected void initData() {

		fragmentHashMap = new HashMap<String, BaseFragment_v2>();

		// getItemPosition returns POSITION_NONE so notifyDataSetChanged rebuilds every page.
		// Otherwise the pager keeps showing old pages after showIndexMenu refills lists.
		pagerAdapter = new FragmentStatePagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return lists.get(position);
			}

			@Override
			public int getCount() {
				return lists.size();
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		};

		viewPager.setAdapter(pagerAdapter);
		// A limit of 3 keeps all four pages alive: the current one plus three.
		viewPager.setOffscreenPageLimit(3);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				setSelected(position);
			}

		});
		showIndexMenu();

	}

	/**
	 * Rebuilds tabs and pages from scratch, at start and on every TabMenuChangeEvent. If a menu
	 * string is stored but the parser yields a null list, no pages are added, nothing is selected
	 * and the headers keep their old state.
	 */
	private void showIndexMenu() {
		tabs.clear();
		lists.clear();
		String indexMenu = PrefManager.getPrefString(
				Global.PREF_KEY_INDEX_MENU, "");
		if (!TextUtils.isEmpty(indexMenu)) {
			TabIndexMenuParser parser = new TabIndexMenuParser();
			parser.parser(indexMenu);
			if (parser.tabIndexInfoList != null) {
				flTab1.setVisibility(View.GONE);
				flTab2.setVisibility(View.GONE);
				flTab3.setVisibility(View.GONE);
				flTab4.setVisibility(View.GONE);

				for (int i = 0; i < parser.tabIndexInfoList.size(); i++) {
					TabIndexInfo indexInfo = parser.tabIndexInfoList.get(i);
					// With a single entry the whole header strip is hidden, but the page is still
					// added below.
					if (parser.tabIndexInfoList.size() == 1) {
						llTabLayout.setVisibility(View.GONE);
					} else {
						llTabLayout.setVisibility(View.VISIBLE);
						// Only the first four entries get a header. Later entries still become
						// pages, reachable only by swiping.
						if (i == 0) {
							flTab1.setVisibility(View.VISIBLE);
							tvTab1.setText(indexInfo.tabName);
						} else if (i == 1) {
							flTab2.setVisibility(View.VISIBLE);
							tvTab2.setText(indexInfo.tabName);
						} else if (i == 2) {
							flTab3.setVisibility(View.VISIBLE);
							tvTab3.setText(indexInfo.tabName);
						} else if (i == 3) {
							flTab4.setVisibility(View.VISIBLE);
							tvTab4.setText(indexInfo.tabName);
						}
					}

						switch (indexInfo.tabType) {
						case 1:
							tabs.add(TAB_CHARTERED);
							break;
						case 2:
							tabs.add(TAB_ON_OFF);
							break;
						case 3:
							tabs.add(TAB_BUY_DIRECT);
							break;
						case 4:
							tabs.add(TAB_ENTERPRISE);
							break;
						}

				}
			}
		} else {
			// No stored menu: all four tabs in this order. It matches the string resources set
			// below. Header visibility is left unchanged here.
			tabs.add(TAB_ON_OFF);
			tabs.add(TAB_CHARTERED);
			tabs.add(TAB_BUY_DIRECT);
			tabs.add(TAB_ENTERPRISE);

			Resources resources = getActivity().getResources();

			tvTab1.setText(resources
					.getString(R.string.tab_index_name_on_off));
			tvTab2.setText(resources
					.getString(R.string.tab_index_name_chartered));
			tvTab3.setText(resources
					.getString(R.string.tab_index_name_buy_direct));
			tvTab4.setText(resources
					.getString(R.string.tab_index_name_enterprise));
		}
		for (String strTab:tabs){
			lists.add(findFragmentByTag(strTab));
		}
		pagerAdapter.notifyDataSetChanged();
		// Every rebuild jumps back to the first page, so the previous selection is not kept.
		if (lists.size() > 0) {
			setSelected(0);
			viewPager.setCurrentItem(0);
		}
	}

	/**
	 * Tags are compared with ==, so only the TAB_ constants themselves match. A tag matching none
	 * of them stores and returns null.
	 */
	private BaseFragment_v2 findFragmentByTag(String tag) {
		BaseFragment_v2 baseFragment = fragmentHashMap.get(tag);
		if (baseFragment == null) {
			if (tag == TAB_ON_OFF) {
				baseFragment = new OnAndOffWorkBusFragment();
			} else if (tag == TAB_ENTERPRISE) {
				baseFragment = new EnterpriseBusFragment();
			} else if (tag == TAB_BUY_DIRECT) {
				baseFragment = new BuyDirectBusFragment();
			} else if (tag == TAB_CHARTERED) {
				baseFragment = new CharteredBusFragment();
			}
			fragmentHashMap.put(tag, baseFragment);
		}
		return baseFragment;
	}

	/**
	 * A header tap selects both header and page. The page change also fires onPageSelected, which
	 * sets the same header again. Only the fourth header logs a statistics event.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMessage:
			MyMessageListActivity.startThisActivity(getActivity());
			break;
		case R.id.flTab1:
			setSelected(0);
			viewPager.setCurrentItem(0);
			break;
		case R.id.flTab2:
			setSelected(1);
			viewPager.setCurrentItem(1);
			break;
		case R.id.flTab3:
			setSelected(2);
			viewPager.setCurrentItem(2);
			break;
		case R.id.flTab4:
			setSelected(3);
			viewPager.setCurrentItem(3);
			 StatisticsUtils.handlerStatistics("more");
			break;
		}
	}

	/**
	 * Indexes 0 to 3 highlight the matching header and clear the rest. Any other value changes
	 * nothing, including selectedPosition.
	 */
	private void setSelected(int type) {
		switch (type) {
		case 0:
			tvTab1.setBackgroundResource(R.drawable.skin_home_tab_btn_pressed);
			tvTab2.setBackgroundResource(R.color.transparent);
			tvTab3.setBackgroundResource(R.color.transparent);
			tvTab4.setBackgroundResource(R.color.transparent);
			tvTab1.setSelected(true);
			tvTab2.setSelected(false);
			tvTab3.setSelected(false);
			tvTab4.setSelected(false);
			selectedPosition = type;
			break;
		case 1:
			tvTab1.setBackgroundResource(R.color.transparent);
			tvTab2.setBackgroundResource(R.drawable.skin_home_tab_btn_pressed);
			tvTab3.setBackgroundResource(R.color.transparent);
			tvTab4.setBackgroundResource(R.color.transparent);
			tvTab1.setSelected(false);
			tvTab2.setSelected(true);
			tvTab3.setSelected(false);
			tvTab4.setSelected(false);
			selectedPosition = type;
			break;
		case 2:
			tvTab1.setBackgroundResource(R.color.transparent);
			tvTab2.setBackgroundResource(R.color.transparent);
			tvTab3.setBackgroundResource(R.drawable.skin_home_tab_btn_pressed);
			tvTab4.setBackgroundResource(R.color.transparent);
			tvTab1.setSelected(false);
			tvTab2.setSelected(false);
			tvTab3.setSelected(true);
			tvTab4.setSelected(false);
			selectedPosition = type;
			break;
		case 3:
			tvTab1.setBackgroundResource(R.color.transparent);
			tvTab2.setBackgroundResource(R.color.transparent);
			tvTab3.setBackgroundResource(R.color.transparent);
			tvTab4.setBackgroundResource(R.drawable.skin_home_tab_btn_pressed);
			tvTab1.setSelected(false);
			tvTab2.setSelected(false);
			tvTab3.setSelected(false);
			tvTab4.setSelected(true);
			selectedPosition = type;
			break;
		}

	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * The red dot shows only for a logged-in user whose latest system message is unread. In every
	 * other case it is cleared.
	 */
	private void checkUnReadCount() {
		if (GApp.instance().getUserInfo() != null) {
			boolean isSystemMessageRead = MyMessageReadStatusHelper.isReadThisSystemMessage(MyMessageReadStatusHelper.getLastSystemMessage());
			if (isSystemMessageRead==false) {
				setShowMessageRedPoint(true);
			} else {
				setShowMessageRedPoint(false);
			}
		} else {
			setShowMessageRedPoint(false);
		}
	}

	/**
	 * The dot is shown through the icon's selected state.
	 */
	private void setShowMessageRedPoint(boolean isShow) {
		ivMessage.setSelected(isShow);
	}

	public void onEvent(LoadUnReadCompleteEvent event) {
		checkUnReadCount();
	};

	public void onEvent(TabMenuChangeEvent event) {
		showIndexMenu();
	};

	@Override
	public void onResume() {
		checkUnReadCount();
		super.onResume();
	}

	/**
	 * Switches to the first page holding an OnAndOffWorkBusFragment and scrolls it to its header.
	 * Does nothing if no such page exists.
	 */
	public void showOnAndOffWork(){
		if (lists==null||lists.isEmpty()){
			return;
		}
		for (int i=0;i<lists.size();i++){
			Fragment fragment =lists.get(i);
			if (fragment!=null&&fragment instanceof OnAndOffWorkBusFragment){
				((OnAndOffWorkBusFragment)fragment).scrollToHeader();
				if (tvTab1!=null) {
					setSelected(i);
				}
				viewPager.setCurrentItem(i);
				return;
			}
		}
	}
}
