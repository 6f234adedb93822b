package lt.lanvedex.hinnoya;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int ambilwarna_hsvHeight=0x7f050000;
        public static final int ambilwarna_hsvWidth=0x7f050001;
        public static final int ambilwarna_hueWidth=0x7f050002;
        public static final int ambilwarna_spacer=0x7f050003;
    }
    public static final class drawable {
        public static final int ambilwarna_arrow_down=0x7f020000;
        public static final int ambilwarna_arrow_right=0x7f020001;
        public static final int ambilwarna_cursor=0x7f020002;
        public static final int ambilwarna_hue=0x7f020003;
        public static final int ambilwarna_target=0x7f020004;
        public static final int face=0x7f020005;
        public static final int hrs=0x7f020006;
        public static final int logo=0x7f020007;
        public static final int min=0x7f020008;
        public static final int sec=0x7f020009;
    }
    public static final class id {
        public static final int ambilwarna_cursor=0x7f090004;
        public static final int ambilwarna_dialogView=0x7f090000;
        public static final int ambilwarna_pref_widget_kotak=0x7f090009;
        public static final int ambilwarna_state=0x7f090006;
        public static final int ambilwarna_target=0x7f090005;
        public static final int ambilwarna_viewContainer=0x7f090001;
        public static final int ambilwarna_viewHue=0x7f090003;
        public static final int ambilwarna_viewSatBri=0x7f090002;
        public static final int ambilwarna_warnaBaru=0x7f090008;
        public static final int ambilwarna_warnaLama=0x7f090007;
    }
    public static final class layout {
        public static final int ambilwarna_dialog=0x7f030000;
        public static final int ambilwarna_pref_widget=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int bg_color=0x7f07000f;
        public static final int custom_bckgrd_summary=0x7f07000b;
        public static final int custom_bckgrd_summary_cb_off=0x7f07000e;
        public static final int custom_bckgrd_summary_cb_on=0x7f07000d;
        public static final int custom_bckgrd_title=0x7f07000a;
        public static final int custom_bckgrd_title_cb=0x7f07000c;
        public static final int hinnoya_settings=0x7f070001;
        public static final int nor_summary=0x7f070003;
        public static final int nor_title=0x7f070002;
        public static final int pos_summary=0x7f070005;
        public static final int pos_title=0x7f070004;
        public static final int sec_hand_mot_summary=0x7f070006;
        public static final int sec_hand_mot_title=0x7f070007;
        public static final int sec_hand_mot_title_off=0x7f070009;
        public static final int sec_hand_mot_title_on=0x7f070008;
    }
    public static final class style {
        public static final int WatchWlprSettings=0x7f080000;
    }
    public static final class array {
        public static final int hinnoya_number_of_display=0x7f060000;
        public static final int hinnoya_number_of_display_text=0x7f060001;
        public static final int hinnoya_pos=0x7f060002;
        public static final int hinnoya_pos_text=0x7f060003;
    }
    public static final class xml {
        public static final int hinnoya=0x7f040000;
        public static final int hinnoya_settings=0x7f040001;
    }
}
