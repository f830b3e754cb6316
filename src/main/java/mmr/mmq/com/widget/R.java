package mmr.mmq.com.widget;

/**
 * Wrapper class for the resources.
 */
public final class R {

    /**
     * Class containing styleable constants.
     */
    public static final class styleable {

	/**
	 * Attributes that can be used with a CircleImageView. <p> Includes the
	 * following attributes: <table><colgroup align="left" /><colgroup /><thead>
	 * <tr><th>Attribute</th><th>Description</th></tr> </thead><tbody> <tr><td><code>{@link #CircleImageView_border_color mmr.mmq.com.widget:border_color}</code></td><td></td></tr>
	 * <tr><td><code>{@link #CircleImageView_border_width mmr.mmq.com.widget:border_width}</code></td><td></td></tr>
	 * <tr><td><code>{@link #CircleImageView_border_width2 mmr.mmq.com.widget:border_width2}</code></td><td></td></tr>
	 * </tbody></table>
	 * </p>
	 *
	 * @see #CircleImageView_border_color
	 * @see #CircleImageView_border_width
	 * @see #CircleImageView_border_width2
	 */
	public static final int[] CircleImageView = { 0x7f0100c7, 0x7f0100c8, 0x7f0100c9 };
	/**
	 *
	 * <p>This symbol is the offset where the
	 * {@link mmr.mmq.com.widget.R.attr#border_color}
	 * attribute's value can be found in the {@link #CircleImageView}
	 * array.
	 *
	 * @attr name mmr.mmq.com.widget:border_color
	 */
	public static final int CircleImageView_border_color = 2;
	/**
	 *
	 * <p>This symbol is the offset where the
	 * {@link mmr.mmq.com.widget.R.attr#border_width}
	 * attribute's value can be found in the {@link #CircleImageView}
	 * array.
	 *
	 * @attr name mmr.mmq.com.widget:border_width
	 */
	public static final int CircleImageView_border_width = 0;
	/**
	 *
	 * <p>This symbol is the offset where the
	 * {@link mmr.mmq.com.widget.R.attr#border_width2}
	 * attribute's value can be found in the {@link #CircleImageView}
	 * array.
	 *
	 * @attr name mmr.mmq.com.widget:border_width2
	 */
	public static final int CircleImageView_border_width2 = 1;

    };

    /**
     * Class containing style resources.
     */
    public static final class style {

	public static final int Theme_AudioDialog = 0x7f0b0138;

    };

    /**
     * Class containing string resources.
     */
    public static final class string {

	public static final int app_name = 0x7f08003b;

    };

    /**
     * Class containing layout resources.
     */
    public static final class layout {

	public static final int dialog_recorder = 0x7f0300d8;

    };

    /**
     * Class containing resources id.
     */
    public static final class id {

	public static final int id_recorder_dialog_icon = 0x7f0f03d2;

	public static final int id_recorder_dialog_label = 0x7f0f03d4;

	public static final int id_recorder_dialog_voice = 0x7f0f03d3;

    };

    /**
     * Class containing drawable definitions.
     */
    public static final class drawable {

	public static final int cancel = 0x7f0200fd;

	public static final int compose_emotion_delete = 0x7f020105;

	public static final int d_aini = 0x7f020108;

	public static final int d_baibai = 0x7f020109;

	public static final int d_beishang = 0x7f02010a;

	public static final int d_bishi = 0x7f02010b;

	public static final int d_bizui = 0x7f02010c;

	public static final int d_chanzui = 0x7f02010d;

	public static final int d_chijing = 0x7f02010e;

	public static final int d_dahaqi = 0x7f02010f;

	public static final int d_dalian = 0x7f020110;

	public static final int d_ding = 0x7f020111;

	public static final int d_doge = 0x7f020112;

	public static final int d_ganmao = 0x7f020113;

	public static final int d_guzhang = 0x7f020114;

	public static final int d_haha = 0x7f020115;

	public static final int d_haixiu = 0x7f020116;

	public static final int d_han = 0x7f020117;

	public static final int d_hehe = 0x7f020118;

	public static final int d_heixian = 0x7f020119;

	public static final int d_heng = 0x7f02011a;

	public static final int d_huaxin = 0x7f02011b;

	public static final int d_jiyan = 0x7f02011c;

	public static final int d_keai = 0x7f02011d;

	public static final int d_kelian = 0x7f02011e;

	public static final int d_ku = 0x7f02011f;

	public static final int d_kun = 0x7f020120;

	public static final int d_landelini = 0x7f020121;

	public static final int d_lei = 0x7f020122;

	public static final int d_miao = 0x7f020123;

	public static final int d_nu = 0x7f020124;

	public static final int d_numa = 0x7f020125;

	public static final int d_qian = 0x7f020126;

	public static final int d_qinqin = 0x7f020127;

	public static final int d_shayan = 0x7f020128;

	public static final int d_shengbing = 0x7f020129;

	public static final int d_shiwang = 0x7f02012a;

	public static final int d_shuai = 0x7f02012b;

	public static final int d_shuijiao = 0x7f02012c;

	public static final int d_sikao = 0x7f02012d;

	public static final int d_taikaixin = 0x7f02012e;

	public static final int d_touxiao = 0x7f02012f;

	public static final int d_tu = 0x7f020130;

	public static final int d_tuzi = 0x7f020131;

	public static final int d_wabishi = 0x7f020132;

	public static final int d_weiqu = 0x7f020133;

	public static final int d_xiaoku = 0x7f020134;

	public static final int d_xiongmao = 0x7f020135;

	public static final int d_xixi = 0x7f020136;

	public static final int d_xu = 0x7f020137;

	public static final int d_yinxian = 0x7f020138;

	public static final int d_yiwen = 0x7f020139;

	public static final int d_youhengheng = 0x7f02013a;

	public static final int d_yun = 0x7f02013b;

	public static final int d_zhuakuang = 0x7f02013c;

	public static final int d_zhutou = 0x7f02013d;

	public static final int d_zuohengheng = 0x7f02013e;

	public static final int dialog_loading_bg = 0x7f020158;

	public static final int recorder = 0x7f020383;

	public static final int v1 = 0x7f02052d;

	public static final int v2 = 0x7f02052e;

	public static final int v3 = 0x7f02052f;

	public static final int v4 = 0x7f020530;

	public static final int v5 = 0x7f020531;

	public static final int v6 = 0x7f020532;

	public static final int v7 = 0x7f020533;

	public static final int voice_to_short = 0x7f020535;

    };

    /**
     * Class containing attributes.
     */
    public static final class attr {

	/**
	 * @attr name mmr.mmq.com.widget:border_color
	 */
	public static final int border_color = 0x7f0100c9;

	/**
	 * @attr name mmr.mmq.com.widget:border_width
	 */
	public static final int border_width = 0x7f0100c7;

	/**
	 * @attr name mmr.mmq.com.widget:border_width2
	 */
	public static final int border_width2 = 0x7f0100c8;

    };
}
