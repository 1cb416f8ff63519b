package com.tordavia.sdk.social;

public final class R {

    public static final class string {
        public static final int social_cancel = 2131689812;
        public static final int social_error = 2131689813;
        public static final int social_img_not_found = 2131689814;
        public static final int social_qq_uninstall = 2131689815;
        public static final int social_share_error = 2131689816;
        public static final int social_wb_uninstall = 2131689817;
        public static final int social_wx_uninstall = 2131689818;
        public static final int social_wx_version_low_error = 2131689819;
    }

    public static final class layout {
        public static final int activity_wxpay_call_back = 2131427370;
    }
}
