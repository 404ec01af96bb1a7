package com.common.design;

public final class R {
	public static final class attr {
        public static final int checkBoxHeight=0x7f0100ff;
	public static final int checkBoxWidth=0x7f0100fe;
	public static final int text=0x7f0100f4;
	public static final int textColor=0x7f0100f5;
        public static final int colorChecked=0x7f0100fb;
	public static final int colorTick=0x7f0100fa;
public static final int strokeWidth=0x7f0100f9;
        public static final int middlePadding=0x7f0100f7;
	public static final int colorUncheckedStroke=0x7f0100fd;
        public static final int colorUnchecked=0x7f0100fc;
	public static final int textSize=0x7f0100f6;
	public static final int duration=0x7f0100f8;
	public static final int shape=0x7f010100;
	}
	public static final class layout {
		public static final int checkbox=0x7f040020;
	public static final int material_dialog_layout=0x7f040035;
	public static final int material_dialog_list_item_layout=0x7f040036;
	public static final int material_dialog_listview_layout=0x7f040037;
	}
	public static final class id {
		public static final int circle=0x7f0f003d;
	public static final int text=0x7f0f0011;
	public static final int square=0x7f0f003e;
	public static final int ll_material_layout=0x7f0f00e1;
	public static final int ll_bottom_layout=0x7f0f00e5;
	public static final int ll_content_layout=0x7f0f00e3;
	public static final int tv_title=0x7f0f00e2;
	public static final int tv_message=0x7f0f00e4;
	public static final int btn_positive=0x7f0f00e8;
	public static final int btn_neutral=0x7f0f00e7;
	public static final int btn_negative=0x7f0f00e6;
	}
	public static final class drawable {
		public static final int bg_button_normal=0x7f02006f;
	public static final int bg_button_pressed=0x7f020070;
	public static final int button=0x7f020071;
	public static final int material_card=0x7f020083;
	}
	public static final class style {
        public static final int ActionButton=0x7f0b0096;
	/**   MaterialDialog Base Theme 
         */
        public static final int MaterialDialogStyle=0x7f0b00e9;
	public static final int MaterialDialogAnimation=0x7f0b00e8;
	}
	public static final class string {
        public static final int app_name=0x7f090020;
	public static final int cancel=0x7f090024;
	public static final int confirm=0x7f090026;
	}
	public static final class anim {
		/**  Show dlg content animation */
        public static final int material_dialog_in_anim=0x7f050012;
	/**  Dismiss dlg content Animation */
        public static final int material_dialog_out_anim=0x7f050013;
	}
	public static final class color {
		/**  Primary text */
        public static final int black_de=0x7f0e000f;
	/**  card shadow color */
        public static final int card_shadow=0x7f0e0019;
	/**  Base color */
        public static final int colorPrimary=0x7f0e001e;
	}
	public static final class styleable {
        public static final int[] CheckBox=new int[]{
        0x7f0100f4,0x7f0100f5,0x7f0100f6,0x7f0100f7,
        0x7f0100f8,0x7f0100f9,0x7f0100fa,0x7f0100fb,
        0x7f0100fc,0x7f0100fd,0x7f0100fe,0x7f0100ff,
        0x7f010100
        };
		public static final int CheckBox_checkBoxHeight=11;
		public static final int CheckBox_checkBoxWidth=10;
		public static final int CheckBox_colorChecked=7;
		public static final int CheckBox_colorTick=6;
		public static final int CheckBox_colorUnchecked=8;
		public static final int CheckBox_colorUncheckedStroke=9;
		public static final int CheckBox_duration=4;
		public static final int CheckBox_middlePadding=3;
		public static final int CheckBox_shape=12;
		public static final int CheckBox_strokeWidth=5;
		public static final int CheckBox_text=0;
		public static final int CheckBox_textColor=1;
		public static final int CheckBox_textSize=2;
	}
	public static final class dimen {
        public static final int action_button_height=0x7f0a0057;
	public static final int action_button_text_size=0x7f0a005a;
	public static final int action_button_min_width=0x7f0a0058;
	public static final int action_button_padding_horizontal=0x7f0a0059;
	public static final int content_title_paddingLeft=0x7f0a0065;
	}
}
