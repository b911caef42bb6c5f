/*
 * Provides an in-layout chooser, a FrameLayout rather than a real PopupWindow, that lists strings
 * with the current choice marked and hides itself by going GONE. setData fills the inner adapter
 * with the strings and the selected index. A row tap hides the view and reports either a new
 * choice through choose or an unchanged one through close. A tap on the surrounding layout also
 * hides it and calls close. The selected index lives only in StrAdapter, which getChoosePosition
 * reads back.
 */
package com.galnero.ui.popuwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.Global;
import com.galnero.R;

import java.util.ArrayList;

/**
 * 选择字符串的对话框
 */
public class ChooseStringPopupWindow extends FrameLayout implements View.OnClickListener {
    private View mLayout;
    private LinearLayout llPwView;
    private ListView listView;
    private StrAdapter adapter;
    private OnChooseListener chooseListener;

    public ChooseStringPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChooseStringPopupWindow(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        mLayout = View.inflate(getContext(), R.layout.popup_window_choose_str, null);
        llPwView = (LinearLayout) mLayout.findViewById(R.id.llPwView);
        addView(mLayout);

        listView = (ListView) mLayout.findViewById(R.id.listView);
        // 设置ListView最高占屏幕的一半
        android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) listView.getLayoutParams();
        lp.height = Global.screenHeight / 2;
        listView.setLayoutParams(lp);


        adapter = new StrAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setVisibility(GONE);
                // Re-tapping the already selected row counts as dismissing: the selection is kept,
                // and close is called instead of choose.
                if (adapter.getSelectedPosition() != position) {
                    adapter.setSelectedPosition(position);
                    if (chooseListener != null)
                        chooseListener.choose(position);
                } else {
                    if (chooseListener != null)
                        chooseListener.close();
                }

            }
        });
        // Taps that land on the root layout rather than on a list row reach onClick, which treats
        // them as a cancel.
        mLayout.setOnClickListener(this);
    }

    public void setData(ArrayList<String> strList, int choosePosition) {
        adapter.refreshList(strList, choosePosition);
    }

    public int getChoosePosition() {
        return adapter.getSelectedPosition();
    }
    
    public void setGravity(int gravity) {
        llPwView.setGravity(gravity);
    }

    @Override
    public void onClick(View v) {
        if (v == mLayout) {
            setVisibility(GONE);
            if (chooseListener != null)
                chooseListener.close();
        }
    }

    public void setOnChooseListener(OnChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    public interface OnChooseListener {
        void choose(int which);

        void close();
    }


    private class StrAdapter extends BaseAdapter {
        private ArrayList<String> strList;
        /**
         * -1 means no row is marked; setData may pass any index, and a value that matches no row
         * simply marks nothing.
         */
        private int selectedPosition = -1;

        public int getCount() {
            return strList == null ? 0 : strList.size();
        }

        /**
         * Returns the position rather than the string; only getCount and getView read strList.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, without reusing convertView. The selected row
            // gets the selected text state and a visible check image, and every other row has the
            // image hidden.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_popup_window_str, null);
            TextView tvStr = (TextView) view.findViewById(R.id.tvStr);
            ImageView ivChoose = (ImageView) view.findViewById(R.id.ivChoose);
            tvStr.setText(strList.get(position));
            if (selectedPosition == position) {
                tvStr.setSelected(true);
                ivChoose.setVisibility(View.VISIBLE);
            } else {
                tvStr.setSelected(false);
                ivChoose.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * 刷新列表数据，保留选中位置
         */
        public void refreshList(ArrayList<String> strList) {
            refreshList(strList, getSelectedPosition());
        }

        /**
         * 刷新选中位置
         */
        public void refreshList(int choose_position) {
            refreshList(strList, choose_position);
        }


        /**
         * 刷新列表数据及选中选中位置
         */
        public void refreshList(ArrayList<String> strList, int choose_position) {
            // notifyDataSetChanged redraws the rows, so the check mark moves to the new index.
            this.strList = strList;
            this.selectedPosition = choose_position;
            notifyDataSetChanged();
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }
    }
}
