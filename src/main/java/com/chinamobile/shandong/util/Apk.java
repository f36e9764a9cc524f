/*
 * Holds one app download's details, read from a JSON reply, and builds HTTP Range header values so
 * the download can resume. The constructor fills the fields from the data object. addOffset moves
 * the byte offset that getDownloadRange() reports.
 */
package com.chinamobile.shandong.util;

import org.json.JSONObject;

public class Apk {

	public String name = null;
	public String url = null;
	public long size = 0;
	public long offset = 0;
	public String des = null;
	public String vcode = null;
	public String vname = null;
	public String file = null;

	/**
	 * Any parse failure, such as a missing key or a non-numeric fileSize, is swallowed. Fields
	 * read before the failure keep their values and the rest keep their defaults.
	 */
	public Apk(String json) {
		try {
			JSONObject ret = new JSONObject(json);
			JSONObject data = ret.getJSONObject(Contents.HttpKey.Data);
			name = data.getString("appName");
			vcode = data.getString("version");
			file = data.getString("fileName");
			des = data.getString("description");
			url = data.getString("downloadPath");
			size = Long.parseLong(data.getString("fileSize"));
			System.out.println("appname=" + name + " vcode=" + vcode
					+ " filename=" + file + " des=" + des + " url=" + url
					+ " size=" + size);
		} catch(Exception e) {};
	}

	public void addOffset(long os) {
		offset += os;
	}

	/**
	 * Gives an open-ended range from the current offset, e.g. offset 1024 gives "bytes=1024-".
	 */
	public String getDownloadRange() {
		StringBuffer ret = new StringBuffer("bytes=");
		ret.append(offset);
		ret.append("-");
		System.out.println("getDownloadRange=" + ret.toString());
		return ret.toString();
	}

	public String getDownloadRange(long os) {
		StringBuffer ret = new StringBuffer("bytes=");
		ret.append(os);
		ret.append("-");
		System.out.println("getDownloadRange=" + ret.toString());
		return ret.toString();
	}

}
