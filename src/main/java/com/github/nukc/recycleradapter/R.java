package com.github.nukc.recycleradapter;

public final class R {

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131689483;
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296404;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131296405;
        public static final int item_touch_helper_swipe_escape_velocity = 2131296406;
    }

    public static final class string {
        public static final int app_name = 2131230777;
    }

    public static final class styleable {
        public static final int[] RecyclerView = {
            16842948, 16842993, 2130772342, 2130772343,
            2130772344, 2130772345, 2130772346, 2130772347,
            2130772348, 2130772349, 2130772350
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_stackFromEnd = 5;
    }

    public static final class attr {
        public static final int layoutManager = 2130772342;
        public static final int spanCount = 2130772343;
        public static final int reverseLayout = 2130772344;
        public static final int stackFromEnd = 2130772345;
    }

}
