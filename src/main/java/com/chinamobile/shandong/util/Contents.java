/*
 * Holds the app-wide constants: the server base and the addresses built from it, method names,
 * request and reply field names, Intent extra keys, preference keys and paths on the device. The
 * addresses are concatenated from SERVER once, when Contents is first initialised. The names in
 * Url are appended after URL_HTTP, except for the few entries that are already full addresses.
 * Final fields set from literals are compile-time constants copied into the code that uses them,
 * while the non-final fields are read live each time. Every local path rests on sdcardDir, which
 * falls back to a fixed directory when the platform call throws.
 */
package com.chinamobile.shandong.util;

/**
 * 全局常量：服务器地址、接口名、请求/返回字段名、Intent 与 SharedPreferences 的键、本地路径。
 * 服务器根地址由系统属性 shandong.server 给出（以 "/" 结尾），默认 http://127.0.0.1:8080/。
 * 代码里会被重新赋值的字段（Url 全部、TOKEN、VERSION_CODE）不是 final。
 */
public class Contents {

	/** 服务器根地址，以 "/" 结尾 */
	public static String SERVER = System.getProperty("shandong.server", "http://127.0.0.1:8080/");
	/** 接口地址：URL_HTTP + 接口名 */
	public static String URL_HTTP = SERVER + "api/";
	/** 图片上传地址 */
	public static String PIC_URL_HTTP = SERVER + "pic/";
	/** 活动接口地址 */
	public static String ACTIVITY_URL_HTTP = SERVER + "activity/";
	/** 升级文件、店铺页面的根地址 */
	public static String url_update = SERVER;

	/**
	 * Final and set from a literal, so this is a compile-time constant copied into each class that
	 * uses it and into the two full addresses in Url. Changing it means rebuilding, not assigning
	 * at run time.
	 */
	public static final String APPKEY = "YOUR_APP_KEY";
	/**
	 * Also a compile-time constant, so each use holds a copy of the value made at compile time.
	 */
	public static final String SECRET = "shandong-secret";
	/** 请求成功 */
	public static final String SUCCESS_CODE = "1000";
	/** 令牌过期或无效，需重新登录 */
	public static final String TIMEOUT_CODE = "1001";
	/** 点赞成功时返回的状态 */
	public static final String PRAISESUCCESS_STATUS = "1";
	/** 登录后得到的令牌 */
	public static String TOKEN = "";
	/** 应用版本号，启动时由 ZteUtil.GetVersionCode 写入 */
	public static int VERSION_CODE = 100;

	/** 爆款活动的自动弹出时段（yyyy-MM-dd HH:mm:ss），已结束 */
	public static final String HotTimeStart = "2015-11-11 00:00:00";
	/**
	 * Both bounds of the window are plain text in the pattern noted above, so a check against the
	 * clock must parse them with that same pattern before comparing. Being final, the window
	 * cannot be changed at run time.
	 */
	public static final String HotTimeEnd = "2015-11-11 23:59:59";

	/** 外部存储根目录，以 "/" 结尾 */
	private static String sdcardDir() {
		// Any Throwable from the platform call is caught here, including one raised when the class
		// runs outside an Android runtime, so building HOME_DIR and the paths after it does not
		// abort class initialisation.
		try {
			// The platform path comes without a trailing slash, so one is added. HOME_DIR and
			// every path below are built by appending to this result, once, during class
			// initialisation.
			return android.os.Environment.getExternalStorageDirectory().getPath() + "/";
		} catch (Throwable e) {
			// The fallback ends in "/" like the normal result, so the folder names appended below
			// join the same way in both cases.
			return "/sdcard/";
		}
	}

	/** 应用目录 */
	public static final String HOME_DIR = sdcardDir() + "shandong/";
	/** 图片缓存目录（相对外部存储） */
	public static final String UILCacheDir = "shandong/cache/images";
	/** 图片目录，以 "/" 结尾，后接文件名 */
	public static final String imagepath = HOME_DIR + "image/";
	/**
	 * A subfolder of imagepath that also ends in "/", so a file name can be appended directly.
	 */
	public static final String imagepathmemo = imagepath + "memo/";
	/** 头像/店铺标志的拍照文件名 */
	public static final String faceImage = "face.jpg";
	/** 安装包下载目录与文件 */
	public static final String apkdir = HOME_DIR + "apk/";
	/**
	 * Full file path inside apkdir. Since apkdir ends in "/", the concatenation leaves exactly one
	 * separator between them.
	 */
	public static final String apkpath = apkdir + "shandong.apk";
	/** 搜索历史文件 */
	public static final String searchdir = HOME_DIR + "search/history.txt";

	/** 接口名（URL_HTTP 之后的部分），PublicModeUtils 可按服务器下发的地址改写 */
	public static class Url {
		/**
		 * Each plain entry is only a method name that goes after URL_HTTP. None is final, so any
		 * can be reassigned at run time, and because none is a compile-time constant, every reader
		 * sees the current value rather than a copy.
		 */
		public static String ActivityCheck = "ActivityCheck";
		public static String AddPraise = "Home.ArticleClick.Zan";
		public static String AddProducts = "MyStore.SelectGoods.OnTheShelf";
		public static String AddProductShare = "Home.AddProductShare";
		public static String AddToShopCart = "Home.ArticleClick.AddToShopCart";
		public static String AddWish = "AddWish";
		public static String AddWishingWithImages = "AddWishingWithImages";
		public static String Bandbankaccount = "My.BindBankCard.BandBankAccount";
		public static String CancelBook = "Home.ArticleClick.CancelBook";
		public static String CancelWishingPraise = "CancelWishingPraise";
		public static String ChangeEmail = "My.SetUp.MyProfileChangeEmail";
		public static String ChangePassword = "My.SetUp.MyProfileChangePassword";
		public static String ChangePhoneNumber = "ChangePhoneNumber";
		public static String CheckContractStatus = "My.Unpaid.CheckContractStatus";
		public static String CheckVersionForIos = "My.SetUp.Upgrade";
		public static String ClearShopCart = "MyStore.ClearShopCart";
		public static String ClearShopCartByProductId = "MyStore.ClearShopCartByProductId";
		public static String CommentWishing = "CommentWishing";
		public static String CommitOrder = "Home.ArticleClick.CommitOrder";
		/** 定制活动页面，以 "?" 结尾 */
		public static String CoustomActivityIndex = SERVER + "activity/index?";
		public static String dailyOrders = "My.SalesStatistics.DailyOrders";
		public static String dailyTurnover = "My.SalesStatistics.DailyTurnover";
		public static String dailyTVisits = "My.SalesStatistics.DailyTVisits";
		public static String DeleteOrder = "My.Unpaid.DeleteOrder";
		public static String DeleteProduct = "MyStore.DeleteProduct";
		public static String DeleteWishing = "DeleteWishing";
		public static String EditBook = "Home.ArticleClick.AddEditBook";
		public static String EditStore = "MyStore.EditStore";
		/** VpHttpClient 直接请求此地址（不加接口前缀、不带公共参数），故为完整地址并带 appkey */
		public static String GainActivitiesWithBaoKuanOrTeHui = URL_HTTP + "Home.GainActivitiesWithBaoKuanOrTeHui?" + HttpKey.AppKey + "=" + APPKEY;
		public static String GainActivityById = "Home.GainActivityById";
		public static String GainAdvertisementList = "Home.GainAdvertisementList";
		public static String GainAreaList = "GainAreaList";
		public static String GainBookList = "Home.ArticleClick.GainBook";
		public static String GainCartList = "MyStore.GainCartList";
		public static String GainCustomer = "My.CustomerManagement.GainCustomer";
		public static String GainMyProfile = "My.SetUp.MyProfileGainMyProfile";
		public static String GainPayInfo = "My.Unpaid.GainPayInfo";
		public static String GainStore = "GainStore";
		/** VpHttpClient 直接请求此地址，故为完整地址并带 appkey */
		public static String GainThematicActivitiesList = URL_HTTP + "home.GainThematicActivitiesList?" + HttpKey.AppKey + "=" + APPKEY;
		public static String GainThemeList = "GainThemeList";
		public static String GetBrandCategory = "Home.GetBrandCategory";
		public static String GetBusinessHallList = "Home.ArticleClick.GainBusinessHallList";
		public static String GetCategory = "Home.GetCategory";
		public static String GetCommentListByPage = "GetCommentListByPage";
		public static String GetCustomerList = "My.CustomerManagement.GainCustomerList";
		public static String GetIntegralList = "GetIntegralList";
		public static String getOrder = "Home.GainOrder";
		public static String GetOrderList = "My.Unpaid.GainOrderList";
		public static String GetOtherWishesByPage = "GetOtherWishesByPage";
		public static String GetProductById = "Home.ArticleClick.GetProductById";
		/**
		 * GetRoamProuctByList below holds the same method name. The two are separate fields, so
		 * reassigning one leaves the other unchanged.
		 */
		public static String GetProductByList = "Home.ClassGetProductByList";
		public static String GetProductLibrary = "MyStore.SelectGoods.Sort";
		public static String GetProfitDetail = "My.Profit.MyProfitDetails";
		public static String GetRoamProuctByList = "Home.ClassGetProductByList";
		public static String GetSalesOrder = "My.SalesStatistics.GainSalesOrder";
		public static String GetStoreProductList = "MyStore.GetStoreProductList";
		public static String GetWishingWallInfo = "GetWishingWallInfo";
		public static String InitApp = "InitApp";
		public static String ModifyProfile = "My.SetUp.MyProfileModifyProfile";
		public static String ModifyPrpductNum = "MyStore.ModifyPrpductNum";
		/**
		 * MyProfit and myProfit hold the same value. Java names are case-sensitive, so both fields
		 * exist side by side and each must be reassigned on its own.
		 */
		public static String MyProfit = "My.Profit.MyProfit";
		public static String myProfit = "My.Profit.MyProfit";
		/**
		 * Not the same value as SendSmsCode below; the two names point to different methods.
		 */
		public static String New_SendSMSCode = "My.Unpaid.SendSMSCode";
		public static String PayCallBack = "My.Unpaid.PayCallBack";
		public static String RegisterStore = "RegisterStore";
		public static String ReportDebug = "ReportDebug";
		public static String ResetPassword = "ForgetPassWord.ResetPassword";
		/**
		 * The same method name that sits inside the full GainActivitiesWithBaoKuanOrTeHui address,
		 * but without the base or the query, so it is used like the other plain names.
		 */
		public static String RoamActivitiesWithBaoKuanOrTeHui = "Home.GainActivitiesWithBaoKuanOrTeHui";
		/**
		 * Equal in value to GainAdvertisementList, just as RoamGetCategory equals GetCategory and
		 * RoamTodayRecommed equals TodayRecommed. Each is still its own field.
		 */
		public static String RoamAdvertisementList = "Home.GainAdvertisementList";
		public static String RoamGetCategory = "Home.GetCategory";
		public static String RoamTodayRecommed = "Home.TodayRecommed";
		public static String SaveProductPreAgree = "Home.ArticleClick.SaveProductPreAgree";
		public static String SearchWithAllProducts = "Home.SearchWithAllProducts";
		public static String SendSmsCode = "ForgetPassWord.SendSmsCode";
		public static String SetProductNum = "SetProductNum";
		public static String SettingDefaultBook = "Home.ArticleClick.SettingDefaultBook";
		public static String TodayRecommed = "Home.TodayRecommed";
		public static String upload = "MyStore.VPFileUpload";
		/**
		 * VerfySignCode and VerifySignCode hold the same method name. Callers may use either
		 * spelling, and a change to one does not carry over to the other.
		 */
		public static String VerfySignCode = "ForgetPassWord.VerifySignCode";
		public static String VerifyAccount = "VerifyAccount";
		/**
		 * Holds the same method name as SendSmsCode above.
		 */
		public static String VerifyPhoneNumber = "ForgetPassWord.SendSmsCode";
		public static String VerifySignCode = "ForgetPassWord.VerifySignCode";
		public static String WithDrawCash = "WithDrawCash";
	}

	/** 旧接口名 */
	public static class WebServiceName {
		/**
		 * These names carry a "ws/" prefix. Unlike those in Url, they are final literals, so they
		 * are compile-time constants copied into their callers.
		 */
		public static final String AddProducts = "ws/AddProducts";
		public static final String AddStoreProductGroup = "ws/AddStoreProductGroup";
		public static final String Bandbankaccount = "ws/Bandbankaccount";
		public static final String CHG_PWD = "ws/CHG_PWD";
		public static final String choiceProducts = "ws/choiceProducts";
		public static final String createStore = "ws/createStore";
		public static final String dailyOrders = "ws/dailyOrders";
		public static final String dailyTurnover = "ws/dailyTurnover";
		public static final String dailyTVisits = "ws/dailyTVisits";
		public static final String DeleteOrder = "ws/DeleteOrder";
		public static final String DeleteProduct = "ws/DeleteProduct";
		public static final String DeleteStoreProductGroup = "ws/DeleteStoreProductGroup";
		public static final String editInformation = "ws/editInformation";
		public static final String EditProduct = "ws/EditProduct";
		public static final String editPromotions = "ws/editPromotions";
		public static final String EditStore = "ws/EditStore";
		public static final String EditStoreProductGroup = "ws/EditStoreProductGroup";
		public static final String FORGET_PWD = "ws/FORGET_PWD";
		public static final String GetAvtivityAndProducts = "ws/GetAvtivityAndProducts";
		public static final String GetBrandsImAccounts = "ws/GetBrandsImAccounts";
		public static final String GetCustomer = "ws/GetCustomer";
		public static final String GetCustomerList = "ws/GetCustomerList";
		public static final String getInformation = "ws/getInformation";
		public static final String getInformationList = "ws/getInformationList";
		public static final String GetOfficialProduct = "ws/GetOfficialProduct";
		public static final String getOrder = "ws/getOrder";
		public static final String GetOrderList = "ws/GetOrderList";
		public static final String GetOrganization = "ws/GetOrganization";
		public static final String GetPreferenceList = "ws/GetPreferenceList";
		public static final String GetProduct = "ws/GetProduct";
		public static final String getProductCategory = "ws/getProductCategory";
		public static final String GetProductLibrary = "ws/GetProductLibrary";
		public static final String GetProductList = "ws/GetProductList";
		public static final String getPromotionList = "ws/getPromotionList";
		public static final String GetPromotionsShare = "ws/GetPromotionsShare";
		public static final String GetSalesOrder = "ws/GetSalesOrder";
		public static final String GetStore = "ws/GetStore";
		public static final String GetStoreProductGroupList = "ws/GetStoreProductGroupList";
		public static final String RESET_PWD = "ws/RESET_PWD";
		public static final String saveInformation = "ws/saveInformation";
		public static final String saveProducts = "ws/saveProducts";
		public static final String savePromotions = "ws/savePromotions";
		public static final String searchStore = "ws/searchStore";
		public static final String SendDeviceInfo = "ws/SendDeviceInfo";
		public static final String SendMsg = "ws/SendMsg";
		public static final String SendPromotionsSms = "ws/SendPromotionsSms";
		public static final String showPromotions = "ws/showPromotions";
		public static final String TodayRecommedList = "ws/TodayRecommedList";
		/**
		 * The only entry here without the "ws/" prefix; its value equals Url.VerifyAccount.
		 */
		public static final String VerifyAccount = "VerifyAccount";
		public static final String verifyIdentity = "ws/verifyIdentity";
		public static final String VerifyJobNumber = "ws/VerifyJobNumber";
		public static final String VerifyPassword = "ws/VerifyPassword";
		public static final String VerifyPhoneNumber = "ws/VerifyPhoneNumber";
		public static final String VerifySignCode = "ws/VerifySignCode";
	}

	/** 请求参数与返回报文的公共字段名 */
	public static class HttpKey {
		/**
		 * These are the names actually sent, and several differ from their constant names:
		 * TimesSamp sends "timestamp", Version sends "v" and Password sends "password".
		 */
		public static final String AppKey = "appkey";
		public static final String BALANCE = "BALANCE";
		public static final String CARDID = "CARDID";
		/**
		 * ChoiseAreaDialog reads the area list from the reply under Data, and on its failure reply
		 * shows the text under Message as a toast.
		 */
		public static final String Data = "Data";
		public static final String Digest = "digest";
		public static final String FACEVALUE = "FACEVALUE";
		public static final String Id = "Id";
		public static final String Message = "Message";
		public static final String origin = "origin";
		public static final String Password = "password";
		/**
		 * SUCCESS_CODE and TIMEOUT_CODE are strings, so a value read under this key must be
		 * compared as text with equals, not as a number or with ==.
		 */
		public static final String ResultCode = "ResultCode";
		public static final String storeMasterId = "storeMasterId";
		public static final String TimesSamp = "timestamp";
		public static final String Token = "token";
		public static final String Username = "username";
		public static final String Version = "v";
	}

	/** 返回数据的字段名 */
	public static class HttpResultKey {
		/**
		 * Keys are matched case-sensitively in JSON, so entries below that differ only in case
		 * name different fields.
		 */
		public static final String activityName = "activityName";
		public static final String ADD_TIME = "ADD_TIME";
		public static final String ADVERTISE_IMAGE = "ADVERTISE_IMAGE";
		public static final String ADVERTISE_TYPE = "ADVERTISE_TYPE";
		public static final String ADVERTISE_URL = "ADVERTISE_URL";
		public static final String Albums = "Albums";
		public static final String amount = "amount";
		public static final String bankaccount = "bankaccount";
		public static final String bankname = "bankname";
		public static final String birthday = "birthday";
		public static final String BRAND_ARRAY = "BRAND_ARRAY";
		public static final String BRAND_ID = "BRAND_ID";
		public static final String BRAND_NAME = "BRAND_NAME";
		public static final String buyerRemark = "buyerRemark";
		public static final String Category = "Category";
		public static final String CategoryContent = "CategoryContent";
		public static final String CategoryId = "CategoryId";
		public static final String CategoryImgUrl = "CategoryImgUrl";
		public static final String CategoryName = "CategoryName";
		public static final String clickdate = "clickdate";
		public static final String clicks = "clicks";
		public static final String Color_Basetitle = "Color_Basetitle";
		public static final String Color_Id = "Color_Id";
		public static final String Color_Title = "Color_Title";
		public static final String consignee = "consignee";
		public static final String COUNT = "COUNT";
		public static final String Countorderlist = "Countorderlist";
		public static final String customer = "customer";
		public static final String data = "data";
		public static final String day = "day";
		public static final String dayvisits = "dayvisits";
		public static final String deliveryAddress = "deliveryAddress";
		public static final String description = "description";
		public static final String discount = "discount";
		public static final String effectiveTime = "effectiveTime";
		public static final String email = "email";
		public static final String endTime = "endTime";
		public static final String flage = "flage";
		public static final String gender = "gender";
		public static final String Gifts = "Gifts";
		/**
		 * Id and id are two separate keys; reading a reply with the wrong one finds no value.
		 */
		public static final String Id = "Id";
		public static final String id = "id";
		public static final String Image_300_300 = "Image_300_300";
		public static final String Images = "Images";
		public static final String img_url = "img_url";
		public static final String incomeRange = "incomeRange";
		public static final String informationList = "informationList";
		public static final String INTEGRAL = "INTEGRAL";
		/**
		 * The same applies to INTEGRAL and integral, and further down to ProductName and
		 * productName, Rebates and rebates, Stock and stock, storeUrl and storeurl, and Url and
		 * url.
		 */
		public static final String integral = "integral";
		public static final String INTEGRAL_DES = "INTEGRAL_DES";
		public static final String IS_SHOW_PHONE_NUM = "IS_SHOW_PHONE_NUM";
		public static final String isToCart = "isToCart";
		public static final String MarketPrice = "MarketPrice";
		public static final String masterName = "masterName";
		public static final String message = "message";
		public static final String MONEY_COUNT = "MONEY_COUNT";
		public static final String MONTH_SUMMARY = "MONTH_SUMMARY";
		public static final String myorder = "myorder";
		public static final String myorderrate = "myorderrate";
		public static final String nickname = "nickname";
		public static final String offersDescription = "offersDescription";
		public static final String offersImages = "offersImages";
		public static final String operatingTime = "operatingTime";
		public static final String orderDescription = "orderDescription";
		public static final String orderedTime = "orderedTime";
		public static final String orderList = "orderList";
		public static final String orderNo = "orderNo";
		public static final String orderStatusName = "orderStatusName";
		public static final String orders = "orders";
		public static final String ordersOffers = "ordersOffers";
		public static final String orderStatusUrl = "orderStatusUrl";
		public static final String original_path = "original_path";
		public static final String OTHER_CONTACTS = "OTHER_CONTACTS";
		public static final String Package_Basetitle = "Package_Basetitle";
		public static final String Package_Id = "Package_Id";
		public static final String Package_Title = "Package_Title";
		public static final String passPort = "passPort";
		public static final String PAY_AMOUNT = "PAY_AMOUNT";
		public static final String PAY_BACKURL = "PAY_BACKURL";
		public static final String PAY_FRONTURL = "PAY_FRONTURL";
		public static final String PAY_ID = "PAY_ID";
		public static final String PAY_REMARK = "PAY_REMARK";
		public static final String PAY_TITLE = "PAY_TITLE";
		public static final String PAY_TN = "PAY_TN";
		public static final String PAY_TYPE = "PAY_TYPE";
		public static final String paymentTime = "paymentTime";
		public static final String payurl = "payurl";
		public static final String phoneNumber = "phoneNumber";
		/**
		 * PREVIEW_URL and PreviewUrl are distinct keys, not two spellings of one.
		 */
		public static final String PREVIEW_URL = "PREVIEW_URL";
		public static final String PreviewUrl = "PreviewUrl";
		public static final String Price = "Price";
		public static final String product = "product";
		public static final String productDescription = "productDescription";
		public static final String ProductGroup = "ProductGroup";
		public static final String productId = "productId";
		public static final String productImage = "productImage";
		/**
		 * The suffixes are part of the key, so productImage, productImage_300_300 and
		 * productImage_688_320 are three different fields.
		 */
		public static final String productImage_300_300 = "productImage_300_300";
		public static final String productImage_688_320 = "productImage_688_320";
		public static final String productList = "productList";
		public static final String ProductName = "ProductName";
		public static final String productName = "productName";
		public static final String productPrice = "productPrice";
		public static final String profit = "profit";
		public static final String quantity = "quantity";
		public static final String Rebates = "Rebates";
		public static final String rebates = "rebates";
		public static final String result = "result";
		public static final String ReturnMoney7day = "ReturnMoney7day";
		public static final String SALE_ORDER = "SALE_ORDER";
		/**
		 * SALES, Sales and sales are three distinct keys.
		 */
		public static final String SALES = "SALES";
		public static final String Sales = "Sales";
		public static final String sales = "sales";
		public static final String SALES_MYORDER = "SALES_MYORDER";
		public static final String SellPrice = "SellPrice";
		public static final String share_url = "share_url";
		public static final String shippingRates = "shippingRates";
		public static final String Skus = "Skus";
		public static final String status = "status";
		public static final String Stock = "Stock";
		public static final String stock = "stock";
		public static final String store = "store";
		public static final String STORE_ID = "STORE_ID";
		public static final String STORE_NAME = "STORE_NAME";
		public static final String storeLogo = "storeLogo";
		public static final String storeName = "storeName";
		public static final String storeUrl = "storeUrl";
		public static final String storeurl = "storeurl";
		public static final String Superb = "Superb";
		public static final String THEME_ID = "THEME_ID";
		public static final String THEME_NAME = "THEME_NAME";
		public static final String THEME_THUMBNAIL = "THEME_THUMBNAIL";
		public static final String title = "title";
		public static final String TOTAL_SALES = "TOTAL_SALES";
		public static final String totalBuyAmount = "totalBuyAmount";
		public static final String totalBuyMoney = "totalBuyMoney";
		public static final String totalPrice = "totalPrice";
		public static final String totalStores = "totalStores";
		public static final String type = "type";
		public static final String Unit_Basetitle = "Unit_Basetitle";
		public static final String Unit_Id = "Unit_Id";
		public static final String Unit_Title = "Unit_Title";
		public static final String Url = "Url";
		public static final String url = "url";
		public static final String WECHAT_NUM = "WECHAT_NUM";
	}

	/** Intent 传值的键 */
	public static class IntentKey {
		/**
		 * Keys for Intent extras. The sending and receiving screens must use the same constant,
		 * and the type put under a key must match the type read back.
		 */
		public static final String ACTIVITY_ID = "ACTIVITY_ID";
		public static final String ADDBANK = "ADDBANK";
		public static final String addgoods = "addgoods";
		public static final String customerid = "customerid";
		public static final String GET_PRODUCT = "GET_PRODUCT";
		public static final String GROUP_INFO = "GROUP_INFO";
		public static final String HOT_VIEW = "HOT_VIEW";
		public static final String ID = "ID";
		public static final String img = "img";
		public static final String info = "info";
		public static final String ISFROM_MYSHOP = "ISFROM_MYSHOP";
		public static final String ISHOTSALE = "ISHOTSALE";
		public static final String jsongoods = "jsongoods";
		public static final String LOAD_INFO = "LOAD_INFO";
		public static final String login = "login";
		public static final String MODIFY_GROUP = "MODIFY_GROUP";
		public static final String MODIFY_RESULT = "MODIFY_RESULT";
		public static final String MODIFY_TYPE = "MODIFY_TYPE";
		public static final String OEDER_INFO = "OEDER_INFO";
		public static final String ORDER_NO = "ORDER_NO";
		public static final String order_type = "order_type";
		public static final String orderid = "orderid";
		public static final String ordernum = "ordernum";
		public static final String PREVIEW = "PREVIEW";
		public static final String preview_url = "preview_url";
		public static final String PRODUCTID = "PRODUCTID";
		public static final String PRODUCTINFO = "PRODUCTINFO";
		public static final String RECOMMEND_TAG = "RECOMMEND_TAG";
		/**
		 * Same text as Shared.SALES_JSON, but the two never clash, since one names an Intent extra
		 * and the other a preference.
		 */
		public static final String SALES_JSON = "SALES_JSON";
		public static final String SETCREDIT = "SETCREDIT";
		public static final String SHARE_GOOD = "SHARE_GOOD";
		public static final String SHARE_NEWS = "SHARE_NEWS";
		public static final String SHARE_SALES = "SHARE_SALES";
		public static final String SHARE_SHOP = "SHARE_SHOP";
		/**
		 * Same text as HttpResultKey.share_url, as url below matches HttpResultKey.url, but these
		 * name Intent extras, not reply fields.
		 */
		public static final String share_url = "share_url";
		public static final String STATUS = "STATUS";
		public static final String STOREID = "STOREID";
		public static final String storeinfo = "storeinfo";
		public static final String TAG = "TAG";
		public static final String TAG_SEARCH_ALL = "TAG_SEARCH_ALL";
		public static final String url = "url";
		public static final String WEB_TITLE = "WEB_TITLE";
	}

	/** IntentKey.login / IntentKey.addgoods 的取值（0 表示未传） */
	public static class IntentValue {
		/** 注册 */
		public static final int reg = 1;
		/** 忘记密码 */
		public static final int fogetpwd = 2;
		/** 从我的店铺进入 */
		public static final int myshop = 3;
	}

	/** SharedPreferences 的键 */
	public static class Shared {
		/**
		 * Preference keys. Values are stored under this literal text, so changing a key's text
		 * leaves data saved under the old text unread after an update.
		 */
		public static final String hall_list = "hall_list";
		public static final String HOT_TIME_AUTO = "HOT_TIME_AUTO";
		public static final String HOT_TIME_SHARE = "HOT_TIME_SHARE";
		public static final String myshop = "myshop";
		public static final String NETREMIND = "NETREMIND";
		public static final String oneint = "oneint";
		public static final String password = "password";
		public static final String PROFIT_JSON = "PROFIT_JSON";
		public static final String SALES_JSON = "SALES_JSON";
		public static final String StoreId = "StoreId";
		public static final String StoreMasterId = "StoreMasterId";
		public static final String today_recomend_advertisement = "today_recomend_advertisement";
		public static final String today_recomend_good = "today_recomend_good";
		public static final String today_recomend_hot = "today_recomend_hot";
		public static final String today_recomend_list = "today_recomend_list";
		public static final String today_recomend_time = "today_recomend_time";
		public static final String today_recomend_type = "today_recomend_type";
		public static final String token = "token";
		public static final String username = "username";
		public static final String VERSION_TIME = "VERSION_TIME";
	}

	/** 下载状态（DownloadSharedPreferences）的键 */
	public static class download {
		/**
		 * Keys for the saved download state. As with Shared, the text itself is what is stored, so
		 * changing it orphans values already saved.
		 */
		public static final String BACKDOWN = "BACKDOWN";
		public static final String DOWNLOADEDVERSION = "DOWNLOADEDVERSION";
		public static final String DOWNLOADINGOFFSET = "DOWNLOADINGOFFSET";
		public static final String DOWNLOADINGVERSION = "DOWNLOADINGVERSION";
		public static final String INSTALLURL = "INSTALLURL";
		public static final String SHOWNOTIFY = "SHOWNOTIFY";
		public static final String USERCHECK = "USERCHECK";
	}

	/** 选货列表的排序方式（请求参数 sort，与 ActAddGoods 直接发送的 1 库存、2 返利、3 价格、4 销量相同） */
	public static class AddGoodSort {
		/** 默认 */
		public static final int goods_sort_def = 0;
		/** 库存 */
		public static final int goods_sort_stock = 1;
		/** 返利 */
		public static final int goods_sort_rebates = 2;
		/** 价格 */
		public static final int goods_sort_price = 3;
		/** 销量 */
		public static final int goods_sort_sales = 4;
	}

	/** 店铺商品列表的排序方式（请求参数 sort） */
	public static class ShopGoodsSort {
		/** 默认 */
		public static final int goods_sort_def = 0;
		/** 销量 */
		public static final int goods_sort_sales = 1;
		/** 价格 */
		public static final int goods_sort_price = 2;
		/** 返利 */
		public static final int goods_sort_rebates = 3;
		/** 库存 */
		public static final int goods_sort_stock = 4;
		/** 上架时间 */
		public static final int goods_sort_addtime = 5;
		/** 推荐 */
		public static final int goods_sort_rec = 6;
		/** 分类 */
		public static final int goods_sort_type = 7;
	}

	/** 短信验证码类型（请求参数 smstype）：1 注册，2 忘记密码，3 更换手机号 */
	public static class VeriyCodeType {
		/**
		 * A String, unlike the int sort codes above, so it is sent as text exactly as it stands;
		 * it is the change-number type among the three listed.
		 */
		public static final String SMSTYPE_CHANGE = "3";
	}
}
