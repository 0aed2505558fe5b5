package net.cybelio.sdk;

public final class R {
	private R() {

	}

	public static final class string {
		private string() {

		}

		static public final int consumer_key;
		static public final int consumer_secret;

		public static final int title_activity_cybelio_login = 2131755227;
		public static final int title_login_1 = 2131755230;
		public static final int title_login_2 = 2131755231;
        public static final int action_settings = 2131755044;
        public static final int app_name = 2131755052;

        public static final int hello_world = 2131755110;

		static {
			consumer_key = 2131755086;
			consumer_secret = 2131755087;
		}

	}
}
