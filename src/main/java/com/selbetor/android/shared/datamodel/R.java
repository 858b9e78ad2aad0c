package com.selbetor.android.shared.datamodel;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02016d;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
