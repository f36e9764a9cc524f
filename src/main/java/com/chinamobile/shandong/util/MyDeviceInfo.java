/*
 * Holds device details as public string fields and serialises them into a JSONObject under fixed
 * snake-case keys, always including "type":"1". toJson writes each field through safePut, which
 * skips nulls, so an unset field produces no key rather than a JSON null. For example, model "X1"
 * with every other field null gives {"type":"1","model":"X1"}.
 */
package com.chinamobile.shandong.util;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDeviceInfo {
	public static final String JSONKEY_version = "version";
	public static final String JSONKEY_imei = "imei";
	public static final String JSONKEY_board = "board";
	public static final String JSONKEY_fingerprint = "fingerprint";
	public static final String JSONKEY_wifiMacs = "wifi_mac";
	public static final String JSONKEY_installedPakages = "installed_pakages";

	public static final String JSONKEY_internalModel = "internal_model";
	public static final String JSONKEY_manufacturer = "manufacturer";
	public static final String JSONKEY_model = "model";
	public static final String JSONKEY_operatorCode = "operator_code";
	public static final String JSONKEY_operatorName = "operator_name";

	public static final String JSONKEY_versionName = "version_name";
	public static final String JSONKEY_driverversion = "driver_version";
	public static final String JSONKEY_type = "type";

	private static final String TAG = "MyDeviceInfo";

	/**
	 * Constant written by every toJson call, regardless of field values.
	 */
	private static final String type = "1";

	/**
	 * Filled by the caller; any field left null is omitted from the JSON.
	 */
	public String version;
	public String imei;
	public String board;
	public String fingerprint;
	public String wifiMacs;
	public String installedPakages;
	public String internalModel;
	public String manufacturer;
	public String model;
	public String operatorCode;
	public String operatorName;
	public String versionName;
	public String driver_version;

	/**
	 * Declares JSONException, but each put goes through safePut, which catches it, so a failed
	 * entry is silently missing.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		safePut(jsonObject, JSONKEY_type, type);
		safePut(jsonObject, JSONKEY_driverversion, driver_version);
		safePut(jsonObject, JSONKEY_board, board);
		safePut(jsonObject, JSONKEY_fingerprint, fingerprint);
		safePut(jsonObject, JSONKEY_imei, imei);
		safePut(jsonObject, JSONKEY_installedPakages, installedPakages);
		safePut(jsonObject, JSONKEY_internalModel, internalModel);
		safePut(jsonObject, JSONKEY_manufacturer, manufacturer);
		safePut(jsonObject, JSONKEY_model, model);
		safePut(jsonObject, JSONKEY_operatorCode, operatorCode);
		safePut(jsonObject, JSONKEY_operatorName, operatorName);
		safePut(jsonObject, JSONKEY_version, version);
		safePut(jsonObject, JSONKEY_versionName, versionName);
		// The wifiMacs field is written under the key "wifi_mac".
		safePut(jsonObject, JSONKEY_wifiMacs, wifiMacs);
		return jsonObject;
	}

	/**
	 * Skips a null key or value, and overwrites an existing key because JSONObject.put replaces
	 * it.
	 */
	public void safePut(JSONObject jsonObject, String key, Object value) {
		if (value != null && key != null) {
			try {
				jsonObject.put(key, value);
			} catch (JSONException e) {

			}
		}
	}
}
