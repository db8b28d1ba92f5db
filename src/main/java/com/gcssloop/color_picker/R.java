package com.gcssloop.color_picker;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int cp_border_color = 0x7f040122;
        public static final int cp_border_width = 0x7f040123;
        public static final int cp_loading_text = 0x7f040124;
        public static final int cp_loading_text_color = 0x7f040125;
        public static final int cp_loading_text_size = 0x7f040126;
        public static final int cp_shadow_radius = 0x7f040127;
        public static final int cp_thumb_radius = 0x7f040128;
        public static final int cp_thumb_touch_duration = 0x7f040129;
        public static final int cp_thumb_touch_gain = 0x7f04012a;
        public static final int cp_thumb_width = 0x7f04012b;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] ColorPicker = {
                0x7f040122, 0x7f040123, 0x7f040124, 0x7f040125, 0x7f040126,
                0x7f040127, 0x7f040128, 0x7f040129, 0x7f04012a, 0x7f04012b
        };
        public static final int ColorPicker_cp_border_color = 0x00000000;
        public static final int ColorPicker_cp_border_width = 0x00000001;
        public static final int ColorPicker_cp_loading_text = 0x00000002;
        public static final int ColorPicker_cp_loading_text_color = 0x00000003;
        public static final int ColorPicker_cp_loading_text_size = 0x00000004;
        public static final int ColorPicker_cp_shadow_radius = 0x00000005;
        public static final int ColorPicker_cp_thumb_radius = 0x00000006;
        public static final int ColorPicker_cp_thumb_touch_duration = 0x00000007;
        public static final int ColorPicker_cp_thumb_touch_gain = 0x00000008;
        public static final int ColorPicker_cp_thumb_width = 0x00000009;
    }

    public static final class string {
        private string() {
        }

        public static final int loading = 0x7f1000d2;
    }

}
