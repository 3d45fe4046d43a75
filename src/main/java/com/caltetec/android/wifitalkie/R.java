package com.caltetec.android.wifitalkie;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int banner_height=0x7f060002;
        public static final int banner_width=0x7f060001;
        public static final int container_padding=0x7f060000;
        public static final int line_spacing=0x7f060007;
        public static final int mic_button_size=0x7f060009;
        public static final int power_button_size=0x7f060008;
        public static final int text_size_large=0x7f060005;
        public static final int text_size_medium=0x7f060004;
        public static final int text_size_small=0x7f060003;
        public static final int text_size_xlarge=0x7f060006;
    }
    public static final class drawable {
        public static final int bg0=0x7f020000;
        public static final int bg1=0x7f020001;
        public static final int bg2=0x7f020002;
        public static final int bg3=0x7f020003;
        public static final int bg4=0x7f020004;
        public static final int bg5=0x7f020005;
        public static final int btn=0x7f020006;
        public static final int change=0x7f020007;
        public static final int duplex_toggle_button=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int mic_black=0x7f02000a;
        public static final int mic_black_vopy=0x7f02000b;
        public static final int mic_button=0x7f02000c;
        public static final int mic_green=0x7f02000d;
        public static final int mic_toggle_button=0x7f02000e;
        public static final int power_off=0x7f02000f;
        public static final int power_on=0x7f020010;
        public static final int power_toggle_button=0x7f020011;
        public static final int rounded_gradient=0x7f020012;
        public static final int switch_left=0x7f020013;
        public static final int switch_right=0x7f020014;
    }
    public static final class id {
        public static final int banner=0x7f07001b;
        public static final int barLevel=0x7f070018;
        public static final int btnDown=0x7f070017;
        public static final int btnFullDuplex=0x7f070014;
        public static final int btnPower=0x7f070002;
        public static final int btnStickyMic=0x7f070015;
        public static final int btnTalk=0x7f070019;
        public static final int btnTalkSticky=0x7f07001a;
        public static final int btnUp=0x7f070016;
        public static final int screenOn=0x7f07000b;
        public static final int topLayout=0x7f070000;
        public static final int txtChannel=0x7f07000d;
        public static final int txtChannelBg=0x7f070004;
        public static final int txtChannelTitle=0x7f07000c;
        public static final int txtChannelTitleBg=0x7f070003;
        public static final int txtDuplexMode=0x7f070011;
        public static final int txtDuplexModeBg=0x7f070008;
        public static final int txtDuplexModeTitle=0x7f070010;
        public static final int txtDuplexModeTitleBg=0x7f070007;
        public static final int txtMicMode=0x7f070013;
        public static final int txtMicModeBg=0x7f07000a;
        public static final int txtMicModeTitle=0x7f070012;
        public static final int txtMicModeTitleBg=0x7f070009;
        public static final int txtReceiving=0x7f07000f;
        public static final int txtReceivingBg=0x7f070006;
        public static final int txtTitle=0x7f070001;
        public static final int txtTransmitting=0x7f07000e;
        public static final int txtTransmittingBg=0x7f070005;
    }
    public static final class layout {
        public static final int activity_wi_fi_talkie=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
