package jp.co.daldaro.android.unbads;

public final class R {
	private R() {
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int img_unbads_btn_back = 2131165439;
		public static final int img_unbads_btn_back_1 = 2131165440;
		public static final int img_unbads_btn_back_2 = 2131165441;
		public static final int img_unbads_btn_more = 2131165442;
		public static final int img_unbads_btn_more_1 = 2131165443;
		public static final int img_unbads_btn_more_2 = 2131165444;
		public static final int img_unbads_btn_next = 2131165445;
		public static final int img_unbads_btn_next_1 = 2131165446;
		public static final int img_unbads_btn_next_2 = 2131165447;
		public static final int img_unbads_bg_land = 2131165437;
		public static final int img_unbads_bg_port = 2131165438;
		public static final int img_unbads_head = 2131165448;
		public static final int img_unbads_iconbg = 2131165449;
		public static final int img_unbads_iconcover = 2131165450;
		public static final int img_unbads_newicon = 2131165451;
	}

	public static final class layout {
		private layout() {
		}

		public static final int unbads_activity_multi = 2131493066;
		public static final int unbads_activity_single = 2131493067;
	}

	public static final class id {
		private id() {
		}

		public static final int view01 = 2131297034;
		public static final int view02 = 2131297035;
		public static final int view03 = 2131297036;
		public static final int view04 = 2131297037;
		public static final int view05 = 2131297038;
		public static final int view06 = 2131297039;
		public static final int view07 = 2131297040;
		public static final int view08 = 2131297041;
		public static final int view09 = 2131297042;
		public static final int btnShowAll = 2131296372;
		public static final int btn01 = 2131296369;
		public static final int btnClose = 2131296370;
		public static final int btnNext = 2131296371;
		public static final int headView = 2131296518;
	}

	public static final class color {
		private color() {
		}

		public static final int unbads_black50 = 2131034304;
		public static final int unbads_cyan50 = 2131034305;
		public static final int unbads_magenta50 = 2131034306;
		public static final int unbads_white50 = 2131034307;
		public static final int unbads_yellow50 = 2131034308;
	}
}
