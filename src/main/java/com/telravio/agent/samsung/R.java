package com.telravio.agent.samsung;

public final class R {
	public static final class xml {
		public static final int device_admin = 2130968576;
	}
	public static final class style {
		public static final int AppTheme = 2131099648;
	}
	public static final class string {
		public static final int app_name = 2131034112;
		public static final int menu_settings = 2131034113;
		public static final int samsung_permission_generic_label = 2131034116;
		public static final int title_activity_main = 2131034114;
		public static final int unmanagement_warning = 2131034115;
	}
	public static final class menu {
		public static final int activity_main = 2131165184;
	}
	public static final class layout {
		public static final int activity_main = 2130903040;
	}
	public static final class id {
		public static final int menu_settings = 2131230720;
	}
	public static final class drawable {
		public static final int ic_action_search = 2130837504;
		public static final int ic_launcher = 2130837505;
	}
}
