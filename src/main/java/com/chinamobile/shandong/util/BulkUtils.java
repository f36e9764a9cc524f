/*
 * Keeps a shopping order in two places: a SharedPreferences file with the order count, the
 * formatted total and a timestamp, and a database of Bulk rows on external storage. putOrder is
 * the main path. It reads every row, merges the new item into the row with the same orderId or
 * saves a new row, then writes the new total to preferences. All preference accessors share the
 * static mStore and open it lazily. The arithmetic helpers turn each argument into a double, wrap
 * it in a BigDecimal and return a double.
 */
package com.chinamobile.shandong.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.chinamobile.shandong.HeJuHuiApplication;
import com.chinamobile.shandong.bean.Bulk;
import com.chinamobile.shandong.db.DbException;
import com.chinamobile.shandong.db.DbManager;
import com.chinamobile.shandong.db.KeyValue;
import com.chinamobile.shandong.db.WhereBuilder;
import com.chinamobile.shandong.db.x;

import java.io.File;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BulkUtils {

    /**
     * Opened from the application context on first use. Each preference accessor below repeats the
     * null check, so no accessor has to be called first.
     */
    private static SharedPreferences mStore = null;

    /**
     * ORDER_XML names the preferences file; the other constants are key names inside that file.
     */
    public static String ORDER_XML = "order_xml";
    public static String ORDER_ITEM = "order_item";
    public static String ORDER_COUNT = "order_count";
    public static String ORDER_PRICE = "order_price";
    public static String SHOP_CART = "shop_cart";
    public static String DATE_MILLISECONDS = "date_milliseconds";

    /**
     * The database file sits in a hidden folder under the external storage root.
     */
    public static final String IPHOTOS_STORAGE_PATH = Environment.getExternalStorageDirectory()
            + "/.HJH/.DB";

    /**
     * Database settings shared by every database helper below: version 1, with an upgrade listener
     * that does nothing.
     */
    static DbManager.DaoConfig dbConfig = new DbManager.DaoConfig().setDbName("Bulks")
            .setDbDir(new File(IPHOTOS_STORAGE_PATH)).setDbVersion(1)
            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                }
            });

    /**
     * 设置保存数据的时间,毫秒时间轴
     *
     * @param value
     */
    public static void setCurDate(long value) {
        if (mStore == null) {
            mStore = HeJuHuiApplication.getInstance().getApplicationContext()
                    .getSharedPreferences(ORDER_XML, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mStore.edit();
        editor.putLong(DATE_MILLISECONDS, value);
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * 获取设置的时间,毫秒时间轴
     */
    public static long getCurDate() {
        if (mStore == null) {
            mStore = HeJuHuiApplication.getInstance().getApplicationContext()
                    .getSharedPreferences(ORDER_XML, Context.MODE_PRIVATE);
        }
        // Returns 0 when no time has been set, which makes isRemoveData return true.
        return mStore.getLong(DATE_MILLISECONDS, 0);
    }

    public static void setOrderCount(int value) {
        if (mStore == null) {
            mStore = HeJuHuiApplication.getInstance().getApplicationContext()
                    .getSharedPreferences(ORDER_XML, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mStore.edit();
        editor.putInt(ORDER_COUNT, value);
        editor.commit();
    }

    public static int getOrderCount() {
        if (mStore == null) {
            mStore = HeJuHuiApplication.getInstance().getApplicationContext()
                    .getSharedPreferences(ORDER_XML, Context.MODE_PRIVATE);
        }
        // Returns 0 until an order count has been stored.
        return mStore.getInt(ORDER_COUNT, 0);
    }

    /**
     * 移除订单
     */
    public static void removeOrder() {
        // Clears only the count and the total. The timestamp and the database rows stay;
        // deleteOrderList removes the rows.
        removeSharedPreferences(ORDER_COUNT);
        removeSharedPreferences(ORDER_PRICE);
    }

    /**
     * 移除指定数据
     */
    private static void removeSharedPreferences(String key) {
        if (mStore == null) {
            mStore = HeJuHuiApplication.getInstance().getApplicationContext()
                    .getSharedPreferences(ORDER_XML, Context.MODE_PRIVATE);
        }
        mStore.edit().remove(key).commit();
    }

    /**
     * 删除所有数据
     */
    public static void clearSharedPreferences() {
        if (mStore == null) {
            mStore = HeJuHuiApplication.getInstance().getApplicationContext()
                    .getSharedPreferences(ORDER_XML, Context.MODE_PRIVATE);
        }
        // Removes every key in the ORDER_XML file, including the timestamp, but no database rows.
        mStore.edit().clear().commit();
    }

    public static void setOrderPrice(String value) {
        if (mStore == null) {
            mStore = HeJuHuiApplication.getInstance().getApplicationContext()
                    .getSharedPreferences(ORDER_XML, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mStore.edit();
        editor.putString(ORDER_PRICE, value);
        editor.commit();
    }

    public static String getOrderPrice() {
        if (mStore == null) {
            mStore = HeJuHuiApplication.getInstance().getApplicationContext()
                    .getSharedPreferences(ORDER_XML, Context.MODE_PRIVATE);
        }
        // Returns an empty string when no total has been stored. Otherwise it returns the currency
        // text written by putOrder, not a plain number.
        return mStore.getString(ORDER_PRICE, "");
    }

    /**
     * Item keys share the file with ORDER_COUNT, ORDER_PRICE and DATE_MILLISECONDS, so passing one
     * of those names overwrites that entry.
     */
    public static void setOrderItem(String key, String value) {
        if (mStore == null) {
            mStore = HeJuHuiApplication.getInstance().getApplicationContext()
                    .getSharedPreferences(ORDER_XML, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mStore.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getOrderItem(String key) {
        if (mStore == null) {
            mStore = HeJuHuiApplication.getInstance().getApplicationContext()
                    .getSharedPreferences(ORDER_XML, Context.MODE_PRIVATE);
        }
        return mStore.getString(key, "");
    }

    /**
     * 获取所有值
     */
    public static Map<String, ?> getOrderAll() {
        if (mStore == null) {
            mStore = HeJuHuiApplication.getInstance().getApplicationContext()
                    .getSharedPreferences(ORDER_XML, Context.MODE_PRIVATE);
        }
        // The map holds every entry in the file: the count, the total, the timestamp and any item
        // keys.
        return mStore.getAll();
    }

    /**
     * 获取所有值
     */
    public static List<Bulk> getOrderList() {
        // Returns null when the query throws. The size log also guards against a null list from a
        // successful query.
        DbManager db = x.getDb(dbConfig);
        List<Bulk> bulks = null;
        try {
            bulks = db.selector(Bulk.class).findAll();
            Log.e("DbManager", "==========List==：  " + bulks);
            Log.e("DbManager", "==========Size==：  " + (bulks == null ? 0 : bulks.size()));
        } catch (DbException e) {
            Log.e("DbManager", "==========DbException==：  " + e.getMessage());
        }
        return bulks;
    }

    /**
     * 删除所有值
     */
    public static void deleteOrderList() {
        DbManager db = x.getDb(dbConfig);
        try {
            // Deletes every Bulk row but leaves the preference count and total unchanged.
            db.delete(Bulk.class);
        } catch (DbException e) {
            Log.e("DbManager", "==========DbException==：  " + e.getMessage());
        }
    }

    /**
     * 删除单个值
     */
    public static void deleteOrderListItemId(String orderId) {
        DbManager db = x.getDb(dbConfig);
        try {
            // Deletes only the rows whose orderId matches; the count and total in preferences are
            // not adjusted.
            db.delete(Bulk.class, WhereBuilder.b("orderId", "=", orderId));
        } catch (DbException e) {
            Log.e("DbManager", "==========DbException==：  " + e.getMessage());
        }
    }

    /**
     * 修改
     */
    public static void updateOrderList(String orderId, Object shopCount, Object orderPrice) {
        // Overwrites shopCount and orderPrice on matching rows with the given values as they are.
        // Nothing is summed and the stored total is not recomputed.
        DbManager db = x.getDb(dbConfig);
        try {
            WhereBuilder whereBuilder = WhereBuilder.b();
            whereBuilder.and("orderId", "=", orderId);
            db.update(Bulk.class, whereBuilder, new KeyValue("shopCount", shopCount),
                    new KeyValue("orderPrice", orderPrice));
        } catch (DbException e) {
            Log.e("DbManager", "==========DbException==：  " + e.getMessage());
        }
    }

    public static void putOrder(String orderId, String orderJson, String orderPrice, int shopCount)
            throws DbException {
        // A DbException from findAll, update or save goes to the caller, and the preference total
        // is then left unchanged.
        DbManager db = x.getDb(dbConfig);
        List<Bulk> bulks = db.findAll(Bulk.class);
        Log.e("DbManager", "==========bulks==：  " + bulks);
        String tOrderId = "";
        int tId = 0;
        int tCount = 0;
        String tPrice = "0";
        // Ends up as the sum of every row's stored orderPrice as it was before this call.
        double tTotal = 0;
        if (bulks != null) {
            int size = bulks.size();
            for (int i = 0; i < size; i++) {
                Bulk item = bulks.get(i);
                String orderIdTemp = item.getOrderId();
                // Each stored price is parsed as a double, so a non-numeric price throws
                // NumberFormatException.
                tTotal = addBigDecimal(tTotal, item.getOrderPrice());
                // If several rows share the orderId, the last one in the list supplies the id,
                // count and price.
                if (TextUtils.equals(orderIdTemp, orderId)) {
                    tOrderId = orderIdTemp;
                    tId = item.getId();
                    tCount = item.getShopCount();
                    tPrice = item.getOrderPrice();
                }
            }
        }
        Bulk bulkTemp = new Bulk();
        bulkTemp.setOrderId(orderId);
        bulkTemp.setOrderJson(orderJson);
        // the row's amount, price × quantity (with the amount already there), as updateOrderList keeps it
        bulkTemp.setOrderPrice(String.valueOf(addBigDecimal(multiplyBigDecimal(orderPrice, shopCount), tPrice)));
        // Replaced below by tCount + shopCount when the item merges into an existing row.
        bulkTemp.setShopCount(shopCount);
        // A matching row keeps its id, so update rewrites that row. For example, a row with count
        // 2 and price 25.0, plus "12.5" × 1, becomes count 3 and price 37.5. Without a match a new
        // row is saved and the order count goes up by one.
        if (TextUtils.equals(orderId, tOrderId)) {
            bulkTemp.setId(tId);
            bulkTemp.setShopCount(tCount + shopCount);
            db.update(bulkTemp);
        } else {
            // The count goes up only for an orderId not yet present, so it tracks distinct orders,
            // not quantities.
            setOrderCount(getOrderCount() + 1);
            db.save(bulkTemp);
        }
        Log.e("DbManager", "==========orderPrice==：  " + orderPrice);
        // 计算订单总价
        double multiplyValue = BulkUtils.multiplyBigDecimal(orderPrice, shopCount);
        // New total = orderPrice * shopCount + the stored prices of all rows, e.g. "12.5" * 2 +
        // 0 = 25.0.
        double addValue = BulkUtils.addBigDecimal(multiplyValue, tTotal);
        // The total is stored as locale currency text, e.g. 37.5 becomes 37.50 with the default
        // locale's symbol.
        setOrderPrice(BulkUtils.priceNumberFormat(addValue));
    }

    // 乘法
    public static double multiplyBigDecimal(Object obj1, Object obj2) {
        // Each argument is turned into a string and parsed as a double. Integer, Double or numeric
        // String values all work; null or non-numeric text throws NumberFormatException. The
        // BigDecimal keeps the double's binary value, so results carry double rounding rather than
        // decimal precision.
        BigDecimal bigDecimal1 = new BigDecimal(Double.parseDouble(String.valueOf(obj1)));
        BigDecimal bigDecima2 = new BigDecimal(Double.parseDouble(String.valueOf(obj2)));
        BigDecimal bigDecima3 = bigDecimal1.multiply(bigDecima2);
        return bigDecima3.doubleValue();
    }

    /**
     * This overload and those below follow the same parse, add and convert-back steps.
     */
    public static double addBigDecimal(String a, String b) {
        BigDecimal bigDecimal1 = new BigDecimal(Double.parseDouble(String.valueOf(a)));
        BigDecimal bigDecima2 = new BigDecimal(Double.parseDouble(String.valueOf(b)));
        BigDecimal bigDecima3 = bigDecimal1.add(bigDecima2);
        return bigDecima3.doubleValue();
    }

    public static double addBigDecimal(Object obj1, String obj2) {
        BigDecimal bigDecimal1 = new BigDecimal(Double.parseDouble(String.valueOf(obj1)));
        BigDecimal bigDecima2 = new BigDecimal(Double.parseDouble(String.valueOf(obj2)));
        BigDecimal bigDecima3 = bigDecimal1.add(bigDecima2);
        return bigDecima3.doubleValue();
    }

    public static double addBigDecimal(Object obj1, Object obj2) {
        BigDecimal bigDecimal1 = new BigDecimal(Double.parseDouble(String.valueOf(obj1)));
        BigDecimal bigDecima2 = new BigDecimal(Double.parseDouble(String.valueOf(obj2)));
        BigDecimal bigDecima3 = bigDecimal1.add(bigDecima2);
        return bigDecima3.doubleValue();
    }

    public static double addBigDecimal(Object obj1, Double obj2) {
        BigDecimal bigDecimal1 = new BigDecimal(Double.parseDouble(String.valueOf(obj1)));
        // obj2 goes straight into the BigDecimal, so a null Double fails when it is unboxed
        // instead of when it is parsed.
        BigDecimal bigDecima2 = new BigDecimal(obj2);
        BigDecimal bigDecima3 = bigDecimal1.add(bigDecima2);
        return bigDecima3.doubleValue();
    }

    public static double addBigDecimal(double obj1, double obj2) {
        BigDecimal bigDecimal1 = new BigDecimal(obj1);
        BigDecimal bigDecima2 = new BigDecimal(obj2);
        BigDecimal bigDecima3 = bigDecimal1.add(bigDecima2);
        return bigDecima3.doubleValue();
    }

    // 减法
    public static double subtractBigDecimal(String a, String b) {
        // Returns a minus b, with the same parsing and rounding as the helpers above.
        BigDecimal bigDecimal1 = new BigDecimal(Double.parseDouble(String.valueOf(a)));
        BigDecimal bigDecima2 = new BigDecimal(Double.parseDouble(String.valueOf(b)));
        BigDecimal bigDecima3 = bigDecimal1.subtract(bigDecima2);
        return bigDecima3.doubleValue();
    }

    public static String priceNumberFormat(Object value) {
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        // The currency symbol and separators come from the default locale; at least two decimal
        // places are always shown.
        nf.setMinimumFractionDigits(2);
        return nf.format(value);
    }

    public static int dp2px(Context context, int dpValue) {
        // The cast truncates, e.g. 10 dp at density 1.5 gives 15 px and 7 dp at 1.5 gives 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    public static boolean isRemoveData(){
        Date bDate = new Date(getCurDate());
        Date nDate = new Date(System.currentTimeMillis());
        // 15 × 60 × 1000 = 900000 ms. The result is true once fifteen minutes have passed since
        // setCurDate, and also when no time was ever set.
        return nDate.getTime() - bDate.getTime() >= 15 * 60 * 1000;
    }

}
