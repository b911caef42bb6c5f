/*
 * Reads the wallet pay authorization status, the show flag and the balance from the response's
 * data. Balance changes only when wallet_info is present.
 */
package com.galnero.network.parser;

import org.json.JSONObject;

/**
 * 钱包支付解析器
 * 
 */
public class WalletPayParser extends JsonParser {

	public int payAuthStatus;// 钱包支付授权状态
	/**
	 * Starts at 2, but any parse that has data replaces it, with 0 if show_flag is missing.
	 */
	public int showFlag = 2;
	public int balance;//余额

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json == null || "".equals(json)) {
			return;
		}
		JSONObject jsonData = json.optJSONObject("data");
		if (jsonData != null) {
			JSONObject jsonWalletInfo = jsonData.optJSONObject("wallet_info");

			payAuthStatus = jsonData.optInt("pay_auth_status");
			showFlag = jsonData.optInt("show_flag");
			if(jsonWalletInfo!=null){
				balance = jsonWalletInfo.optInt("balance");
			}
		}
	}
}
