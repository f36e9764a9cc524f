/*
 * Themed-subject response holding a Data list of subjects, each with display settings and a nested
 * list of product records. All three levels extend VpBaseBean and so also carry whatever it
 * declares.
 */
package com.chinamobile.shandong.bean;

import com.chinamobile.shandong.common.VpBaseBean;

import java.util.List;

public class IndexSubjectBean extends VpBaseBean {

    public List<DataBean> Data;

    public static class DataBean extends VpBaseBean {

        public String name;
        public String coverImage;
        /**
         * summary, activityImageNew, activityUrl and thumbnails are typed Object, so readers must
         * check the runtime type before casting.
         */
        public Object summary;
        public Object activityImageNew;
        public String activityImage;
        public Object activityUrl;
        public String thematic_activity_product;
        public Object thumbnails;
        public int status;
        public int is_share;
        public int type;
        public int id;
        public boolean is_add_integral_goods;
        public String display_color;
        public int secondtype;
        public int self_display_type;
        public int sort_id;
        public int subitem_layout_type;
        /**
         * Product records shown under this subject.
         */
        public List<ActivitiesProductsBean> ActivitiesProducts;

        /**
         * One product with prices, stock, sales, images in three sizes, merchant contacts,
         * category and purchase limits.
         */
        public static class ActivitiesProductsBean extends VpBaseBean {

            public int Superb;
            public int Id;
            public int ActivityId;
            public int Is_sys;
            public int Is_Hot;
            public int virtual_type;
            public int isBuyOne;
            public int IsVirtualProduct;
            public double MarketPrice;
            public int BrandId;
            public String BrandName;
            public int BuyLimit;
            /**
             * IsCoupon and IsIntegra are typed Object, not boolean or int, so their value type
             * must be checked before use.
             */
            public Object IsCoupon;
            public Object IsIntegra;
            public String PriceRange;
            public int CashOnDelivery;
            public double CostPrice;
            /**
             * CostPrice and Cost_Price are two separate fields, and either one can be set without
             * the other.
             */
            public double Cost_Price;
            public String ExtProductService;
            public String ExtContent;
            public String ActivityShareUrl;
            public String CommentUrl;
            /**
             * rebates1 and Rebates are separate fields that are not linked to each other.
             */
            public double rebates1;
            public int VirtualSell;
            public double SellPrice;
            public String PreviewUrl;
            public int Stock;
            public int SortId;
            public String vipType;
            public String Image_300_300;
            public String Image_688_320;
            public String Image_720_470;
            public int Type;
            public String ProductName;
            public String ImageUrl;
            public int integral;
            public String parameter;
            public String Url;
            public String Link_url;
            public String Content;
            public boolean isContainSIM;
            public String Summary;
            public String Groups;
            public int CateId;
            public int is_delete;
            public String goods_no;
            public int AppId;
            public String AppName;
            public int Sales;
            public int JgId;
            public String Service;
            public int LevelNo;
            public double Rebates;
            public int ReturnMoney7day;
            public int isSupportInvoice;
            public String AddTime;
            public String UpdateTime;
            public int status;
            public String JgName;
            public String JgPhone;
            public String JgMobile;
            public String BusinessName;
            public String BusinessPhone;
            public String BusinessMobile;
            public String CateName;
            /**
             * The limits, time range and specification are typed Object, so callers must check
             * each value's type.
             */
            public Object EachLimit;
            public Object EachDayLimit;
            public Object TotalLimit;
            public int StoreID;
            public Object StartTime;
            public Object EndTime;
            public Object Specification;
        }
    }
}
