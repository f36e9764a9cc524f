/*
 * Paged order-list response holding a message, result code, paging counts and order entries, each
 * of which may carry its own product list. toString prints the Data list through List.toString,
 * which in turn uses each entry's toString and that entry's product list, so one call renders the
 * whole tree.
 */
package com.chinamobile.shandong.bean;

import java.util.List;

public class DFKorderBean {

	public String Message;
	public int PageIndex;
	public int PageSize;
	public int ResultCode;
	public int TotalCount;
	public int TotalPage;
	public List<DFKdateBean> Data;

	@Override
	public String toString() {
		return "DFKorderBean [Data=" + Data + ", Message=" + Message + ", PageIndex=" + PageIndex + ", PageSize=" + PageSize + ", ResultCode=" + ResultCode + ", TotalCount="
				+ TotalCount + ", TotalPage=" + TotalPage + "]";
	}

	public static class DFKdateBean {

		public String addtime;// 添加时间
		public String orderNo;// 订单号
		public String phoneNumber; // 收货电话号码
		public String deliveryAddress; // 收货地址
		public String consignee; // 收货人姓名
		public String payurl; // 支付链接
		public String storeId; // 店铺Id
		public String storeName; // 店铺名称
		public int quantity;// 数量
		public String product; // 商品名称
		public String specs; // 规格
		public String productImage; // 商品图片原始大小
		public String orderStatusUrl;// 状态链接
		public String orderStatusName; // 状态名称
		public int isCanDrawback; // 是否退单
		public int isCanJudge; // 是否评判
		public int isCanShow; // 是否显示
		public long id; // ID
		public int totalPrice; // 总价
		public double productPrice;
		public String orderNo_sub; // 商品子编号
		public int productId;
		public String productImage_300_300; // 300
		public String productImage_688_320;
		public String productImage_720_470;
		public int order_style; // 订单类型
		public double real_amount; // 付款
		public String _storename; // 店铺名称
		public double _real_amount; // 付款
		public int _order_style; // 订单类型
		public int paymentid; // 付款方式
		/**
		 * STATUS and POSITION are fields separate from the lowercase status, since Java names are
		 * case-sensitive, and toString prints neither of them.
		 */
		public int STATUS;
		public int POSITION;
		public double order_amount; // 总共价格
		public String mainOrderNo; // 主订单编号
		public List<DFKproductBean> productList;


		@Override
		public String toString() {
			return "DFKdateBean [_order_style=" + _order_style + ", _real_amount=" + _real_amount + ", _storename=" + _storename + ", addtime=" + addtime + ", consignee=" + consignee
					+ ", deliveryAddress=" + deliveryAddress + ", id=" + id + ", isCanDrawback=" + isCanDrawback + ", isCanJudge=" + isCanJudge + ", isCanShow=" + isCanShow
					+ ", mainOrderNo=" + mainOrderNo + ", orderNo=" + orderNo + ", orderStatusName=" + orderStatusName + ", orderStatusUrl=" + orderStatusUrl + ", order_amount="
					+ order_amount + ", order_style=" + order_style + ", paymentid=" + paymentid + ", payurl=" + payurl + ", phoneNumber=" + phoneNumber + ", product=" + product
					+ ", productId=" + productId + ", productImage=" + productImage + ", productImage_300_300=" + productImage_300_300 + ", productImage_688_320="
					+ productImage_688_320 + ", productImage_720_470=" + productImage_720_470 + ", productList=" + productList + ", productPrice=" + productPrice + ", quantity="
					+ quantity + ", real_amount=" + real_amount + ", specs=" + specs + ", status=" + status + ", storeId=" + storeId + ", storeName=" + storeName + "]";
		}

		/**
		 * This lowercase status is the one that toString prints as status.
		 */
		public int status;
	}

	/**
	 * One product line within an order entry; toString prints all thirteen of its fields.
	 */
	public static class DFKproductBean {

		public int id;
		public String sub_order_no;
		public String productName;
		public int producttype;
		public String productImage;
		public double productPrice;
		public int quantity;
		public String specs;
		public int isCanJudge;
		public int isCanShow;
		public String productImage_300_300; // 300
		public String productImage_688_320;
		public String productImage_720_470; // 720

		@Override
		public String toString() {
			return "DFKproductBean [id=" + id + ", isCanJudge=" + isCanJudge + ", isCanShow=" + isCanShow + ", productImage=" + productImage + ", productImage_300_300="
					+ productImage_300_300 + ", productImage_688_320=" + productImage_688_320 + ", productImage_720_470=" + productImage_720_470 + ", productName=" + productName
					+ ", productPrice=" + productPrice + ", producttype=" + producttype + ", quantity=" + quantity + ", specs=" + specs + ", sub_order_no=" + sub_order_no + "]";
		}

	}

}
