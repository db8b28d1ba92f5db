package com.gcssloop.bubble_seekbar;

public final class R {
    private R() {}
    public static final class array {
        public static final int bubble_colors_default = 2130903042;
        private array() {}
    }
    public static final class attr {
        public static final int bub_background_color = 2130968703;
        public static final int bub_border_color = 2130968704;
        public static final int bub_border_width = 2130968705;
        public static final int bub_border_width_ratio = 2130968706;
        public static final int bub_bubble_color = 2130968707;
        public static final int bub_colors = 2130968708;
        public static final int bub_content_show_radius = 2130968709;
        public static final int bub_format = 2130968710;
        public static final int bub_max = 2130968711;
        public static final int bub_min = 2130968712;
        public static final int bub_progress = 2130968713;
        public static final int bub_shadow_radius = 2130968714;
        public static final int bub_show_bubble = 2130968715;
        public static final int bub_text_color_normal = 2130968716;
        public static final int bub_text_color_pop = 2130968717;
        public static final int bub_thumb_color = 2130968718;
        public static final int bub_thumb_length_ratio = 2130968719;
        public static final int bub_thumb_width_ratio = 2130968720;
        private attr() {}
    }
    public static final class styleable {
        public static final int[] BubbleSeekBar = new int[] {2130968703, 2130968704, 2130968705, 2130968706,
                2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714,
                2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720};
        public static final int BubbleSeekBar_bub_background_color = 0;
        public static final int BubbleSeekBar_bub_border_color = 1;
        public static final int BubbleSeekBar_bub_border_width = 2;
        public static final int BubbleSeekBar_bub_border_width_ratio = 3;
        public static final int BubbleSeekBar_bub_bubble_color = 4;
        public static final int BubbleSeekBar_bub_colors = 5;
        public static final int BubbleSeekBar_bub_content_show_radius = 6;
        public static final int BubbleSeekBar_bub_format = 7;
        public static final int BubbleSeekBar_bub_max = 8;
        public static final int BubbleSeekBar_bub_min = 9;
        public static final int BubbleSeekBar_bub_progress = 10;
        public static final int BubbleSeekBar_bub_shadow_radius = 11;
        public static final int BubbleSeekBar_bub_show_bubble = 12;
        public static final int BubbleSeekBar_bub_text_color_normal = 13;
        public static final int BubbleSeekBar_bub_text_color_pop = 14;
        public static final int BubbleSeekBar_bub_thumb_color = 15;
        public static final int BubbleSeekBar_bub_thumb_length_ratio = 16;
        public static final int BubbleSeekBar_bub_thumb_width_ratio = 17;
        private styleable() {}
    }
}
