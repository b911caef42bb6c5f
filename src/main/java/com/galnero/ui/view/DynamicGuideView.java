/*
 * Shows a full-screen guide overlay inflated from one of three layouts chosen by type, with spacer
 * views named top, left and bottom that push the image iv to a target position. init inflates the
 * layout, keeps the spacers' layout params and hides the overlay. setLocation stores a coordinate
 * pair, and checkShow sizes the spacers from it and makes the overlay visible. Only the (Context,
 * int) constructor calls init, so an overlay built from XML needs an explicit init call before
 * checkShow.
 */
package com.galnero.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnero.R;

import java.util.ArrayList;

public class DynamicGuideView extends RelativeLayout implements View.OnClickListener {

	private RelativeLayout.LayoutParams leftLp;
	private RelativeLayout.LayoutParams topLp;
	private RelativeLayout.LayoutParams imageLp;
	private RelativeLayout.LayoutParams bottomLp;

	ViewGroup mLayout;
	Context mContext;
	private ImageView image;
	private int currentType = TYPE_TOP;
	public static final int TYPE_TOP = 0;
	public static final int TYPE_BOTTOM = 1;
	public static final int TYPE_TOP_MATCH = 2;
	private ArrayList<View> addViewArray = new ArrayList<>();
	/**
	 * Index 0 becomes the left spacer's width and index 1 the top or bottom spacer's height. It is
	 * zero until setLocation runs.
	 */
	int[] location = new int[2];

	public DynamicGuideView(Context context, int type) {
		super(context);
		this.mContext = context;
		currentType = type;
		init(type);
	}

	public DynamicGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public void init(int type) {
		currentType = type;
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		// A type other than the three constants leaves mLayout unset.
		switch (currentType) {
		case TYPE_TOP:
			mLayout = (ViewGroup) mInflater.inflate(R.layout.view_guide_move, null);
			break;
		case TYPE_BOTTOM:
			mLayout = (ViewGroup) mInflater.inflate(R.layout.view_guide_move2, null);
			break;
		case TYPE_TOP_MATCH:
			mLayout = (ViewGroup) mInflater.inflate(R.layout.view_guide_top_match, null);
			break;
		}
		addView(mLayout);
		// These lookups search the layout just added, so each layout must contain views with these
		// ids.
		image = (ImageView) findViewById(R.id.iv);
		View topView = findViewById(R.id.top);
		View leftView = findViewById(R.id.left);
		View bottomView = findViewById(R.id.bottom);
		topLp = (RelativeLayout.LayoutParams) topView.getLayoutParams();
		bottomLp = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
		if (image != null) {
			imageLp = (RelativeLayout.LayoutParams) image.getLayoutParams();
		}
		if (leftView != null) {

			leftLp = (RelativeLayout.LayoutParams) leftView.getLayoutParams();
		}
		bottomLp = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
		setOnClickListener(this);
		setVisibility(View.GONE);
	}

	public void checkShow() {
		for (View view : addViewArray) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
		addViewArray.clear();
		// Example: location {120, 300} with TYPE_TOP makes the left spacer 120 wide and the top
		// spacer 300 high. TYPE_TOP_MATCH ignores index 0 and keeps the left spacer at zero width.
		switch (currentType) {
		case TYPE_TOP:
			leftLp.width = location[0];
			topLp.height = location[1];
			break;
		case TYPE_BOTTOM:
			leftLp.width = location[0];
			bottomLp.height = location[1];
			break;
		case TYPE_TOP_MATCH:
			leftLp.width = 0;
			topLp.height = location[1];
			break;
		}
		// The changed params are applied when this visibility change triggers a new layout pass.
		setVisibility(View.VISIBLE);
	}
	
	public void setImage(int imageID) {
		image.setImageDrawable(mContext.getResources().getDrawable(imageID));
	}

	public void addToParent(ViewGroup parent) {
		parent.addView(this);
	}

	public void addToParent(Activity mAct, ViewGroup.LayoutParams etPsLp) {

		mAct.addContentView(this, etPsLp);
	}

	/**
	 * The listener is empty, but registering it in init makes the overlay clickable, so touches on
	 * it do not reach the views below.
	 */
	@Override
	public void onClick(View view) {
	}

	/**
	 * The array is stored, not copied, so checkShow reads whatever values it holds at that moment.
	 */
	public void setLocation(int[] location) {
		this.location = location;
	}
}
