package com.syrafen.android;

public final class R {
    public static final class anim {
        public static final int slide_out_down = 2130968576;
        public static final int slide_up_dialog = 2130968577;
    }

    public static final class array {
        public static final int language = 2131034112;
        public static final int location = 2131034113;
    }

    public static final class attr {
        public static final int circle_color = 2130771980;
        public static final int circle_fill = 2130771988;
        public static final int circle_progress_color = 2130771981;
        public static final int circle_stroke_width = 2130771976;
        public static final int circle_x_radius = 2130771974;
        public static final int circle_y_radius = 2130771975;
        public static final int end_angle = 2130771987;
        public static final int lock_enabled = 2130771973;
        public static final int maintain_equal_circle = 2130771971;
        public static final int max = 2130771969;
        public static final int move_outside_circle = 2130771970;
        public static final int pointer_alpha_ontouch = 2130771985;
        public static final int pointer_color = 2130771982;
        public static final int pointer_halo_border_width = 2130771979;
        public static final int pointer_halo_color = 2130771983;
        public static final int pointer_halo_color_ontouch = 2130771984;
        public static final int pointer_halo_width = 2130771978;
        public static final int pointer_radius = 2130771977;
        public static final int progress = 2130771968;
        public static final int start_angle = 2130771986;
        public static final int use_custom_radii = 2130771972;
    }

    public static final class color {
        public static final int filter_selected = 2131099648;
        public static final int gray = 2131099649;
        public static final int light_blue = 2131099650;
    }

    public static final class drawable {
        public static final int angry = 2130837504;
        public static final int angry_selected = 2130837505;
        public static final int arrow_r = 2130837506;
        public static final int backgrounds = 2130837507;
        public static final int bar_background = 2130837508;
        public static final int beggining_point = 2130837509;
        public static final int buffered_part = 2130837510;
        public static final int current_position = 2130837511;
        public static final int ellipse_shade = 2130837512;
        public static final int end_point = 2130837513;
        public static final int facebook = 2130837514;
        public static final int family = 2130837515;
        public static final int female = 2130837516;
        public static final int female_selected = 2130837517;
        public static final int filters = 2130837518;
        public static final int happy = 2130837519;
        public static final int happy_selected = 2130837520;
        public static final int ic_toggle = 2130837521;
        public static final int ic_toggle_bg = 2130837522;
        public static final int icon = 2130837523;
        public static final int link = 2130837524;
        public static final int location_map = 2130837525;
        public static final int mail = 2130837526;
        public static final int male = 2130837527;
        public static final int male_selected = 2130837528;
        public static final int mid_curves1 = 2130837529;
        public static final int mid_curves2 = 2130837530;
        public static final int next = 2130837531;
        public static final int not_recording = 2130837532;
        public static final int pin = 2130837533;
        public static final int play = 2130837534;
        public static final int playlist = 2130837535;
        public static final int popmenu_bg = 2130837536;
        public static final int prev = 2130837537;
        public static final int record_new = 2130837538;
        public static final int recording = 2130837539;
        public static final int rectangle = 2130837540;
        public static final int rounded_bg = 2130837541;
        public static final int sad = 2130837542;
        public static final int sad_selected = 2130837543;
        public static final int scrubber_primary_holo = 2130837544;
        public static final int scrubber_track_holo_dark = 2130837545;
        public static final int scrubber_track_holo_light = 2130837546;
        public static final int seekbar_progress = 2130837547;
        public static final int separator = 2130837548;
        public static final int share = 2130837549;
        public static final int stop = 2130837550;
        public static final int time_lapse = 2130837551;
        public static final int toggle_switch_off = 2130837552;
        public static final int toggle_switch_on = 2130837553;
        public static final int topic = 2130837554;
        public static final int trash = 2130837555;
        public static final int turntable_needle = 2130837556;
        public static final int twitter = 2130837557;
        public static final int upload = 2130837558;
        public static final int vinyl = 2130837559;
        public static final int world = 2130837560;
    }

    public static final class id {
        public static final int angry = 2131296266;
        public static final int bottom = 2131296284;
        public static final int child = 2131296260;
        public static final int family = 2131296273;
        public static final int female = 2131296259;
        public static final int frame = 2131296277;
        public static final int happy = 2131296264;
        public static final int header = 2131296274;
        public static final int language = 2131296270;
        public static final int languageArea = 2131296269;
        public static final int last = 2131296286;
        public static final int link = 2131296257;
        public static final int location = 2131296268;
        public static final int locationArea = 2131296267;
        public static final int male = 2131296258;
        public static final int play = 2131296281;
        public static final int progress = 2131296279;
        public static final int record = 2131296282;
        public static final int remain = 2131296288;
        public static final int remove = 2131296256;
        public static final int sad = 2131296265;
        public static final int seekBar = 2131296287;
        public static final int share = 2131296275;
        public static final int state = 2131296285;
        public static final int timer = 2131296280;
        public static final int topic = 2131296272;
        public static final int topicArea = 2131296271;
        public static final int upload = 2131296276;
        public static final int vinyl = 2131296283;
        public static final int waves = 2131296278;
        public static final int wise = 2131296263;
        public static final int young = 2131296262;
        public static final int youth = 2131296261;
    }

    public static final class layout {
        public static final int delete_option = 2130903040;
        public static final int filters = 2130903041;
        public static final int main = 2130903042;
        public static final int play = 2130903043;
        public static final int share = 2130903044;
        public static final int spinner_item = 2130903045;
    }

    public static final class string {
        public static final int app_name = 2131165184;
        public static final int child = 2131165185;
        public static final int crash_toast_text = 2131165186;
        public static final int wise = 2131165187;
        public static final int young = 2131165188;
        public static final int youth = 2131165189;
    }

    public static final class style {
        public static final int DialogAnimation = 2131230720;
        public static final int DialogSlideAnim = 2131230721;
    }

    public static final class styleable {
        public static final int[] CircularSeekBar = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988};
        public static final int CircularSeekBar_circle_color = 12;
        public static final int CircularSeekBar_circle_fill = 20;
        public static final int CircularSeekBar_circle_progress_color = 13;
        public static final int CircularSeekBar_circle_stroke_width = 8;
        public static final int CircularSeekBar_circle_x_radius = 6;
        public static final int CircularSeekBar_circle_y_radius = 7;
        public static final int CircularSeekBar_end_angle = 19;
        public static final int CircularSeekBar_lock_enabled = 5;
        public static final int CircularSeekBar_maintain_equal_circle = 3;
        public static final int CircularSeekBar_max = 1;
        public static final int CircularSeekBar_move_outside_circle = 2;
        public static final int CircularSeekBar_pointer_alpha_ontouch = 17;
        public static final int CircularSeekBar_pointer_color = 14;
        public static final int CircularSeekBar_pointer_halo_border_width = 11;
        public static final int CircularSeekBar_pointer_halo_color = 15;
        public static final int CircularSeekBar_pointer_halo_color_ontouch = 16;
        public static final int CircularSeekBar_pointer_halo_width = 10;
        public static final int CircularSeekBar_pointer_radius = 9;
        public static final int CircularSeekBar_progress = 0;
        public static final int CircularSeekBar_start_angle = 18;
        public static final int CircularSeekBar_use_custom_radii = 4;
    }
}
