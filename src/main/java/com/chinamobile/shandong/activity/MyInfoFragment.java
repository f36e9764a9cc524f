/*
 * Shows the personal-info page as a fragment whose entries each open another screen when clicked.
 * The five order-status labels open ActOrder with a selected index from 0 to 4, and the other
 * entries start their own activities. The sales statistics entry first parses the sales JSON
 * cached in shared preferences, derives a rate string from it and passes both to SaleActivity. If
 * that cached text cannot be parsed, the exception is printed and no screen opens.
 */
package com.chinamobile.shandong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 * 
 * @ClassName: MyInfoFragment
 */
public class MyInfoFragment extends Fragment implements View.OnClickListener {

	/**
	 * Kept as fields only to attach the click listener; the order-status labels are wired straight
	 * from the root view.
	 */
	private TextView ll_add_bank, ll_sale_statistical, ll_client_manage,
			ll_my_profit, ll_my_setting;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_myinfo, container, false);

		initView(v);
		return v;
	}

	private void initView(View v) {

		ll_add_bank = (TextView) v.findViewById(R.id.ll_add_bank);
		ll_sale_statistical = (TextView) v.findViewById(R.id.ll_sale_statistical);
		ll_client_manage = (TextView) v.findViewById(R.id.ll_client_manage);
		ll_my_profit = (TextView) v.findViewById(R.id.ll_my_profit);
		ll_my_setting = (TextView) v.findViewById(R.id.ll_my_setting);
		
		ll_add_bank.setOnClickListener(this);
		ll_sale_statistical.setOnClickListener(this);
		ll_client_manage.setOnClickListener(this);
		ll_my_profit.setOnClickListener(this);
		ll_my_setting.setOnClickListener(this);
		v.findViewById(R.id.tv_wait_paid).setOnClickListener(this);
		v.findViewById(R.id.tv_wait_deliver).setOnClickListener(this);
		v.findViewById(R.id.tv_wait_receive).setOnClickListener(this);
		v.findViewById(R.id.tv_trade).setOnClickListener(this);
		v.findViewById(R.id.tv_return).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The selected extra picks the tab: 0 to pay, 1 to deliver, 2 to receive, 3 completed, 4
		// returns.
		case R.id.tv_wait_paid://待支付
			startActivity(new Intent(getActivity(), ActOrder.class).putExtra("selected", 0));
			break;
		case R.id.tv_wait_deliver://待发货
			startActivity(new Intent(getActivity(), ActOrder.class).putExtra("selected", 1));
			break;
		case R.id.tv_wait_receive://待收货
			startActivity(new Intent(getActivity(), ActOrder.class).putExtra("selected", 2));
			break;
		case R.id.tv_trade://已完成
			startActivity(new Intent(getActivity(), ActOrder.class).putExtra("selected", 3));
			break;
		case R.id.tv_return://退换货
			startActivity(new Intent(getActivity(), ActOrder.class).putExtra("selected", 4));
			break;
		case R.id.ll_add_bank:
			// 进入我的银行账号界面
			startActivity(new Intent(getActivity(), AddBankNumActivity.class));
			break;
		case R.id.ll_sale_statistical: // 销售统计界面
			SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());

			try {
				// Parsing throws JSONException when the stored text is not a valid JSON object;
				// the catch below then leaves the click with no effect.
				JSONObject SALES_JSON = new JSONObject(sharedPreferencesHelper.getStringValue(Contents.Shared.SALES_JSON));

				if (SALES_JSON != null) {
					String ordernum = getSalesOrderForNew(SALES_JSON);

					
					Intent intentSale = new Intent(getActivity(),
							SaleActivity.class);
					intentSale.putExtra(Contents.IntentKey.SALES_JSON,
							SALES_JSON.toString());
					// The rate string from getSalesOrderForNew is sent under the ordernum key.
					intentSale.putExtra(Contents.IntentKey.ordernum, ordernum);

					startActivity(intentSale);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case R.id.ll_client_manage:
			startActivity(new Intent(getActivity(), CustomerActivity.class));
			break;
		case R.id.ll_my_profit: // 我的销售
			startActivity(new Intent(getActivity(),MySalesActivity.class));
			break;
		case R.id.ll_my_setting:
			Intent intentMySetting = new Intent(getActivity(),MySettingActivity.class);
			startActivity(intentMySetting);
			break;
		default:
			break;
		}

	}
	
	/**
	 * 销售统计费率（未生成订单的用户，获取到的比率格式解析）
	 * @param SALES_JSON
	 * @return
	 */
	private String getSalesOrderForNew(JSONObject SALES_JSON) {
		// Stays 0.0 when the key is missing or unreadable. Otherwise the text before the first %
		// is kept and trimmed, e.g. 12.5% gives 12.5 and 3 % gives 3; text without % is only
		// trimmed.
		String myrate = "0.0";

		try {
			String strMyRate = SALES_JSON.getString(Contents.HttpResultKey.myorderrate);
			Log.i("devlog", "strMyRate=" + strMyRate);
			if (strMyRate.contains("%")) {
				int posi = strMyRate.indexOf("%");
				myrate = strMyRate.substring(0, posi).trim();
			} else {
				myrate = strMyRate.trim();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return myrate;
	}

}
