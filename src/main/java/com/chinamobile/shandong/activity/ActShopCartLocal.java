/*
 * Shows the locally stored shopping cart as a list of rows that can be ticked, keeps a total for
 * the ticked rows, and sends those rows on to order confirmation. Rows are loaded from BulkUtils
 * when the screen is created, and each order's JSON gets its stored price, count and id added. The
 * adapter keeps the ticks in an array keyed by position, and the total, the checkout and the
 * select-all box all read it. The plus and minus buttons change a row's count in the database and
 * in the row's tag, and a long press deletes a row. Each of these changes ends in onRefreshAll,
 * and the flag field lets code change the select-all box without re-ticking or clearing every row.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.adapter.CarAdapter;
import com.chinamobile.shandong.adapter.CarViewHolder;
import com.chinamobile.shandong.bean.Bulk;
import com.chinamobile.shandong.util.BulkUtils;
import com.chinamobile.shandong.widget.Spanny;

import java.util.List;
import java.util.Locale;

/**
 * 本地购物车
 */
@SuppressLint("InflateParams")
public class ActShopCartLocal extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemLongClickListener {

    private CheckBox mSelectAll;
    private Button mPayBtn;
    private ListView mPullListView;
    private CarAdapter mAdapter;
    private TextView mPayTitle;
    private TextView mPayTxt;
    private int mSelectCount = 0;
    /**
     * Cart rows as loaded at creation, in database order; this array is what the adapter is given.
     */
    private JSONArray mCarArray = new JSONArray();
    private int editCount1 = 1;  //今天的数量
    private int editCount2 = 1;  //传过来的数量
    private Object totleBig1 = 0; //今天的
    private Object totleBig2 = 0; //传过来的
    /**
     * Total of the ticked rows as last computed by onRefreshAll or onRefreshPayTxt; checkout
     * compares it with mTotalMinPrice.
     */
    private double mTotlePrice = 0;
    private boolean isSelectAll = false;
    /**
     * Per-row subtotals keyed by list position, written by the plus, minus and row-click handlers
     * and summed by onRefreshPayTxt.
     */
    SparseArray<Double> totleList = new SparseArray<Double>();
    /**
     * TotalMinPrice of the last loaded row; it stays null when the cart is empty.
     */
    private String mTotalMinPrice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shopcar);
        initTitleBar();
        mSelectAll = (CheckBox) findViewById(R.id.select_all);
        mSelectAll.setOnCheckedChangeListener(this);
        mPayTitle = (TextView) findViewById(R.id.balance_title);
        mPayTxt = (TextView) findViewById(R.id.balance_txt);
        mPayBtn = (Button) findViewById(R.id.balance_btn);
        mPayBtn.setOnClickListener(this);
        mPayTitle.setText("合计：¥ 0.00");
        mPayTxt.setText("总额：¥ 0.00");
        mPullListView = (ListView) findViewById(R.id.pull_refresh_list);
        mPullListView.setDividerHeight(2);
        mPullListView.setEmptyView(findViewById(R.id.ll_null));
        mPullListView.setOnItemLongClickListener(this);
        mAdapter = new CarAdapter(this) {
            @Override
            protected void checkBoxChanged(int count) {
                // Becomes false as soon as any stored tick is false; positions that were never
                // written to the tick array are not counted.
                boolean isAllChecked = true;
                SparseBooleanArray checkStateArray = mAdapter.getSelecteds();
                for (int i = 0; i < checkStateArray.size(); i++) {
                    if (checkStateArray.valueAt(i) == false) {
                        isAllChecked = checkStateArray.valueAt(i);
                    }
                }
                // Ticking the box here leaves flag false, so onCheckedChanged runs and ticks every
                // row; unticking sets flag first so the other rows keep their ticks.
                if (count == mAdapter.getData().size() && isAllChecked == true) {
                    mSelectAll.setChecked(true);
                } else if (isAllChecked == false) {
                    flag = true;
                    mSelectAll.setChecked(false);
                }
                flag = false;
            }
        };
        mPullListView.setAdapter(mAdapter);
        mSelectAll.setOnCheckedChangeListener(this);

        initSqlData();
    }

    /**
     * 解析数据库数据
     */
    private void initSqlData() {
        // Each stored order becomes one row: its JSON plus OrderPrice2, ShopCount2 and orderId,
        // the keys that the total, the plus and minus buttons, checkout and delete read.
        List<Bulk> dbManager = BulkUtils.getOrderList();
        int size = dbManager.size();
        for (int position = 0; position < size; position++) {
            Bulk orderList = dbManager.get(position);
            String orderPrice = orderList.getOrderPrice();
            int shopCount = orderList.getShopCount();
            JSONObject json = JSON.parseObject(orderList.getOrderJson());
            json.put("OrderPrice2", orderPrice);
            json.put("ShopCount2", shopCount);
            json.put("orderId", orderList.getOrderId());
            // Overwritten on every pass, so the last row's minimum is the one checkout uses.
            mTotalMinPrice = json.getString("TotalMinPrice");
            mCarArray.add(json);
            Log.e("DbManager", "==========json==：  " + json);
        }
        mAdapter.setData(mCarArray);
        // Computes the opening total and button label from whatever ticks the adapter already
        // holds.
        onRefreshAll();
    }

    //判断数据选中的长度
    private boolean isCheckBoxSelected() {
        SparseBooleanArray select = mAdapter.getSelecteds();
        boolean result = false;
        if (select.size() > 0) {
            // Returns true as soon as one tick is true; an empty tick array gives false.
            for (int i = 0; i < select.size(); i++) {
                boolean a = select.valueAt(i);
                if (a) {
                    result = a;
                }
            }
        }
        return result;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.balance_btn:
                if (!isCheckBoxSelected()) {
                    Toast.makeText(this, "请选择商品", Toast.LENGTH_LONG).show();
                    return;
                }

                JSONArray carArray = new JSONArray();
                // The database is read again and matched to the ticks by index, so its rows must
                // come back in the same order as the listed rows.
                List<Bulk> dbManage = BulkUtils.getOrderList();
                int size = dbManage.size();
                // Buy limits are checked only when the ticked total is below the minimum. For
                // example, with a minimum of 100, a total of 80 checks each ticked row's shop
                // count against BuyLimit, while a total of 120 skips the check.
                if (mTotlePrice < Double.parseDouble(mTotalMinPrice)) {
                    for (int position = 0; position < size; position++) {
                        Bulk orderList = dbManage.get(position);
                        String orderPrice = orderList.getOrderPrice();
                        int shopCount = orderList.getShopCount();
                        JSONObject json = JSON.parseObject(orderList.getOrderJson());
                        if (mAdapter.getSelecteds().get(position)) {
                            int buyLimit = json.getIntValue("BuyLimit");
                            if (shopCount < buyLimit) {
                                String productName = json.getString("ProductName");
                                // The first ticked row short of its BuyLimit stops checkout, and
                                // the order screen does not open.
                                Toast.makeText(this, productName + "未达到起购数量：" + buyLimit, Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                Log.e("DbManager", "==========json==：  " + json);
                            }
                        }
                    }
                }
                // Rebuilds the ticked rows with the same extra keys as initSqlData, using fresh
                // database values rather than the listed copies.
                for (int position = 0; position < size; position++) {
                    Bulk orderList = dbManage.get(position);
                    String orderPrice = orderList.getOrderPrice();
                    int shopCount = orderList.getShopCount();
                    JSONObject json = JSON.parseObject(orderList.getOrderJson());
                    if (mAdapter.getSelecteds().get(position)) {
                        json.put("OrderPrice2", orderPrice);
                        json.put("ShopCount2", shopCount);
                        json.put("orderId", orderList.getOrderId());

                        carArray.add(json);
                        Log.e("DbManager", "==========json==：  " + json);
                    }
                }

                Intent intent = new Intent(this, ActConfirmOrder.class);
                // The confirmation screen receives the ticked rows as one JSON array string under
                // the key data.
                intent.putExtra("data", carArray.toJSONString());
                startActivity(intent);
                break;
            case R.id.ib_add:
                // The button's tag holds the row's count view, position, Stock, SellPrice,
                // ShopCount2 and orderId.
                JSONObject tag = (JSONObject) arg0.getTag();
                TextView textView = (TextView) tag.get("CountTextView");
                int position = tag.getIntValue("position");
                int Stock = tag.getIntValue("Stock"); //获取最大库存数量
                String price = tag.getString("SellPrice"); //获取单价

                // The count is read back from the tag on each press, so the value put into the tag
                // below is where the next press starts.
                editCount1 = Integer.parseInt(tag.getString("ShopCount2")); //当前传递的数量
                // A row already at its Stock is not raised; for example, Stock 5 with a count of 5
                // stops here.
                if (editCount1 >= Stock) {
                    Toast.makeText(this, "超过最大库存！", Toast.LENGTH_LONG).show();
                    return;
                }
                editCount1++;   //增加还是减少数量
                Log.e("multiplyBigDecimal", "==========EditCount===：   " + editCount1); //增加之后的数量
                Log.e("multiplyBigDecimal", "==========price===：   " + price);
                //计算实际金额
                Double multiplyBigDecimal = BulkUtils.multiplyBigDecimal(price, String.valueOf(editCount1));
                // For example, SellPrice 12.5 raised from 2 to 3 stores 37.5 as this row's
                // subtotal under its position.
                totleList.put(position, multiplyBigDecimal);//修改指定key对应的value值
                Log.e("multiplyBigDecimal", "==========big===：   " + multiplyBigDecimal);

                // The database, the tag and the count view all get the new count before the total
                // is redrawn.
                BulkUtils.updateOrderList(tag.getString("orderId"), editCount1, multiplyBigDecimal); //更新数据库数据
                tag.put("ShopCount2", editCount1); //更新数据源数据
                tag.put("OrderPrice2", multiplyBigDecimal); // the subtotal the row shows, as stored

                mAdapter.setEditCount(textView, editCount1);
                totleBig1 = multiplyBigDecimal;
                onRefreshAll();
                Log.e("editCount", "==================增加库存====：" + editCount1);
                break;
            case R.id.ib_minus:
                JSONObject tagSub = (JSONObject) arg0.getTag();
                int positon = tagSub.getIntValue("position");
                TextView subTextView = (TextView) tagSub.get("CountTextView");
                String sellPrice = tagSub.getString("SellPrice");

                editCount2 = Integer.parseInt(tagSub.getString("ShopCount2"));
                // A count never drops below 1; removing a row is done with a long press instead.
                if (editCount2 <= 1) {
                    Toast.makeText(this, "不能小于1", Toast.LENGTH_LONG).show();
                    return;
                }
                editCount2--; //增加还是减少数量
                Log.e("multiplyBigDecimal", "==========EditCount===：   " + editCount2);
                Log.e("multiplyBigDecimal", "==========price===：   " + sellPrice);
                //计算实际金额
                Double multiplyBigDecimal2 = BulkUtils.multiplyBigDecimal(sellPrice, String.valueOf(editCount2));
                // For example, SellPrice 12.5 lowered from 3 to 2 stores 25.0 under this row's
                // position.
                totleList.put(positon, multiplyBigDecimal2);//修改指定key对应的value值
                Log.e("multiplyBigDecimal", "==========big===：   " + multiplyBigDecimal2);

                BulkUtils.updateOrderList(tagSub.getString("orderId"), editCount2, multiplyBigDecimal2); //更新数据库数据
                tagSub.put("ShopCount2", editCount2); //更新数据源数据
                tagSub.put("OrderPrice2", multiplyBigDecimal2); // the subtotal the row shows, as stored
                mAdapter.setEditCount(subTextView, editCount2); //设置显示值
                totleBig1 = multiplyBigDecimal2;
                onRefreshAll();
                Log.e("editCount", "==================减少库存====：" + editCount2);
                break;
            default:
                break;
        }
    }

    /**
     * Sums the subtotals stored under keys 0 to size-1, skips missing keys, and shows the sum as
     * both totals.
     */
    private void onRefreshPayTxt(SparseArray<Double> totleList) {
        //动态计算展示总价
        Double totlePrice = 0.00;
        int size = totleList.size();
        for (int i = 0; i < size; i++) {
            Double double1 = totleList.get(i);
            if (double1 != null) {
                Log.e("DbManager", "==========Double==：  " + double1);
                totlePrice = BulkUtils.addBigDecimal(totlePrice, double1);
            }
        }
        mTotlePrice = totlePrice;
        String totlePriceStr = BulkUtils.priceNumberFormat(mTotlePrice);
        mPayTitle.setText("合计：" + (TextUtils.isEmpty(totlePriceStr) ? "0.00" : totlePriceStr));
        mPayTxt.setText("总额：" + (TextUtils.isEmpty(totlePriceStr) ? "0.00" : totlePriceStr));
        Log.e("DbManager", "==========totleList==：  " + totleList);
        // Unticking here leaves flag as it is; if flag is false, onCheckedChanged then clears
        // every row's tick.
        if (mSelectAll.isChecked()) {
            mSelectAll.setChecked(false);
        }
    }

    /**
     * 刷新选中商品的合计金额和结算按钮
     */
    public void onRefreshAll() {
        Log.d("shopcat", "onRefreshAll");
        double price = 0;
        JSONArray goodsArray = mAdapter.getData();
        int count = goodsArray.size();
        for (int index = 0; index < count; index++) {
            // Only ticked rows count, each at SellPrice times ShopCount2; for example, ticked rows
            // 12.5 × 2 and 8 × 1 give 33.0.
            if (mAdapter.getSelecteds().get(index)) {
                JSONObject goods = goodsArray.getJSONObject(index);
                String priceStr = goods.getString("SellPrice");
                String priceStr2 = goods.getString("ShopCount2");
                // A row missing either value adds nothing instead of failing to parse.
                if (!TextUtils.isEmpty(priceStr) && !TextUtils.isEmpty(priceStr2)) {
                    double p = Double.parseDouble(priceStr);
                    int num = Integer.parseInt(priceStr2);
                    price += p * num;
                }
            }
        }


        // The total is shown with two decimals, so 45.5 appears as "¥45.50".
        String priceText = String.format(Locale.US, "%.2f", price);
        mPayTitle.setText("合计：" + "¥" + priceText);
        mPayTxt.setText("总额：" + "¥" + priceText);
        //动态计算展示总价
        this.mTotlePrice = price;

        // The checkout label is rebuilt on every refresh, with the count shown smaller than the
        // text.
        Spanny spanny = new Spanny();
        spanny.append("去结算", new RelativeSizeSpan(1.1f));
        // The button counts the ticked rows (mSelectCount follows only select-all and item clicks).
        spanny.append("(" + mAdapter.getSelectedCount() + ")", new RelativeSizeSpan(0.8f));
        mPayBtn.setText(spanny);
    }


    /**
     * Sets the title text and makes the back area close this screen.
     */
    private void initTitleBar() {
        TextView tv_top_title = (TextView) this.findViewById(R.id.tv_top_title);
        tv_top_title.setText("结算");
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        ll_back.setVisibility(View.VISIBLE);
    }

    /**
     * Set to true around code-driven setChecked calls on the select-all box so onCheckedChanged
     * skips its tick-all or clear-all work; it is set back to false right after.
     */
    private boolean flag = false; // 作为判断全选是否被选中

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
        // While flag is set, the box only changes how it looks and the rows keep their ticks.
        if (!flag) {
            int size = mAdapter.getCount();

            // Ticking marks every position from 0 up to the adapter count.
            if (isChecked) {
                for (int position = 0; position < size; position++) {
                    mAdapter.getSelecteds().put(position, true);
                }
                mSelectCount = size;
            } else {
                // Unticking clears only the rows that are ticked; mSelectCount then ends at 0
                // whatever the decrements left.
                for (int position = 0; position < size; position++) {
                    if (mAdapter.getSelecteds().get(position)) {
                        mAdapter.getSelecteds().put(position, false);
                        mSelectCount--;
                    }
                }
                mSelectCount = 0;
            }
            isSelectAll = isChecked;
            // The list is redrawn so that every row checkbox shows the new tick.
            mAdapter.notifyDataSetChanged();  //更新item数据
            onRefreshAll();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long arg3) {
        JSONObject goods = mAdapter.getItem(position);   //获取点击item的数据
        CarViewHolder holder = (CarViewHolder) v.getTag();  //获取item的viewHolder
        // Toggles the row's own checkbox, then stores its state under the position value held in
        // the row data rather than the clicked index.
        holder.mSelect.toggle();  //点击item的时候控制check值变化
        JSONObject tag = mAdapter.getData().getJSONObject(position);  //获取数据源和数据模型
        if (tag != null) {  //判断数据源不为空
            int tagPosition = tag.getIntValue("position");  //data没有改变，所以所有的position都不变
            mAdapter.getSelecteds().put(tagPosition, holder.mSelect.isChecked());
            onRefreshAll();
        }

        Spanny spanny = new Spanny();
        spanny.append("去结算", new RelativeSizeSpan(1.1f));
        spanny.append("(" + mAdapter.getSelectedCount() + ")", new RelativeSizeSpan(0.8f));
        mPayBtn.setText(spanny);

        //处理全选没被选中的bug
        SparseBooleanArray s = mAdapter.getSelecteds();
        // Keeps the select-all box in step with the rows, under flag, so that moving it neither
        // ticks nor clears every row.
        if (holder.mSelect.isChecked()) {
            if (mAdapter.getData().size() == 1) {
                flag = true;
                mSelectAll.setChecked(true);
            } else {
                // Needs no false value in the tick array's text form and one entry per row; for
                // example, {0=true, 1=true} for two rows ticks the box.
                if (!s.toString().contains("false") && s.size() == mAdapter.getData().size()) { //全部item都已选中
                    flag = true;
                    mSelectAll.setChecked(true);
                }
            }
        } else {
            // Unticking one row unticks select-all but leaves the other rows ticked.
            if (mSelectAll.isChecked()) {
                flag = true;
                mSelectAll.setChecked(false);
            }
        }
        flag = false;

        String price = goods.getString("SellPrice");
        // This subtotal uses the EditCount key, not ShopCount2.
        String syCount = goods.getString("EditCount");
        //判断item每个的check的状态  它的position位置和状态对应
        if (holder.mSelect.isChecked()) {
            mSelectCount++;
            Log.e("DbManager", "==========position=++=：  " + position);
            // For example, price 8 with EditCount 2 stores 16.0 under this position.
            totleList.put(position, BulkUtils.multiplyBigDecimal(price, syCount)); //在position的位置放入totel
        } else {
            mSelectCount--;
            Log.e("DbManager", "==========position=--=：  " + position);
            // An unticked row keeps an entry of 0.00 instead of having no entry.
            totleList.remove(position);//移除掉传过来的position对应的value值
            totleList.put(position, 0.00);//在position的位置放入totel
        }
        Log.e("DbManager", "==========getCount==：  " + mAdapter.getCount());
        Log.e("DbManager", "==========mSelectCount==：  " + mSelectCount);
        // isSelectAll is true only when the running count equals the number of rows.
        this.isSelectAll = mSelectCount == mAdapter.getCount();
        Log.e("DbManager", "==========[isSelectAll]==：  " + (mSelectCount == mAdapter.getCount()));
        onRefreshAll();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {
        Log.d("aaa", "position" + position);
        // Confirm is on the negative button and cancel on the neutral one; only confirm deletes.
        new AlertDialog.Builder(this).setMessage("确认删除此订单吗？")
                .setNegativeButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        onDeleteOrder(position);
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
        // Returning true consumes the long press.
        return true;
    }

    public void onDeleteOrder(int position) {
        try {
            // The row is read before it is removed so its orderId is still available for the
            // database delete.
            JSONObject jsonData = mAdapter.getData().getJSONObject(position);
            //修改原data
            mAdapter.getData().remove(position);
            // the ticks are kept by position: the rows after the deleted one move up one place
            SparseBooleanArray selecteds = mAdapter.getSelecteds();
            // For example, with four rows and position 1 deleted, the ticks at 2 and 3 move to 1
            // and 2, and then key 3 is deleted.
            for (int i = position; i < mAdapter.getData().size(); i++) {
                selecteds.put(i, selecteds.get(i + 1));
            }
            selecteds.delete(mAdapter.getData().size());
            //移除数据库
            BulkUtils.deleteOrderListItemId(jsonData.getString("orderId"));
            //更新数量
            int count = BulkUtils.getOrderCount();
            // The stored order count drops by one after the row's record is removed.
            BulkUtils.setOrderCount(count - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
        onRefreshAll();
    }
}
