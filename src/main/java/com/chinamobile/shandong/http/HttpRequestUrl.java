package com.chinamobile.shandong.http;

/**
 * HttpHelper 使用的接口名（HttpContents.URL_HTTP 之后的部分）。
 * PublicModeUtils 可按服务器下发的地址改写，故不是 final。
 */
public class HttpRequestUrl {

	/** 服务器下发接口地址表 */
	public static String Pubic_mode = "Pubic_mode";
	/** 登录 */
	public static String VerifyAccount = "VerifyAccount";

	/** 分类 */
	public static String GetCategory = "Home.GetCategory";
	/** 品牌分类 */
	public static String GetBrandCategory = "Home.GetBrandCategory";
	/** 广告列表 */
	public static String GainAdvertisementList = "Home.GainAdvertisementList";
	/** 按分类取商品 */
	public static String GetProductByList = "Home.ClassGetProductByList";
	/** 商品详情 */
	public static String GetProductById = "Home.ArticleClick.GetProductById";
	/** 点赞 */
	public static String AddPraise = "Home.ArticleClick.Zan";
	/** 预约列表 */
	public static String GainBookList = "Home.ArticleClick.GainBook";

	/** 选货（商品库） */
	public static String GetProductLibrary = "MyStore.SelectGoods.Sort";
	/** 上架 */
	public static String AddProducts = "MyStore.SelectGoods.OnTheShelf";
	/** 下架 */
	public static String DeleteProduct = "MyStore.DeleteProduct";

	/** 提交订单 */
	public static String CommitOrder = "Home.ArticleClick.CommitOrder";
	/** 支付信息 */
	public static String GainPayInfo = "My.Unpaid.GainPayInfo";
	/** 支付结果回调 */
	public static String PayCallBack = "Home.PayCallBack";
	/** 积分支付 */
	public static String SetUserIntegralTask = "SetUserIntegral";

	/** 订单列表 */
	public static String NEWGETORDERLIST = "My.GainMyOrderNew";
	/** 订单详情 */
	public static String getOrder = "Home.GainOrder";
	/** 催单 */
	public static String Expedite = "My.ToBeShipped.Expedite";
	/** 确认收货 */
	public static String ConfirmReceipt = "My.Shipped.ConfirmReceipt";
	/** 删除订单 */
	public static String DeleteOrder = "My.Unpaid.DeleteOrder";

}
