package com.selbetor.ecg.common;

/**
 * 公共库R文件
 */
public final class R {

	public static final class id{
		public static final int common_loading=0x7f0c01f0;
		public static final int loading_progress=0x7f0c01f1;//加载进度
		public static final int ui_progress_msg=0x7f0c0310;//加载提示语
		public static final int textView1=0x7f0c0163;

		public static final int ecg_read_bgl=0x7f0c01bb;
		public static final int ect_read_l1=0x7f0c01bc;
		public static final int ecg_6_symptoms=0x7f0c01bd;
		public static final int ecg_6_tv1=0x7f0c01be;
		public static final int ecg_6_wgr=0x7f0c01bf;
		public static final int ecg_6_wg5=0x7f0c01c0;
		public static final int ecg_6_wg10=0x7f0c01c1;
		public static final int ecg_6_wg20=0x7f0c01c2;
		public static final int ecg_6_read_wg=0x7f0c01c3;
		public static final int ecg_read_l2=0x7f0c01c4;
		public static final int ecg_read_qian=0x7f0c01c5;
		public static final int ecg_read_hou=0x7f0c01c6;
		public static final int horizontalScrollView1=0x7f0c01c7;
		public static final int ect_read_l4=0x7f0c01c8;
		public static final int listview_chart=0x7f0c01c9;

		public static final int read_line0=0x7f0c01ca;
		public static final int read_line1=0x7f0c01cb;
		public static final int read_line2=0x7f0c01cc;
		public static final int read_line3=0x7f0c01cd;
		public static final int read_line4=0x7f0c01ce;
		public static final int read_line5=0x7f0c01cf;

		public static final int ecg_read_name1=0x7f0c01d0;
		public static final int ecg_read_name2=0x7f0c01d1;
		public static final int ecg_read_name3=0x7f0c01d2;
		public static final int ecg_read_name4=0x7f0c01d3;
		public static final int ecg_read_name5=0x7f0c01d4;
		public static final int ecg_read_name6=0x7f0c01d5;

		public static final int play_line0=0x7f0c01d6;
		public static final int play_line1=0x7f0c01d7;
		public static final int play_line2=0x7f0c01d8;
		public static final int play_line3=0x7f0c01d9;
		public static final int play_line4=0x7f0c01da;
		public static final int play_line5=0x7f0c01db;
		public static final int play_line6=0x7f0c01dc;
		public static final int play_line7=0x7f0c01dd;
		public static final int play_line8=0x7f0c01de;
		public static final int play_line9=0x7f0c01df;
		public static final int play_line10=0x7f0c01e0;
		public static final int play_line11=0x7f0c01e1;

		public static final int ecg_tv1=0x7f0c01e2;
		public static final int ecg_wgr=0x7f0c01e3;
		public static final int ecg_wg5=0x7f0c01e4;
		public static final int ecg_wg10=0x7f0c01e5;
		public static final int ecg_wg20=0x7f0c01e6;
		public static final int ecg_read_l1=0x7f0c01e7;
		public static final int ecg_read_wg=0x7f0c01e8;
		public static final int ecg_read_fhpflp=0x7f0c01e9;
		public static final int ecg_read_fhp=0x7f0c01ea;
		public static final int ecg_read_flp=0x7f0c01eb;
		public static final int ecg_read_i3=0x7f0c01ec;
		public static final int ecg_read_a3=0x7f0c01ed;
		public static final int ecg_read_v1=0x7f0c01ee;
		public static final int ecg_read_v4=0x7f0c01ef;

		public static final int xyplot1=0x7f0c020c;
		public static final int xyplot2=0x7f0c020d;
		public static final int xyplot3=0x7f0c020e;
	}
	public static final class layout{
		public static final int ui_download_dialog=0x7f0300a1;//下载对话框
		public static final int layout_ecg_6_read=0x7f030060;
		public static final int layout_ecg_play=0x7f030061;
		public static final int layout_ecg_read=0x7f030062;
		public static final int layout_ecg_read_plot=0x7f030063;
		public static final int page_ecg_plot=0x7f030071;
	}
	public static final class string{
		public static final int app_name=0x7f060000;
	}
	public static final class style{
		public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
        public static final int Widget = 0x7f070002;
        public static final int Widget_ProgressBar = 0x7f070003;
        public static final int Widget_ProgressBar_ListViewHeader = 0x7f070004;
	}//样式
	public static final class color{
		public static final int black_deep=0x7f080000;
		public static final int white_color=0x7f080001;
		public static final int btn_gray_pressed=0x7f080002;
		public static final int btn_menu_normal=0x7f080003;
		public static final int paint_deep=0x7f080004;
		public static final int paint_white=0x7f080005;
		public static final int color_f2f2f2=0x7f080006;
		public static final int color_ff4631 =0x7f080007;
		public static final int color_999999=0x7f080008;
		
		public static final int color_EF692C=0x7f080009;
		public static final int color_FDE114=0x7f08000a;
		public static final int color_18A5DD=0x7f08000b;
		public static final int color_6AC4B5=0x7f08000c;
		
		public static final int color_333333 = 0x7f08000d;
		public static final int color_636976 = 0x7f080010;
		public static final int color_7e8799 = 0x7f08000f;
		public static final int color_f6f6f6 = 0x7f08000e;
		
	}//颜色
	public static final class drawable{
		public static final int ic_launcher =0x7f02016d;
		public static final int check_bg =0x7f02010f;
		public static final int check_pressed =0x7f020110;
		public static final int check_simple =0x7f020111;
	
		public static final int wheel_bg=0x7f020232;
		public static final int wheel_item_bg=0x7f020233;
		public static final int wheel_val=0x7f020234;
		
		public static final int loading_arrows=0x7f020184;
		public static final int loading_circle=0x7f020185;
		public static final int loading_flower=0x7f020186;
		
		public static final int progress_bar_list_view_header = 0x7f0201c2;
		public static final int progress_bar_logo = 0x7f0201c3;

	}//图片
	public static final class dimen{
		public static final int title_font_size=0x7f090000;
	}
}
