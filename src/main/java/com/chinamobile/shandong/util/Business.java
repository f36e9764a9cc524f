/*
 * Plain holder for one top-level menu entry, whose sub-category list starts empty rather than
 * null.
 */
package com.chinamobile.shandong.util;

import java.util.ArrayList;

/**
 * 分类数据.
 */
public class Business {

	public String id = null;// 一级菜单ID
	public String businessName = null;// 一级菜单名称
	public String businessSortId = null;// 排序id
	public ArrayList<SubCategory> subcategory = null;// 子分类

	public Business() {
		subcategory = new ArrayList<SubCategory>();
	};
}
