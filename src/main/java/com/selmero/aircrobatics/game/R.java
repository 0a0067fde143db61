package com.selmero.aircrobatics.game;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int aircrafttexblue=0x7f020000;
        public static final int aircrafttexred=0x7f020001;
        public static final int background=0x7f020002;
        public static final int bottomline=0x7f020003;
        public static final int countdowntex=0x7f020004;
        public static final int displaytex=0x7f020005;
        public static final int groundtex1=0x7f020006;
        public static final int groundtex2=0x7f020007;
        public static final int headline=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int impostor1=0x7f02000a;
        public static final int impostor2=0x7f02000b;
        public static final int medal=0x7f02000c;
        public static final int menubutton_continue=0x7f02000d;
        public static final int menubutton_exit=0x7f02000e;
        public static final int misc=0x7f02000f;
        public static final int questiontex=0x7f020010;
        public static final int splash=0x7f020011;
        public static final int wall_128x128=0x7f020012;
        public static final int wall_16x16=0x7f020013;
        public static final int wall_256x256=0x7f020014;
        public static final int wall_32x32=0x7f020015;
        public static final int wall_64x64=0x7f020016;
    }
    public static final class raw {
        public static final int aircraft=0x7f030000;
        public static final int balloon=0x7f030001;
        public static final int music_01=0x7f030002;
        public static final int music_02=0x7f030003;
        public static final int obstacle0=0x7f030004;
        public static final int obstacle1=0x7f030005;
        public static final int obstacle2=0x7f030006;
        public static final int obstacle3=0x7f030007;
        public static final int obstacle4=0x7f030008;
        public static final int obstacle5=0x7f030009;
        public static final int obstacle6=0x7f03000a;
        public static final int obstacle7=0x7f03000b;
        public static final int obstacle8=0x7f03000c;
        public static final int obstacle9=0x7f03000d;
        public static final int sound_boing=0x7f03000e;
        public static final int sound_button=0x7f03000f;
        public static final int sound_countdown=0x7f030010;
        public static final int walll=0x7f030011;
        public static final int wallr=0x7f030012;
    }
    public static final class string {
        public static final int APP_LICENSE=0x7f040002;
        public static final int APP_NAME=0x7f040000;
        public static final int APP_VERSION=0x7f040001;
        public static final int MENU_OPTION_CONTINUE=0x7f040003;
        public static final int MENU_OPTION_EXIT=0x7f040004;
        public static final int MENU_OPTION_QUIT=0x7f040005;
        public static final int TEXT_ALL_COMPLETED=0x7f040007;
        public static final int TEXT_COMPLETED=0x7f04000a;
        public static final int TEXT_CONTINUE=0x7f040008;
        public static final int TEXT_GAMEOVER=0x7f040006;
        public static final int TEXT_LEVEL=0x7f040009;
    }
}
