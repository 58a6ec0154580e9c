package me.leolin.badger.helper;

public final class R{

    public static final class string{
        public static final int app_name=2131230777;
    }
    public static final class id{
        public static final int dataBinding=2131689480;
        public static final int onAttachStateChangeListener=2131689486;
        public static final int onDateChanged=2131689487;
        public static final int textWatcher=2131689499;
    }
}
