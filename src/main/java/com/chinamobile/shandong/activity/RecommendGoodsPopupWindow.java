/*
 * Shows a dropdown popup, one third of the screen wide, that lists categories, brands or sort
 * options and reports the tapped entry to the caller's Handler. The constructor inflates the
 * layout, then fills the shared row list from the given JSON array (or from fixed sort entries),
 * then attaches an adapter that reads that list by position. Each row's shown text is compared
 * with the title passed in, so the current choice is drawn red and the rest grey. A tap sends
 * message code 108 carrying the row's id, the popup type and the shown text.
 */
package com.chinamobile.shandong.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.util.Contents;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendGoodsPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * These three values pick which rows initValue builds and which JSON keys getView reads. The
     * chosen value is also returned in each click message under the type key.
     */
    public static int TYPE_CATEGORIES = 0x1;
    public static int TYPE_BRAND = 0x2;
    public static int TYPE_SORT = 0x3;
    private LinearLayout mlinearLayout;
    private ListView listview;
    private Context mContext;
    private Handler mhandler;
    /**
     * One JSONObject per row. It is filled once during construction and then only read, by
     * position, in the adapter.
     */
    private ArrayList<JSONObject> list = new ArrayList<JSONObject>();
    private int mType = TYPE_CATEGORIES;
    private int mCategoryId = 0;
    /**
     * The current selection's text. Rows whose shown text equals it, ignoring case, are
     * highlighted.
     */
    private String mtitle = null;

    public RecommendGoodsPopupWindow(Context context,Handler handler,int type,int categoryId,JSONArray json,String title) {
        super(context);
        mContext = context;
        mhandler = handler;
        mType = type;
        mCategoryId = categoryId;
        mtitle = title;
        // The order matters: initView looks up the ListView inside the view inflated here, and the
        // adapter reads the list that initValue fills.
        createLayout(context);
        initValue(json);
        initView();
    }

    @Override
    public void onClick(View v) {
    }

    private void createLayout(Context context) {
        mlinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.menu_goods_type, null);
        // Being focusable and outside-touchable lets a touch outside the popup close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(mlinearLayout);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // For example, a display 1080 pixels wide gives a popup width of 360.
        setWidth(width * 1 / 3);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // On many Android versions a popup with no background ignores outside touches and the Back
        // key; this empty drawable supplies one.
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Any exception here is printed and swallowed, so the list keeps whatever rows were added
     * before the failure. A type matching none of the constants leaves the list empty.
     */
    private void initValue(JSONArray json) {
        try {
            if (mType == TYPE_CATEGORIES) {
                initCategoriesList(json);
            } else if (mType == TYPE_BRAND) {
                initBrandList(json);
            } else if (mType == TYPE_SORT) {
                initSortList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds six fixed rows with sort ids 1 to 6, in the order the menu shows them.
     */
    private void initSortList() throws JSONException{
        JSONObject tmpJson1 = new JSONObject();
        tmpJson1.put("sortname", mContext.getString(R.string.myshop_default));
        tmpJson1.put("sortid", 1);
        list.add(tmpJson1);
        
        JSONObject tmpJson2 = new JSONObject();
        tmpJson2.put("sortname", mContext.getString(R.string.myshop_price));
        tmpJson2.put("sortid", 2);
        list.add(tmpJson2);
        JSONObject tmpJson3 = new JSONObject();
        tmpJson3.put("sortname", mContext.getString(R.string.myshop_sales));
        tmpJson3.put("sortid", 3);
        list.add(tmpJson3);
        JSONObject tmpJson4 = new JSONObject();
        tmpJson4.put("sortname", mContext.getString(R.string.myshop_rebates));
        tmpJson4.put("sortid", 4);
        list.add(tmpJson4);

        JSONObject tmpJson5 = new JSONObject();
        tmpJson5.put("sortname", mContext.getString(R.string.myshop_stock));
        tmpJson5.put("sortid", 5);
        list.add(tmpJson5);

        JSONObject tmpJson6 = new JSONObject();
        tmpJson6.put("sortname", mContext.getString(R.string.myshop_addtime));
        tmpJson6.put("sortid", 6);
        list.add(tmpJson6);
    }

    /**
     * Appends the brand array of every entry whose category id matches mCategoryId. If several
     * entries match, their brands are joined in array order. A synthetic row with brand id 0 is
     * then put at index 0; for example, a match with three brands gives four rows.
     */
    private void initBrandList(JSONArray ja) throws JSONException{
        JSONObject jo;
        for (int i = 0; i < ja.length(); i++) {
            jo = ja.getJSONObject(i);
            // The category id is read as a string and parsed. A non-numeric value throws
            // NumberFormatException, which initValue catches.
            if (Integer.parseInt(jo.getString(Contents.HttpResultKey.CategoryId)) == mCategoryId) {
                JSONArray jb = jo.getJSONArray(Contents.HttpResultKey.BRAND_ARRAY);
                for (int j = 0; j < jb.length(); j++) {
                    list.add(jb.getJSONObject(j));
                }
            }

        }

        jo = new JSONObject();
        jo.put(Contents.HttpResultKey.BRAND_ID, 0);
        jo.put(Contents.HttpResultKey.BRAND_NAME, mContext.getString(R.string.CkGoods_title_brand));
        list.add(0, jo);
    }

    /**
     * Copies every element of the array, in order, with no filtering.
     */
    private void initCategoriesList(JSONArray ja) throws JSONException{
        for (int i = 0; i < ja.length(); i++) {
            list.add(ja.getJSONObject(i));
        }
    }

    private void initView() {

        listview = (ListView) mlinearLayout.findViewById(R.id.listview);
        listview.setAdapter(new MyListAdapter());
    }

    private class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions. The real category, brand or sort id lives in the row
            // holder.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypeItemView itemView;
            // Recycled rows reuse the holder stored in the view's tag instead of looking up the
            // TextView again.
            if (convertView == null) {
                itemView = new TypeItemView();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_type_menu, null);

                itemView.tv_type = (TextView) convertView.findViewById(R.id.tv_type);

                convertView.setTag(itemView);
            } else {
                itemView = (TypeItemView) convertView.getTag();
            }

            // If binding throws, for example on a missing key, the exception is swallowed. The row
            // is then returned with the text and listener it held before.
            try {
                JSONObject jo = list.get(position);
                if (mType == TYPE_CATEGORIES) {
                    String str = jo.getString(Contents.HttpResultKey.CategoryName);
                    // Names containing this marker text are shown blank, and the blank text is
                    // what the highlight check and the click message then use.
                    if(str.contains("批量")){
                        itemView.tv_type.setText("");
                        
                    }else{
                        itemView.tv_type.setText(str);
                    }
                    if(mtitle.equalsIgnoreCase(itemView.tv_type.getText().toString())){//因为列表优化，所以要判断当前item选中状态
                        itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.AddNewGoodsActivity_red));
                    }else{
                        itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.grey));
                    }
                    itemView.id = jo.getInt(Contents.HttpResultKey.CategoryId);
                }else if(mType == TYPE_BRAND){
                    String str = jo.getString(Contents.HttpResultKey.BRAND_NAME);
                    if(str.contains("批量")){
                        itemView.tv_type.setText("");
                        
                    }else{
                        itemView.tv_type.setText(str);
                    }
                    // The id is read before the name may be replaced below. The shown text "all
                    // brands" is swapped for the plain brand label, and that swapped text is what
                    // gets compared with mtitle.
                    itemView.id = jo.getInt(Contents.HttpResultKey.BRAND_ID);
                    String allBrand = mContext.getString(R.string.Goods_all_brand);//修改全部商品品牌名称
                    if(allBrand.equalsIgnoreCase(itemView.tv_type.getText().toString())){
                        itemView.tv_type.setText(mContext.getString(R.string.Goods_brand));
                    }
                    if(mtitle.equalsIgnoreCase(itemView.tv_type.getText().toString())){
                        itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.AddNewGoodsActivity_red));
                    }else{
                        itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.grey));
                    }
                }else if(mType == TYPE_SORT){
                    String str = jo.getString("sortname");
                    if(str.contains("批量")){
                        itemView.tv_type.setText("");
                        
                    }else{
                        itemView.tv_type.setText(str);
                    }
                    // Sort ids are the fixed 1 to 6 set in initSortList.
                    itemView.id = jo.getInt("sortid");
                    if(mtitle.equalsIgnoreCase(itemView.tv_type.getText().toString())){
                        itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.AddNewGoodsActivity_red));
                    }else{
                        itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.grey));
                    }
                }
                // The holder is also tagged on the TextView, so the listener reads the id and text
                // bound to this row at the moment of the tap.
                itemView.tv_type.setTag(itemView);
                itemView.tv_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is only attached to tv_type, so the one case handles every
                        // tap.
                        switch (v.getId()) {
                            case R.id.tv_type:

                                // Message 108 carries a JSON object with the row's id, the popup
                                // type and its shown text. The popup itself is not dismissed here.
                                Message msg = new Message();
                                msg.what = 108;
                                JSONObject json = new JSONObject();
                                TypeItemView item = (TypeItemView) v.getTag();
                                try {
                                    json.put(Contents.HttpResultKey.id, item.id);
                                    json.put(Contents.HttpResultKey.type, mType);
                                    json.put(Contents.HttpResultKey.title, item.tv_type.getText().toString());
                                    msg.obj = json;
                                    mhandler.sendMessage(msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                });
            } catch (Exception e) {

            }
            return convertView;
        }

    }

    /**
     * Holds the row's TextView and the id most recently bound to it. The id is overwritten on
     * every getView call.
     */
    private class TypeItemView {
        TextView tv_type;
        int id;
    }
}
