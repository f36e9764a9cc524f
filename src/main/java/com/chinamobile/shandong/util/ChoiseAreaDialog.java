package com.chinamobile.shandong.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.task.GainAreaListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 选择省、市、区县的对话框，地区表由 GainAreaListTask 从服务器取得
 */
public class ChoiseAreaDialog extends Dialog {
	/**
	 * Keys of the GainAreaList reply: Data is an array of provinces, each
	 * {Code, Name, Childs:[cities {Code, Name, Childs:[counties {Code, Name}]}]}. Childs (and Data)
	 * may also come as the text of such an array.
	 */
	private static final String KEY_CODE = "Code";
	private static final String KEY_NAME = "Name";
	private static final String KEY_CHILDS = "Childs";

	private Context mContext = null;
	private View mDialogView;
	private Spinner sp_province = null;
	private Spinner sp_city = null;
	private Spinner sp_county = null;
	private Button btn_cancel = null;
	private Button btn_ok = null;
	private boolean showCounty;
	private GainAreaListTask gainAreaListTask = null;

	/** The lists behind the spinners; spinner position p is entry p-1 (0 is the prompt). */
	private JSONArray provinceArray = new JSONArray();
	private JSONArray cityArray = new JSONArray();
	private JSONArray countyArray = new JSONArray();
	/** The province and city whose children the lower spinners now hold. */
	private int provincePos = 0;
	private int cityPos = 0;

	/** The names to preselect once the list arrives. */
	private String initProvince;
	private String initCity;
	private String initCounty;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			gainAreaListTask = null;
			try {
				switch (msg.what) {
				case 194:
					JSONObject jo = new JSONObject(msg.obj.toString());
					provinceArray = toArray(jo.opt(Contents.HttpKey.Data));
					fillProvince();
					break;
				case 195:
					JSONObject fail = new JSONObject(msg.obj.toString());
					showToast(fail.optString(Contents.HttpKey.Message));
					break;
				case 0:
					showToast(mContext.getString(R.string.common_network_timeout));
					break;
				}
			} catch (JSONException e) {
				showToast(mContext.getString(R.string.common_network_data_fail));
			}
		}
	};

	/**
	 * province, city and county (names, may be null or "") are preselected when found.
	 * showCounty false leaves out the county level.
	 */
	public ChoiseAreaDialog(Context context, String province, String city, String county,
			boolean showCounty) {
		super(context, R.style.WeidianAlertDialogTheme);
		mContext = context;
		this.showCounty = showCounty;
		initProvince = province;
		initCity = city;
		initCounty = county;
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_choise_area, null);
		setContentView(mDialogView);
		initView();
		fillProvince();
		gainAreaListTask = new GainAreaListTask(context, handler);
		gainAreaListTask.execute(new String[] {});
	}

	private void initView() {
		sp_province = (Spinner) mDialogView.findViewById(R.id.sp_province);
		sp_city = (Spinner) mDialogView.findViewById(R.id.sp_city);
		sp_county = (Spinner) mDialogView.findViewById(R.id.sp_county);
		btn_cancel = (Button) mDialogView.findViewById(R.id.btn_cancel);
		btn_ok = (Button) mDialogView.findViewById(R.id.btn_ok);
		if (!showCounty) {
			mDialogView.findViewById(R.id.ll_county).setVisibility(View.GONE);
		}
		// Only a change made by the user rebuilds the lists below; the positions set while
		// filling are already built.
		sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != provincePos) {
					fillCity(position, null, null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != cityPos) {
					fillCounty(position, null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void fillProvince() {
		int pos = setSpinner(sp_province, provinceArray, R.string.choise_province, initProvince);
		fillCity(pos, initCity, initCounty);
	}

	private void fillCity(int provincePosition, String selectCity, String selectCounty) {
		provincePos = provincePosition;
		cityArray = childsOf(provinceArray, provincePosition);
		int pos = setSpinner(sp_city, cityArray, R.string.choise_city, selectCity);
		fillCounty(pos, selectCounty);
	}

	private void fillCounty(int cityPosition, String selectCounty) {
		cityPos = cityPosition;
		countyArray = childsOf(cityArray, cityPosition);
		setSpinner(sp_county, countyArray, R.string.choise_county, selectCounty);
	}

	/**
	 * Shows the prompt and the names of array, selects the entry named select (or the prompt) and
	 * returns its position.
	 */
	private int setSpinner(Spinner spinner, JSONArray array, int promptId, String select) {
		String[] names = new String[array.length() + 1];
		names[0] = mContext.getString(promptId);
		int selected = 0;
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			names[i + 1] = item == null ? "" : item.optString(KEY_NAME);
			if (select != null && select.length() > 0 && select.equals(names[i + 1])) {
				selected = i + 1;
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selected);
		return selected;
	}

	/** The children of the entry at spinner position (empty for the prompt). */
	private JSONArray childsOf(JSONArray array, int position) {
		if (position <= 0) {
			return new JSONArray();
		}
		JSONObject item = array.optJSONObject(position - 1);
		return item == null ? new JSONArray() : toArray(item.opt(KEY_CHILDS));
	}

	private JSONArray toArray(Object value) {
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		if (value != null) {
			try {
				return new JSONArray(value.toString());
			} catch (JSONException e) {
			}
		}
		return new JSONArray();
	}

	private String valueAt(JSONArray array, Spinner spinner, String key) {
		int pos = spinner.getSelectedItemPosition();
		if (pos <= 0) {
			return "";
		}
		JSONObject item = array.optJSONObject(pos - 1);
		return item == null ? "" : item.optString(key);
	}

	private void showToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Province and city chosen, and a county too when the county level is shown and the city has
	 * any.
	 */
	public boolean isFullArea() {
		if (sp_province.getSelectedItemPosition() <= 0 || sp_city.getSelectedItemPosition() <= 0) {
			return false;
		}
		return !showCounty || countyArray.length() == 0 || sp_county.getSelectedItemPosition() > 0;
	}

	public String getProvince() {
		return valueAt(provinceArray, sp_province, KEY_NAME);
	}

	public String getCity() {
		return valueAt(cityArray, sp_city, KEY_NAME);
	}

	public String getCounty() {
		return valueAt(countyArray, sp_county, KEY_NAME);
	}

	public String getProvinceCode() {
		return valueAt(provinceArray, sp_province, KEY_CODE);
	}

	public String getCityCode() {
		return valueAt(cityArray, sp_city, KEY_CODE);
	}

	public String getCountyCode() {
		return valueAt(countyArray, sp_county, KEY_CODE);
	}

	public void setCancelBtnListener(View.OnClickListener listener) {
		btn_cancel.setOnClickListener(listener);
	}

	public void setOkBtnListener(View.OnClickListener listener) {
		btn_ok.setOnClickListener(listener);
	}

	/** Closing stops a list request still running. */
	@Override
	public void dismiss() {
		if (gainAreaListTask != null) {
			gainAreaListTask.cancel(true);
			gainAreaListTask = null;
		}
		super.dismiss();
	}
}
