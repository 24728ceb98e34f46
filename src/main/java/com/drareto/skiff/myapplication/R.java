package com.drareto.skiff.myapplication;

public final class R {
    public static final class color {
        public static final int colorAccent = 0x7f010000;
        public static final int colorBackground = 0x7f010001;
        public static final int colorDataDate = 0x7f010002;
        public static final int colorDataSummary = 0x7f010003;
        public static final int colorDataTitle = 0x7f010004;
        public static final int colorIcon = 0x7f010005;
        public static final int colorIndicator = 0x7f010006;
        public static final int colorLogo1 = 0x7f010007;
        public static final int colorLogo2 = 0x7f010008;
        public static final int colorLogo3 = 0x7f010009;
        public static final int colorLogo4 = 0x7f01000a;
        public static final int colorLogo5 = 0x7f01000b;
        public static final int colorNavSelected = 0x7f01000c;
        public static final int colorNavUnSelected = 0x7f01000d;
        public static final int colorPrimary = 0x7f01000e;
        public static final int colorPrimaryDark = 0x7f01000f;
        public static final int colorSelected = 0x7f010010;
        public static final int colorTitle = 0x7f010011;
        public static final int colorUnSelected = 0x7f010012;
        public static final int color_state_homemenu_navi = 0x7f010013;
        public static final int color_state_readmenu_navi = 0x7f010014;
        public static final int textColorPrimary = 0x7f010015;
    }
}
