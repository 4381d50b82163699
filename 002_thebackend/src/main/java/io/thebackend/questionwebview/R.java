package io.thebackend.questionwebview;

public final class R {
    public static final class drawable {
        public static int x_button;

        private drawable() {
        }

        static {
            x_button = 2131231391;
        }
    }

    private R() {
    }
}
