package com.obvoTo.androidapp.eventBus;

public class Events {

    /** A list changed its arrangement; the activity keeps the choice. */
    public static class SetArrangeByFromFragment {
        private final int arrangeByValue;

        public SetArrangeByFromFragment(int arrangeByValue) {
            this.arrangeByValue = arrangeByValue;
        }

        public int getArrangeByValue() {
            return arrangeByValue;
        }
    }

    /** The activity's toolbar chose an arrangement for the shown list. */
    public static class SetArrangeByFromActivity {
        private final int arrangeByValue;

        public SetArrangeByFromActivity(int arrangeByValue) {
            this.arrangeByValue = arrangeByValue;
        }

        public int getArrangeByValue() {
            return arrangeByValue;
        }
    }
}
