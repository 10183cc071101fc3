package com.norvomex.sdk.common;

/** Wrapper class that exposes the resource IDs of a library. */
public final class R {

  private R() {}

  /** Wrapper class that exposes the anim IDs of a library. */
  public static final class anim {
    public static final int push_bottom_in = 2130772040;
    public static final int push_bottom_out = 2130772041;
    public static final int push_bottom_silent = 2130772042;

    private anim() {}
  }

  /** Wrapper class that exposes the color IDs of a library. */
  public static final class color {
    public static final int colorAccent = 2131034170;
    public static final int colorPrimary = 2131034171;
    public static final int colorPrimaryDark = 2131034172;
    public static final int color_grey = 2131034173;
    public static final int color_text_black = 2131034174;

    private color() {}
  }

  /** Wrapper class that exposes the drawable IDs of a library. */
  public static final class drawable {
    public static final int background_button = 2131165345;
    public static final int background_circle = 2131165346;
    public static final int bannerword = 2131165347;
    public static final int bg_auth_dialog_bottom = 2131165348;
    public static final int bg_auth_dialog_top = 2131165349;
    public static final int bg_round_button = 2131165350;
    public static final int bg_round_button_cancel = 2131165351;
    public static final int bg_round_edittext = 2131165352;
    public static final int bt_skip_style = 2131165353;
    public static final int delicious_ad = 2131165362;
    public static final int gdt_ic_back = 2131165363;
    public static final int gdt_ic_browse = 2131165364;
    public static final int gdt_ic_download = 2131165365;
    public static final int gdt_ic_enter_fullscreen = 2131165366;
    public static final int gdt_ic_exit_fullscreen = 2131165367;
    public static final int gdt_ic_express_back_to_port = 2131165368;
    public static final int gdt_ic_express_close = 2131165369;
    public static final int gdt_ic_express_enter_fullscreen = 2131165370;
    public static final int gdt_ic_express_pause = 2131165371;
    public static final int gdt_ic_express_play = 2131165372;
    public static final int gdt_ic_express_volume_off = 2131165373;
    public static final int gdt_ic_express_volume_on = 2131165374;
    public static final int gdt_ic_pause = 2131165379;
    public static final int gdt_ic_play = 2131165380;
    public static final int gdt_ic_progress_thumb_normal = 2131165381;
    public static final int gdt_ic_replay = 2131165382;
    public static final int gdt_ic_seekbar_background = 2131165383;
    public static final int gdt_ic_seekbar_progress = 2131165384;
    public static final int gdt_ic_volume_off = 2131165386;
    public static final int gdt_ic_volume_on = 2131165387;
    public static final int gdt_splash_logo = 2131165388;
    public static final int gdt_union = 2131165389;
    public static final int gdticon = 2131165390;
    public static final int ic_launcher = 2131165391;
    public static final int ic_launcher_background = 2131165392;
    public static final int ic_launcher_foreground = 2131165393;
    public static final int icon_aliypay = 2131165394;
    public static final int icon_big_anonymous = 2131165395;
    public static final int icon_big_taptap = 2131165396;
    public static final int icon_big_wechat = 2131165397;
    public static final int icon_close = 2131165398;
    public static final int icon_pay_selected = 2131165399;
    public static final int icon_pay_unselect = 2131165400;
    public static final int icon_pcredit = 2131165401;
    public static final int icon_small_qq = 2131165402;
    public static final int icon_small_wechat = 2131165403;
    public static final int icon_small_weibo = 2131165404;
    public static final int icon_wallet = 2131165405;
    public static final int icon_wechat = 2131165406;
    public static final int ivy_auth_dialog_shape = 2131165407;
    public static final int logo_ivymobile = 2131165410;
    public static final int payactivity_close = 2131165423;
    public static final int payactivity_textview_style = 2131165424;
    public static final int selector_pay_choose_channel_text = 2131165425;
    public static final int shape_pay_card = 2131165426;
    public static final int shape_payment_btn = 2131165427;
    public static final int splash_holder = 2131165428;

    private drawable() {}
  }

  /** Wrapper class that exposes the id IDs of a library. */
  public static final class id {
    public static final int alipay = 2131230957;
    public static final int app_logo = 2131230960;
    public static final int bt_idcard_cancel = 2131230976;
    public static final int bt_idcard_confirm = 2131230977;
    public static final int bt_promotion_skip = 2131230978;
    public static final int btnCancel = 2131230979;
    public static final int btnGoPay = 2131230980;
    public static final int btnPay = 2131230981;
    public static final int company_logo = 2131230994;
    public static final int desc = 2131231004;
    public static final int divider = 2131231007;
    public static final int divider1 = 2131231008;
    public static final int et_idcard_id = 2131231012;
    public static final int et_idcard_name = 2131231013;
    public static final int image_login_anonymous = 2131231032;
    public static final int image_login_big_taptap = 2131231033;
    public static final int image_login_big_wechat = 2131231034;
    public static final int image_login_qq = 2131231035;
    public static final int image_login_small_wechat = 2131231036;
    public static final int image_login_weibo = 2131231037;
    public static final int iv_promotion_image = 2131231052;
    public static final int ivAliPay = 2131231045;
    public static final int ivClose = 2131231046;
    public static final int ivHuabeiPay = 2131231047;
    public static final int ivWechat = 2131231048;
    public static final int llAliPay = 2131231060;
    public static final int llHuabeiPay = 2131231061;
    public static final int llWechatPay = 2131231062;
    public static final int ll_domestic_pay_amount_content = 2131231063;
    public static final int loginBackgroundImg = 2131231065;
    public static final int price = 2131231083;
    public static final int rbAliPay = 2131231089;
    public static final int rbHuabeiPay = 2131231090;
    public static final int rbWechatPay = 2131231091;
    public static final int realCard = 2131231092;
    public static final int realName = 2131231093;
    public static final int rgPay = 2131231094;
    public static final int rl_content = 2131231098;
    public static final int rl_login_big_anonymous = 2131231099;
    public static final int rl_login_big_taptap = 2131231100;
    public static final int rl_login_big_wechat = 2131231101;
    public static final int skip_view = 2131231123;
    public static final int splash_container = 2131231128;
    public static final int splash_holder = 2131231129;
    public static final int tvAliPayAvailable = 2131231180;
    public static final int tvAliPayAvailable2 = 2131231181;
    public static final int tvHuabeiPayAvailable = 2131231182;
    public static final int tvPayMoney = 2131231183;
    public static final int tvPayMoneyLabel = 2131231184;
    public static final int tvWechatAvailable = 2131231185;
    public static final int tv_show_content = 2131231195;
    public static final int tv_show_msg = 2131231196;
    public static final int verifyMessage = 2131231202;
    public static final int wxpay = 2131231209;

    private id() {}
  }

  /** Wrapper class that exposes the layout IDs of a library. */
  public static final class layout {
    public static final int activity_dialog_pay_custom = 2131427356;
    public static final int activity_first = 2131427357;
    public static final int activity_splash = 2131427358;
    public static final int dialog_idcard_check = 2131427447;
    public static final int dialog_pre_pay = 2131427448;
    public static final int dialog_third_login = 2131427449;
    public static final int layout_full_cross = 2131427450;
    public static final int verifyid_dialog = 2131427477;

    private layout() {}
  }

  /** Wrapper class that exposes the mipmap IDs of a library. */
  public static final class mipmap {
    public static final int alipay = 2131558400;
    public static final int ic_launcher = 2131558403;
    public static final int ic_launcher_round = 2131558404;
    public static final int img_info = 2131558405;
    public static final int wxpay = 2131558408;

    private mipmap() {}
  }

  /** Wrapper class that exposes the string IDs of a library. */
  public static final class string {
    public static final int alipay_sdk_version_is = 2131689586;
    public static final int app_name = 2131689588;
    public static final int auth_failed = 2131689589;
    public static final int auth_success = 2131689590;
    public static final int auth_with_alipay = 2131689591;
    public static final int check_sdk_version = 2131689592;
    public static final int click_login_with_dialog = 2131689593;
    public static final int click_login_with_qq = 2131689594;
    public static final int click_login_with_wechat = 2131689595;
    public static final int click_login_with_weibo = 2131689596;
    public static final int click_to_skip = 2131689597;
    public static final int confirm = 2131689598;
    public static final int demo_info_text = 2131689600;
    public static final int desc_qq_icon = 2131689601;
    public static final int desc_taptap_icon = 2131689602;
    public static final int desc_wechat_icon = 2131689603;
    public static final int desc_weibo_icon = 2131689604;
    public static final int error = 2131689605;
    public static final int error_auth_missing_partner_appid_rsa_private_target_id = 2131689606;
    public static final int error_missing_appid_rsa_private = 2131689607;
    public static final int error_missing_global_partner_seller_rsa_private = 2131689608;
    public static final int error_missing_h5_pay_url = 2131689609;
    public static final int error_missing_hk_partner_seller_rsa_private = 2131689610;
    public static final int gdtslogan = 2131689615;
    public static final int idcard_auth = 2131689616;
    public static final int idcard_check_msg = 2131689617;
    public static final int idcard_id_hint = 2131689618;
    public static final int idcard_name_hint = 2131689619;
    public static final int ivy_game_protocol = 2131689622;
    public static final int pay_alipay_tips = 2131689625;
    public static final int pay_available = 2131689626;
    public static final int pay_cross_border = 2131689627;
    public static final int pay_failed = 2131689628;
    public static final int pay_huabei_tips = 2131689629;
    public static final int pay_much_tips = 2131689630;
    public static final int pay_now = 2131689631;
    public static final int pay_recommend = 2131689632;
    public static final int pay_result = 2131689633;
    public static final int pay_success = 2131689634;
    public static final int pay_wechat_pay = 2131689635;
    public static final int pay_with_alipay = 2131689636;
    public static final int pay_with_alipay_hk = 2131689637;
    public static final int payment_inst_cn = 2131689638;
    public static final int payment_inst_hk = 2131689639;
    public static final int promotion_skip_format = 2131689640;
    public static final int quit_game = 2131689641;
    public static final int tvClickPayTips = 2131689693;
    public static final int web_to_native = 2131689694;

    private string() {}
  }

  /** Wrapper class that exposes the style IDs of a library. */
  public static final class style {
    public static final int IvyAuthDialog = 2131755185;
    public static final int Land = 2131755186;

    private style() {}
  }

  /** Wrapper class that exposes the xml IDs of a library. */
  public static final class xml {
    public static final int file_paths = 2131886080;
    public static final int gdt_file_path = 2131886081;
    public static final int network_security_config = 2131886083;
    public static final int pangle_file_paths = 2131886084;

    private xml() {}
  }
}
