package com.elvodex.livewallpaper.beach;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int boat_1=0x7f020001;
        public static final int boat_2=0x7f020002;
        public static final int boat_3=0x7f020003;
        public static final int cloud_1=0x7f020004;
        public static final int cloud_2=0x7f020005;
        public static final int cloud_3=0x7f020006;
        public static final int cloud_4=0x7f020007;
        public static final int cloud_5=0x7f020008;
        public static final int dolphin_1=0x7f020009;
        public static final int dolphin_2=0x7f02000a;
        public static final int dolphin_3=0x7f02000b;
        public static final int dolphin_4=0x7f02000c;
        public static final int dolphin_5=0x7f02000d;
        public static final int dolphin_6=0x7f02000e;
        public static final int dolphin_7=0x7f02000f;
        public static final int dolphin_8=0x7f020010;
        public static final int icon=0x7f020011;
        public static final int icon_lw_picker=0x7f020012;
        public static final int palm=0x7f020013;
        public static final int seagull=0x7f020014;
        public static final int seagull_flap_1=0x7f020015;
        public static final int seagull_flap_2=0x7f020016;
        public static final int seagull_flap_3=0x7f020017;
        public static final int water_0=0x7f020018;
        public static final int water_1=0x7f020019;
        public static final int water_2=0x7f02001a;
        public static final int water_3=0x7f02001b;
        public static final int water_4=0x7f02001c;
        public static final int water_5=0x7f02001d;
        public static final int water_6=0x7f02001e;
        public static final int water_7=0x7f02001f;
    }
    public static final class id {
        public static final int button_close=0x7f070002;
        public static final int button_full_version=0x7f070000;
        public static final int button_more_wallpapers=0x7f070001;
    }
    public static final class layout {
        public static final int settings_activity_layout=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int get_more_live_wallpapers_string=0x7f060004;
        public static final int get_more_live_wallpapers_url=0x7f060007;
        public static final int service_description=0x7f060002;
        public static final int service_name=0x7f060001;
        public static final int settings_title=0x7f060003;
        public static final int sku_market_prefix=0x7f060006;
        public static final int sku_name=0x7f060005;
        public static final int upsell_message=0x7f060008;
    }
    public static final class array {
        public static final int boat_type_names=0x7f050009;
        public static final int boat_type_values=0x7f05000a;
        public static final int cloud_speed_names=0x7f050000;
        public static final int cloud_speed_values=0x7f050001;
        public static final int color_entries=0x7f05000b;
        public static final int color_values=0x7f05000c;
        public static final int count_names=0x7f050005;
        public static final int count_values=0x7f050006;
        public static final int dolphin_pack_count_values=0x7f050007;
        public static final int seagull_pack_count_values=0x7f050008;
        public static final int texture_atlas=0x7f05000d;
        public static final int wave_speed_names=0x7f050002;
        public static final int wave_speed_v1_2_values=0x7f050004;
        public static final int wave_speed_values=0x7f050003;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
        public static final int wallpaper=0x7f040001;
    }
}
