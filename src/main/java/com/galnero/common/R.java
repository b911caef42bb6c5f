package com.galnero.common;

public final class R {
    public static final class attr {
        public static final int layout_heightPercent = 2130772053;
        public static final int layout_marginBottomPercent = 2130772058;
        public static final int layout_marginEndPercent = 2130772060;
        public static final int layout_marginLeftPercent = 2130772055;
        public static final int layout_marginPercent = 2130772054;
        public static final int layout_marginRightPercent = 2130772057;
        public static final int layout_marginStartPercent = 2130772059;
        public static final int layout_marginTopPercent = 2130772056;
        public static final int layout_widthPercent = 2130772052;
    }

    public static final class string {
        public static final int app_name = 2131230756;
        public static final int rc_info_forbidden_to_talk = 2131230800;
        public static final int rc_info_not_in_chatroom = 2131230801;
        public static final int rc_info_not_in_discussion = 2131230802;
        public static final int rc_info_not_in_group = 2131230803;
        public static final int rc_notification_contact = 2131230807;
        public static final int rc_notification_msg = 2131230808;
        public static final int rc_notification_new_msg = 2131230809;
        public static final int rc_notification_new_plural_msg = 2131230810;
        public static final int rc_notification_send = 2131230811;
        public static final int rc_notification_ticker_text = 2131230812;
        public static final int rc_rejected_by_blacklist_prompt = 2131230814;
        public static final int rc_voice_cancel = 2131230815;
        public static final int rc_voice_failure = 2131230816;
        public static final int rc_voice_rec = 2131230817;
        public static final int rc_voice_short = 2131230818;
    }

    public static final class styleable {
        public static final int[] PercentLayout_Layout = {R.attr.layout_widthPercent, R.attr.layout_heightPercent, R.attr.layout_marginPercent, R.attr.layout_marginLeftPercent, R.attr.layout_marginTopPercent, R.attr.layout_marginRightPercent, R.attr.layout_marginBottomPercent, R.attr.layout_marginStartPercent, R.attr.layout_marginEndPercent};
        public static final int PercentLayout_Layout_layout_heightPercent = 1;
        public static final int PercentLayout_Layout_layout_marginBottomPercent = 6;
        public static final int PercentLayout_Layout_layout_marginEndPercent = 8;
        public static final int PercentLayout_Layout_layout_marginLeftPercent = 3;
        public static final int PercentLayout_Layout_layout_marginPercent = 2;
        public static final int PercentLayout_Layout_layout_marginRightPercent = 5;
        public static final int PercentLayout_Layout_layout_marginStartPercent = 7;
        public static final int PercentLayout_Layout_layout_marginTopPercent = 4;
        public static final int PercentLayout_Layout_layout_widthPercent = 0;
    }
}
