/*
 * Plain holder for one product subcategory's id, name, parent id and sort id, all kept as strings,
 * with the parent id defaulting to empty.
 */
package com.chinamobile.shandong.util;

public class SubCategory 
{
	/**子类商品类别id
	 */
	public String  subCategoryId = null;
	/**子类商品类别名称
	 */
	public String  subCategoryName = null;
	/**父类商品类别id
	 */
	public String  subCategoryParentId ="";
	/**子商品类别排列号
	 */
	public String  subCategorySortId = null;
	
}
