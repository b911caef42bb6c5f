/*
 * Shows avatar icons whose dataList entries are drawable resource ids, marks the selected index,
 * and pulses a ring on position 5 while no valid selection is set. Each icon's touch listener
 * times the press. Moving more than 290 ms after touch-down shrinks the icon. On release, a quick
 * press plays a shrink-and-restore bounce and a longer one clears the shrink; both then report the
 * position to ChoseHeadIconListener. The press times and animIsStart are adapter fields, so every
 * row shares one gesture state. setSelect does not redraw, so a new selection appears only on the
 * next getView.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.galnero.R;

import java.util.List;

/**
 * 选择头像
 *
 */
public class HeadImgAdapter<Integer> extends MyBaseAdapter
{
    /**
     * -1 means no icon is selected.
     */
    private int select = -1;

    public class ViewHolder
    {

        private ImageView ivHead, ivSelect;
        View circleView;
    }

    private ChoseHeadIconListener listener;

    public HeadImgAdapter(Context mContext, List dataList)
    {
        super(mContext, dataList);

    }

    /**
     * Also recomputes noSetHeadIcon: -1 or any index at or beyond getCount counts as unset.
     * Example: with 6 icons, setSelect(6) counts as unset, so position 5 shows the pulsing ring.
     */
    public void setSelect(int select)
    {
        this.select = select;
        if (select == -1 || select >= getCount())
        {
            noSetHeadIcon = true;

        } else
        {
            noSetHeadIcon = false;
        }
    }

    public void setChoseHeadListener(ChoseHeadIconListener listener)
    {
        this.listener = listener;
    }

    public interface ChoseHeadIconListener
    {
        /**
         * Called on every ACTION_UP with the touched row's position, whether the press was short
         * or long.
         */
        public void choseHeadPosition(int position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.adapter_head_icon, null);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
            holder.circleView = convertView.findViewById(R.id.circleView);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Entries must be boxed resource ids. The full name java.lang.Integer is needed because
        // the class's type parameter is named Integer and hides it inside this class.
        int icon = (java.lang.Integer) dataList.get(position);
        holder.ivHead.setImageDrawable(mContext.getResources().getDrawable(icon));
        // The selected state is reset first because a recycled view may still carry the previous
        // row's selection.
        holder.ivSelect.setSelected(false);
        if (select == position)
        {
            holder.ivSelect.setSelected(true);

        }
        // Only position 5 can show the ring; every other row clears any animation left on a
        // recycled view and hides the ring.
        if (position == 5)
        {
            if (noSetHeadIcon)
            {
                holder.circleView.startAnimation(getCircleAnimation());
                holder.circleView.setVisibility(View.VISIBLE);
            } else
            {
                holder.circleView.clearAnimation();
                holder.circleView.setVisibility(View.GONE);
            }
        } else
        {
            holder.circleView.clearAnimation();
            holder.circleView.setVisibility(View.GONE);
        }
        // The anonymous listener captures this holder, so its animations act on the views bound in
        // this call.
        final ViewHolder capturedHolder = holder;
        holder.ivHead.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Returning true on down keeps this view receiving the gesture's later
                        // move and up events; the other cases fall through to return false.
                        downTime = System.currentTimeMillis();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        moveTime = System.currentTimeMillis();
                        // animIsStart stops the shrink from restarting on each later move event;
                        // the shrink can start only when a move event arrives.
                        if (moveTime - downTime > 290 && !animIsStart)
                        {
                            capturedHolder.ivHead.startAnimation(getLongPressAnimation());
                            animIsStart = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        upTime = System.currentTimeMillis();
                        animIsStart = false;
                        // Example: down at 1000 ms and up at 1200 ms gives 200 < 290, so the
                        // bounce plays; a longer press just drops the held shrink.
                        if (upTime - downTime < 290)
                        {
                            capturedHolder.ivHead.startAnimation(getNormalAnimation(capturedHolder.ivHead));
                        } else
                        {
                            capturedHolder.ivHead.clearAnimation();
                        }

                        if (listener != null)
                        {
                            listener.choseHeadPosition(position);
                        }
                        break;
                    case MotionEvent.ACTION_OUTSIDE:

                        capturedHolder.ivHead.clearAnimation();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        capturedHolder.ivHead.clearAnimation();
                        break;
                }
                return false;
            }
        });


        return convertView;
    }

    /**
     * These fields are shared by the listeners of all rows, not kept per row.
     */
    private long downTime = 0, upTime = 0, moveTime = 0;
    private boolean animIsStart = false;
    private boolean noSetHeadIcon = false;

    //长按动画
    protected Animation getLongPressAnimation()
    {
        // Shrinks from 100% to 80% around the centre over 200 ms; fillAfter keeps the icon small
        // until clearAnimation.
        Animation anim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(200);
        anim.setFillAfter(true);
        return anim;
    }

    //大变小动画
    protected Animation getNormalAnimation(final ImageView ivHead)
    {
        Animation anim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(200);
        anim.setFillAfter(true);
        // When the shrink ends, a second 200 ms animation scales back from 80% to 100%, so a tap
        // shows as a 400 ms press-and-release bounce.
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                Animation resetAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                resetAnimation.setDuration(200);
                ivHead.startAnimation(resetAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        return anim;
    }

    protected Animation getCircleAnimation()
    {
        // true makes the child animations share the set's interpolator.
        AnimationSet mSet = new AnimationSet(true);

        // Scale 1.29 to 1 and alpha 1 to 0.5 both run for 1000 ms and reverse without end, so the
        // ring pulses until clearAnimation is called.
        Animation mScale = new ScaleAnimation(1.29f, 1f, 1.29f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScale.setDuration(1000);
        mScale.setRepeatMode(Animation.REVERSE);
        mScale.setRepeatCount(Animation.INFINITE);
        mSet.addAnimation(mScale);

        Animation mAlpha = new AlphaAnimation(1, 0.5f);
        mAlpha.setDuration(1000);
        mAlpha.setRepeatMode(Animation.REVERSE);
        mAlpha.setRepeatCount(Animation.INFINITE);
        mSet.addAnimation(mAlpha);
        return mSet;
    }

}
