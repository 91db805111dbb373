package it.app3.android.log;

public final class R {

	/**
	 * Private constructor to prevent instantiation
	 */
	@SuppressWarnings("unused")
	private R() {
	}

	public static final class string {
		/**
		 * Private constructor to prevent instantiation
		 */
		@SuppressWarnings("unused")
		private string() {
		}

		public static final int app_name = 2131755061;
	}
}
