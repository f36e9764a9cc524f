/*
 * Plain holder for a category with its parent and sort ids; the sub-category list starts empty
 * rather than null.
 */
package com.chinamobile.shandong.util;

import java.util.ArrayList;

/**
 * 分类数据
 */
public class Category {

    public String categoryId;// 一级菜单ID
    public String categoryName;// 一级菜单名称
    public String categoryParentId;// 一级菜单父id
    public String categorySortId;// 排序id
    public ArrayList<SubCategory> subcategory;// 子分类

    public Category() {
        subcategory = new ArrayList<SubCategory>();
    };
}
