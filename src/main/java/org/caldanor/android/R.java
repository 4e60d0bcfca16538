package org.caldanor.android;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class drawable {
		public static final int download = 0x7f02009a;
		public static final int download_1 = 0x7f02009b;
		public static final int download_10 = 0x7f02009c;
		public static final int download_11 = 0x7f02009d;
		public static final int download_12 = 0x7f02009e;
		public static final int download_13 = 0x7f02009f;
		public static final int download_14 = 0x7f0200a0;
		public static final int download_15 = 0x7f0200a1;
		public static final int download_16 = 0x7f0200a2;
		public static final int download_17 = 0x7f0200a3;
		public static final int download_2 = 0x7f0200a4;
		public static final int download_3 = 0x7f0200a5;
		public static final int download_4 = 0x7f0200a6;
		public static final int download_5 = 0x7f0200a7;
		public static final int download_6 = 0x7f0200a8;
		public static final int download_7 = 0x7f0200a9;
		public static final int download_8 = 0x7f0200aa;
		public static final int download_9 = 0x7f0200ab;
		public static final int ic_launcher = 0x7f0200be;
	}
	public static final class id {
		public static final int download_notify_iv = 0x7f09013f;
		public static final int download_notify_progress_bar = 0x7f09013e;
		public static final int download_notify_tv = 0x7f090140;
	}
	public static final class layout {
		public static final int download_notify_content = 0x7f030046;
	}
	public static final class string {
		public static final int app_name = 0x7f070000;
	}
	public static final class style {
		/**
         * Base application theme.
         */
		public static final int AppBaseTheme = 0x7f080000;
		/**
         * Application theme.
         */
		public static final int AppTheme = 0x7f080001;
	}
}
