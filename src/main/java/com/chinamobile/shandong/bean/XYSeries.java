package com.chinamobile.shandong.bean;

/**
 * One point of a sales chart: its x label (a day, "MM-dd") and its value.
 */
public class XYSeries {

	private String x;
	private double y;

	public XYSeries(String x, double y) {
		this.x = x;
		this.y = y;
	}

	public String getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
