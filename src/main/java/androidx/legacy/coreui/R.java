package androidx.legacy.coreui;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = {2130837511, 2130837518};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130837512, 2130837513, 2130837514, 2130837515, 2130837516, 2130837517};

        private styleable() {
        }
    }

    public static final class style {
        public static final int Widget_Support_CoordinatorLayout = 2131427337;

        private style() {
        }
    }

    public static final class id {
        public static final int bottom = 2131099660;
        public static final int end = 2131099676;
        public static final int left = 2131099691;
        public static final int none = 2131099697;
        public static final int right = 2131099701;
        public static final int start = 2131099702;
        public static final int top = 2131099705;

        private id() {
        }
    }

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130837507;
        public static final int keylines = 2130837511;
        public static final int layout_anchor = 2130837512;
        public static final int layout_anchorGravity = 2130837513;
        public static final int layout_behavior = 2130837514;
        public static final int layout_dodgeInsetEdges = 2130837515;
        public static final int layout_insetEdge = 2130837516;
        public static final int layout_keyline = 2130837517;
        public static final int statusBarBackground = 2130837518;

        private attr() {
        }
    }
}
