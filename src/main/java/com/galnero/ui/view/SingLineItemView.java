/*
 * A single-row item view that inflates its layout into itself and then reads raw attributes by
 * name from the app namespace. These attributes supply the left text, an optional left icon, the
 * right-hand text and whether the right arrow shows. setRightText replaces the right-hand text
 * later.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;

public class SingLineItemView extends LinearLayout {

    private TextView tvText;
    private TextView tvRightText;
    private ImageButton ivRightArr;
    /**
     * Attribute names are looked up literally in the namespace below, not through declared
     * styleables.
     */
    private String item_text= "item_text";
    private String item_right_text= "item_right_text";
    private String left_pic= "left_pic";
    private String right_arr_is_show= "right_arr_is_show";
    /**
     * Must equal the namespace used in the layout XML, or every lookup returns its default.
     */
    private String namespace = "http://schemas.android.com/apk/res/com.galnero";

    /**
     * Only the XML-inflation constructor exists; attrs is dereferenced, so it must be non-null.
     */
    public SingLineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }
    
    

    private void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_sing_line_item, this);
        tvText = (TextView) findViewById(R.id.tv_sing_line_view_item_text);
        tvRightText = (TextView) findViewById(R.id.tv_sing_line_view_item_right_text);
        ivRightArr = (ImageButton) findViewById(R.id.bt_sing_line_view_right_arr);

        String text = attrs.getAttributeValue(namespace, item_text);
        String rightText = attrs.getAttributeValue(namespace, item_right_text);
        // A default of 0 means no icon is set.
        int leftPic = attrs.getAttributeResourceValue(namespace, left_pic, 0);
        if(leftPic != 0){
            Drawable drawable = getResources().getDrawable(leftPic);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvText.setCompoundDrawables(drawable, null, null, null);
        }
        tvText.setText(text);
        tvRightText.setText(rightText);
        
        /**
         * 参数1 ：资源命名空间
         * 参数2 ：属性名称
         * 参数3 ：定义布尔类型的默认值
         */
        boolean rightArrIsShow = attrs.getAttributeBooleanValue(namespace, right_arr_is_show, true);
        // The arrow shows by default; INVISIBLE keeps its space in the row.
        ivRightArr.setVisibility(rightArrIsShow ? View.VISIBLE : View.INVISIBLE);
    }
    
    public void setRightText(String text){
        tvRightText.setText(text);
    }

}
