/*
 * Maps numeric server error codes, held as decimal strings, to string resource names, and turns a
 * code into display text. getTable builds the whole mapping afresh on every call. GetErrorDesc
 * looks a code up in that table and either passes the resource name to
 * FennoLorSDK.getResourceString or, when the code is unknown, logs a debug line and returns the
 * caller's fallback. No state is kept between calls, so the order of calls does not matter.
 */
package com.fennolor.sdk.constant;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.util.Hashtable;

public class ErrorConstant {
	/**
	 * Fills a new Hashtable on each call, so a caller that adds or removes entries in the returned
	 * table changes only its own copy, and every lookup through GetErrorDesc pays for rebuilding
	 * all entries. Keys are matched as exact strings, so "10001" finds appid_invalid while
	 * "010001" or "10001 " finds nothing.
	 */
	public static Hashtable<String, String> getTable() {
		Hashtable<String, String> table = null;
		table = new Hashtable<String, String>();
		
		// Each value here must name an existing string resource, because GetErrorDesc passes it
		// straight to FennoLorSDK.getResourceString.
		table.put("10001", "appid_invalid");

		table.put("10002", "account_invalid");

		table.put("10003", "password_error");

		table.put("10004", "token_invalid");

		table.put("10005", "init_guest_failed");

		table.put("10006", "failed");
		
		table.put("10007", "account_already_upgrade"); 
		
		table.put("10008", "smscaptcha_error_or_expire"); 

		table.put("10009", "account_exist");

		table.put("10010", "register_failed");
		
		table.put("10011", "account_not_exist");

		table.put("10012", "cellphone_invalid");
		
		table.put("10013", "communication_error");
		
		table.put("10014", "guest_upgrade_failed"); 
		
		table.put("10015", "cellphone_be_used");
		
		table.put("10016", "email_be_used");
		
		table.put("10017", "account_already_bind_cellphone");
		
		table.put("10018", "account_already_bind_email"); 
		
		table.put("10019", "no_account_bind_this_cellphone"); 
		
		table.put("10020", "no_account_bind_this_email"); 

		table.put("10021", "status_error");
		
		table.put("10022", "db_error");

		table.put("10023", "appid_exist");
		
		table.put("10024", "account_not_bind_cellphone");
		
		table.put("10025","account_not_bind_email");

		table.put("10026", "cellphone_account_can_not_unbind_cellphone"); 

		table.put("10027", "picture_captcha_error"); 
		
		table.put("10028", "parameter_error");
		
		table.put("10029", "email_invalid");

		table.put("10030", "smscaptcha_frequent");
		
		table.put("10031", "emailcaptcha_error_or_expire"); 
		
		table.put("10032", "redis_cache_failed");

		table.put("10033", "pay_same_thing_twice");

		table.put("10034", "order_infomation_invalid");

		table.put("10035", "billid_not_exist");
		
		table.put("10036", "receipt_bid_not_match_current_appid"); 
		
		table.put("10037", "receipt_check_invalid"); 

		table.put("10038", "sig_invalid");

		table.put("10039", "receipt_match_other_billid");
		
		table.put("10040", "appkey_invalid");
		
		table.put("10041", "product_id_invalid"); 
		
		table.put("10042", "product_amount_error"); 
		
		table.put("10043", "apple_server_not_reply"); 
		
		table.put("10044", "receipt_already_check_success"); 
		
		table.put("10045", "version_not_match"); 
		
		table.put("10046", "generate_ali_pay_sign_error");
		
		table.put("10047", "ali_bill_product_info_mismatch");
		
		table.put("10048", "ali_bill_non_final"); 
		
		table.put("10049", "ali_refund_bill");
		
		table.put("10050", "ali_bill_info_incomplete");
		
		table.put("10051", "ali_procedure_error");
		
		table.put("10052", "ali_seller_info_error");
		
		table.put("10053", "ali_notify_id_already_exist");
		
		table.put("10054", "ali_refund_notify_id_not_exist"); 

		table.put("10055", "parameter_be_illegal_modified");

		table.put("10056", "wx_request_order_error");

		table.put("10057", "wx_return_parameter_invalid_error");
		
		table.put("10058", "wx_get_prepayid_error");
		
		table.put("10059", "wx_generate_parameter_error_for_sdkclient");

		table.put("10060", "wx_procedure_error");

		table.put("10061", "wx_bill_non_final");
		
		table.put("10062", "wx_record_fail_bill");
		
		table.put("10063", "wx_transaction_id_already_exist");
		
		table.put("10064", "wx_get_request_content_error");

		table.put("10065", "device_uuid_invalid_error");
		
		table.put("10066", "generate_token_error");
		
		table.put("10067", "request_too_frequency");
		
		table.put("10068", "version_out_of_date");

		table.put("10069", "generate_sign_error"); 
		
		table.put("10070", "sms_exceed_limit_error"); 
		
		table.put("10071", "password_change_lead_to_token_change_error"); 

		table.put("10072", "account_forbid_login"); 
		
		table.put("10073","union_get_tn_error"); 
		
		table.put("10074","union_validate_error"); 
		
		table.put("10075","union_procedure_error"); 
		
		table.put("10076","union_query_id_already_exist"); 
		
		table.put("10077","get_smscaptcha_rand_sign_invalid");

		table.put("10078","get_smscaptcha_operation_name_invalid");

		table.put("10079","user_can_not_unbind_cellphone");//用户解除绑定手机出错，用户不能解绑

		table.put("10080","user_can_not_bind_cellphone");//用户不能绑定手机出错
		
		// Codes 10081 through 10098 have no entry, so GetErrorDesc returns the caller's default
		// for any of them; the same holds for the later gaps, such as 10103 to 10109.
		table.put("10099","third_plat_invalid_error");//第三方平台参数无效
		
		table.put("10100","register_third_accountinfo_error");//第三方平台注册帐号失败
		
		table.put("10101","gameuser_not_exist");//游戏角色不存在
		
		table.put("10102","register_gameuser_error");//创建游戏用户失败
		
		table.put("10110", "get_emailcaptch_randsign_invalid");
		
		table.put("10111", "emailcaptch_frequent");
		
		table.put("10112", "third_account_not_exist_error");
		
		table.put("10114", "wx_auth_response_error");
		
		table.put("10115", "wx_parse_response_error");
		
		table.put("10116", "facebook_auth_response_error");
		
		table.put("10117", "facebook_parse_response_error");
		
		table.put("10118", "googleplay_auth_response_error");
		
		table.put("10119", "googleplay_parse_response_error");
		
		table.put("10123", "googlepay_server_not_reply");

		table.put("10133","wx_init_config_error");
		
		table.put("10142", "gamecenter_auth_response_error");
		
		table.put("10143", "gamecenter_parse_response_error");

		table.put("10144", "googleplay_init_config_error");
		
		table.put("10145", "facebook_init_config_error");
		
		table.put("10146", "game_not_published");

		table.put("10170", "bind_account_already_existed");//该账号已存在

        table.put("10171", "bind_server_error");//绑定服务器出错

        table.put("10172", "unbind_last_account_error");//不能解绑所有登陆方式

        table.put("10173", "unbind_server_error");//解绑定服务器出错

        table.put("10174", "login_error_not_hava_playerid");//登录时玩家已经没有角色

        table.put("10175","bind_same_platform_error");//老的账号已经绑定了这个平台，不能重复绑定


        table.put("10200", "username_contains_keyword"); // 用户名包含敏感关键字
		
		table.put("10201", "kakao_auth_response_error");
		
		table.put("10202", "kakao_parse_response_error");

		table.put("10211", "account_cancel_delete");//账号已申请注销
        table.put("10212", "account_already_delete");//账号已注销，无法登陆

		table.put("10254","register_limit_tip");//注册人数限制
		
		// The last three codes are not consecutive; 10280 and 10281 have no entry.
		table.put("10279", "qrcode_not_same_game");
		table.put("10282", "qrcode_not_exists");
		table.put("10283", "qrcode_invalid");
		// Each code is put exactly once, so no later put overwrites an earlier one.
		return table;
	}
	
	/**
	 * Looks the code up in a freshly built table and, if it is found, resolves its resource name
	 * through FennoLorSDK.getResourceString. For example, "10003" resolves the resource
	 * password_error, while an unmapped code such as "10090" with default "Unknown" logs a debug
	 * line and returns "Unknown".
	 */
	public static String GetErrorDesc(String type, String defaultValue) {
		// type must not be null, because Hashtable.get throws NullPointerException for a null key.
		String errorString = getTable().get(type);
		// No entry in getTable maps to an empty string, so with the current table this branch is
		// taken only when the code is absent.
		if(errorString==null||errorString.equals("")) {
			ZLLog.getInstance().d("Un Defined ErrorCode Type!");
			// A null default becomes an empty string, so this branch never returns null.
			return defaultValue==null ? "" : defaultValue;
		} else {
			// What comes back for a resource name that is not defined depends on
			// FennoLorSDK.getResourceString, not on this table.
			return FennoLorSDK.getResourceString(errorString);
		}
	}
}
