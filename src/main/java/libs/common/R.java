package libs.common;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755052;
        public static final int network_error = 2131755177;
    }

    public static final class style {
        private style() {
        }

        public static final int AppBaseTheme = 2131820557;
        public static final int AppTheme = 2131820559;
    }

}
