package com.gcssloop.arcseekbar;

public final class R {
    private R() {}
    public static final class array {
        public static final int arc_colors_default = 2130903041;
        private array() {}
    }
    public static final class attr {
        public static final int arc_border_color = 2130968625;
        public static final int arc_border_width = 2130968626;
        public static final int arc_colors = 2130968627;
        public static final int arc_max = 2130968628;
        public static final int arc_min = 2130968629;
        public static final int arc_open_angle = 2130968630;
        public static final int arc_progress = 2130968631;
        public static final int arc_rotate_angle = 2130968632;
        public static final int arc_shadow_radius = 2130968633;
        public static final int arc_thumb_color = 2130968634;
        public static final int arc_thumb_mode = 2130968635;
        public static final int arc_thumb_radius = 2130968636;
        public static final int arc_thumb_shadow_color = 2130968637;
        public static final int arc_thumb_shadow_radius = 2130968638;
        public static final int arc_thumb_width = 2130968639;
        public static final int arc_width = 2130968640;
        private attr() {}
    }
    public static final class id {
        public static final int FILL = 2131296263;
        public static final int FILL_STROKE = 2131296264;
        public static final int STROKE = 2131296280;
        private id() {}
    }
    public static final class styleable {
        public static final int[] ArcSeekBar = new int[] {2130968625, 2130968626, 2130968627, 2130968628, 2130968629,
                2130968630, 2130968631, 2130968632, 2130968633, 2130968634, 2130968635, 2130968636, 2130968637,
                2130968638, 2130968639, 2130968640};
        public static final int ArcSeekBar_arc_border_color = 0;
        public static final int ArcSeekBar_arc_border_width = 1;
        public static final int ArcSeekBar_arc_colors = 2;
        public static final int ArcSeekBar_arc_max = 3;
        public static final int ArcSeekBar_arc_min = 4;
        public static final int ArcSeekBar_arc_open_angle = 5;
        public static final int ArcSeekBar_arc_progress = 6;
        public static final int ArcSeekBar_arc_rotate_angle = 7;
        public static final int ArcSeekBar_arc_shadow_radius = 8;
        public static final int ArcSeekBar_arc_thumb_color = 9;
        public static final int ArcSeekBar_arc_thumb_mode = 10;
        public static final int ArcSeekBar_arc_thumb_radius = 11;
        public static final int ArcSeekBar_arc_thumb_shadow_color = 12;
        public static final int ArcSeekBar_arc_thumb_shadow_radius = 13;
        public static final int ArcSeekBar_arc_thumb_width = 14;
        public static final int ArcSeekBar_arc_width = 15;
        private styleable() {}
    }
}
