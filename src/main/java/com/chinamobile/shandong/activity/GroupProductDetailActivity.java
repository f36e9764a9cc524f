/*
 * Shows the products of one store product group as grid tiles, built from group JSON passed in the
 * GROUP_INFO intent extra. Product tiles open the product URL in WebActivity. The extra empty tile
 * opens AddGroupProductActivity in modify mode, and its result replaces the group. A delete button
 * sends the remaining product ids through EditStoreProductGroupTask, and the reply arrives at the
 * handler, which then drops the product from the local list. Any successful change sets
 * mNeedRefresh, so leaving the screen returns RESULT_OK to the caller.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.task.EditStoreProductGroupTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.Log;
import com.chinamobile.shandong.util.UILApplication;
import com.chinamobile.shandong.util.VpAux;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupProductDetailActivity extends BaseActivity
{
  /**
   * Kept so the anonymous listener, handler and adapter can use the activity as a Context.
   */
  private Activity mContext = null;

  private TextView tvTopTitle = null;
  private GridView gvProduct = null;

  private MyListAdapter adapter = null;

  /**
   * The current group; its id, title and description are reused for every edit request, and its
   * text is handed to the modify screen.
   */
  private JSONObject jsonGroup = null;
  /**
   * Starts as an empty array so getCount works (it returns 1, the add tile only) before initValue
   * runs or when the extra is missing or unparsable.
   */
  private JSONArray jaProduct = new JSONArray();

  /**
   * Set only after a successful modify or delete; both back paths read it to decide whether to
   * report RESULT_OK.
   */
  private boolean mNeedRefresh = false;

  /**
   * Non-null while an edit request is in flight; the delete click refuses to start another. The
   * handler clears it on any message, and stopAllTask also clears it.
   */
  private EditStoreProductGroupTask editStoreProductGroupTask = null;
  /**
   * Id of the product being deleted; set on the delete click and read again when the success reply
   * filters the local list.
   */
  private String DELETE_ID = "";
  private String productGroup = null;

  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    allActivity.add(this);
    setContentView(R.layout.activity_group_product);
    mContext = this;
    Log.i("shb", "groupProductDetailAcitivity onCreate.");
    // initView must run before initValue, because initValue calls adapter.notifyDataSetChanged and
    // the adapter is created in initView.
    initTopBar();
    initView();
    initValue();
  }

  @SuppressLint("NewApi")
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Request code 2 matches the modify-group launch from the empty tile.
    switch (requestCode)
    {
    case 2:
      if (resultCode == Activity.RESULT_OK)
      {
        String group = data.getExtras().getString(Contents.IntentKey.GROUP_INFO, "");
        // An empty string is the default when the result has no group info; the current data then
        // stays as it is.
        if (!"".equals(group))
        {
          try
          {
            jsonGroup = new JSONObject(group);
            // If the product key is missing, getJSONArray throws. jsonGroup is already replaced at
            // that point, but jaProduct keeps the old list and mNeedRefresh stays false.
            jaProduct = jsonGroup.getJSONArray(Contents.HttpResultKey.product);
            adapter.notifyDataSetChanged();
            mNeedRefresh = true;
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
          Log.i("shb", "onActivityResult:" + group);
        }
      }
      break;
    }
  }

  private void initView()
  {
    gvProduct = (GridView) findViewById(R.id.pull_ref_group_product_list);
    adapter = new MyListAdapter();
    gvProduct.setAdapter(adapter);
  }

  @SuppressLint("NewApi")
  private void initValue()
  {
    // Same parsing as onActivityResult but without setting mNeedRefresh, since this is the initial
    // load and not a change.
    String group = getIntent().getExtras().getString(Contents.IntentKey.GROUP_INFO, "");
    if (!"".equals(group))
    {
      try
      {
        jsonGroup = new JSONObject(group);
        jaProduct = jsonGroup.getJSONArray(Contents.HttpResultKey.product);
        adapter.notifyDataSetChanged();
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    Log.i("shb", "detail oncreate:" + group);
  }

  private void initTopBar()
  {
    tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
    tvTopTitle.setText(R.string.group_title);
    LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
    ll_back.setOnClickListener(mClickListener);
    ll_back.setVisibility(View.VISIBLE);
  }

  /**
   * On a true result, rebuilds jaProduct without DELETE_ID, so ids [a,b,c] with DELETE_ID b become
   * [a,c]. The new group is the first element of the reply's ProductGroup array. Any exception,
   * including a null reply, ends in the timeout toast and cancels the task.
   */
  private void onEditStoreProductGroupSuccess(JSONObject json) throws JSONException {
    try
    {
      if (json.getBoolean(Contents.HttpResultKey.result))
      {
        Toast.makeText(mContext, getString(R.string.edit_group_success), Toast.LENGTH_SHORT).show();
        JSONArray temp = new JSONArray();
        for (int i = 0; i < jaProduct.length(); i++)
        {
          JSONObject j = jaProduct.getJSONObject(i);
          if (!DELETE_ID.equals(j.getString(Contents.HttpResultKey.id)))
          {
            temp.put(j);
          }
        }
        jaProduct = temp;
        // getString on an array value yields the array's JSON text.
        productGroup = json.getString(Contents.HttpResultKey.ProductGroup);
        jsonGroup = json.getJSONArray(Contents.HttpResultKey.ProductGroup).getJSONObject(0);
        adapter.notifyDataSetChanged();
        mNeedRefresh = true;
      }
      else
      {
        Toast.makeText(mContext, json.getString(Contents.HttpResultKey.message), Toast.LENGTH_SHORT).show();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
      stopAllTask();
    }
  }

  private Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      // Every message dismisses the loading dialog and clears the task reference first, so a new
      // delete can start whatever the outcome.
      LoadingDialog.dismissLoading();
      JSONObject jsonObject = null;
      editStoreProductGroupTask = null;
      try
      {
        // A null obj leaves jsonObject null; only the 130 branch reads it, and the success
        // handler's catch-all turns that into the timeout toast.
        if (msg.obj != null)
        {
          jsonObject = new JSONObject(msg.obj.toString());
        }
        // 130 carries the edit reply, 131 only shows the timeout toast, 155 only cancels the task,
        // and 0 does both.
        switch (msg.what)
        {
        case 130:
          onEditStoreProductGroupSuccess(jsonObject);
          break;

        case 131:
          Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
          break;

        case 155:
          stopAllTask();
          break;

        case 0:
          Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
          stopAllTask();
          break;
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
        stopAllTask();
      }
    }
  };

  @Override
  public void onBackPressed()
  {
    // Without a change no result is set, so the caller receives the default RESULT_CANCELED.
    if (mNeedRefresh)
    {
      Intent intent = new Intent();
      setResult(Activity.RESULT_OK, intent);
    }
    finish();
  }

  /**
   * A single listener serves the back bar, product tiles, empty tiles and delete buttons, and
   * dispatches by view id. Data travels in view tags: the product URL on the tile, the product id
   * on the delete button.
   */
  View.OnClickListener mClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      try
      {
        switch (v.getId())
        {
        case R.id.ll_goods_main:
          Intent intent = new Intent(mContext, WebActivity.class);
          intent.putExtra(Contents.IntentKey.url, v.getTag().toString());
          intent.putExtra(Contents.IntentKey.PREVIEW, true);
          startActivity(intent);
          break;

        case R.id.ll_goods_null:
        Intent intentModifyGroup = new Intent(mContext, AddGroupProductActivity.class);
        intentModifyGroup.putExtra(Contents.IntentKey.MODIFY_GROUP, true);
        intentModifyGroup.putExtra(Contents.IntentKey.GROUP_INFO, jsonGroup.toString());
        // The result comes back to onActivityResult under request code 2.
        startActivityForResult(intentModifyGroup, 2);
          break;

        case R.id.ll_back:
          if (mNeedRefresh)
          {
            Intent backIntent = new Intent();
            setResult(Activity.RESULT_OK, backIntent);
          }
          finish();
          break;

        case R.id.img_delete:
          // Deleting is refused below three products, so a group keeps at least two. With two
          // products the toast shows and no request is made.
          if(jaProduct.length() < 3){
            Toast.makeText(mContext, getString(R.string.delete_group_less), Toast.LENGTH_SHORT).show();
            break;
          }
          DELETE_ID = (String) v.getTag();
          if (editStoreProductGroupTask != null)
          {
            Toast.makeText(mContext, getString(R.string.common_network_exist), Toast.LENGTH_SHORT).show();
            return;
          }
          LoadingDialog.showLoading(mContext, handler);
          // Builds a comma-joined list of the remaining ids: deleting 12 from [11,12,13] gives
          // "11,13," and the trailing comma is cut off below.
          String ids = "";
          JSONObject json = null;
          for (int i = 0; i < jaProduct.length(); i++)
          {
            json = jaProduct.getJSONObject(i);
            if (!DELETE_ID.equals(json.getString(Contents.HttpResultKey.id)))
            {
              ids += json.getString(Contents.HttpResultKey.id) + ",";
            }
          }
          ids = ids.substring(0, ids.length() - 1);
          // Passed to the task in this order: group id, title, remaining ids, description.
          String[] p =
          { jsonGroup.getString(Contents.HttpResultKey.id), jsonGroup.getString(Contents.HttpResultKey.title), ids,
              jsonGroup.getString(Contents.HttpResultKey.description) };
          editStoreProductGroupTask = new EditStoreProductGroupTask(GroupProductDetailActivity.this, handler);
          editStoreProductGroupTask.execute(p);
          LoadingDialog.showLoading(mContext, handler);
          break;
        }
      }
      catch (Exception e)
      {
        // Any failure here, such as bad JSON or a missing tag, is only logged and the click does
        // nothing further.
        e.printStackTrace();
      }
    }
  };

  /**
   * Holds the views of one inflated tile; a fresh one is built for every tile and is not kept as a
   * view tag.
   */
  public class ItemProduct {
    LinearLayout llGoodsMain = null;
    LinearLayout llGoodsNull = null;
    ImageView ivImage = null;
    TextView tvGoodsName = null;
    TextView tvPrice = null;
    TextView tvRebates = null;
    LinearLayout imgDelete = null;
  }

  public class MyListAdapter extends BaseAdapter
  {
    @Override
    public int getCount()
    {
      // One extra add tile is shown until the group has five products: 0 products give 1 slot, 3
      // give 4, and 5 give 5.
      return (jaProduct.length() == 5) ? jaProduct.length() : (jaProduct.length() + 1);
    }

    @Override
    public Object getItem(int arg0)
    {
      // Items and ids are not looked up; clicks get their data from view tags.
      return null;
    }

    @Override
    public long getItemId(int arg0)
    {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // A new view is inflated on every call and the recycled convertView is not reused.
      if(position < jaProduct.length())
      {
        try
        {
          convertView = addProductView(position);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
      else
      {
        if(jaProduct.length() < 5) convertView = addProductNullView();
      }
      return convertView;
    }

    /**
     * Each of the six fields must be present; if one is missing, getView catches the exception and
     * returns the convertView it was given.
     */
    private View addProductView(int positon) throws JSONException {
      JSONObject json = jaProduct.getJSONObject(positon);
      String id = json.getString(Contents.HttpResultKey.id);
      String name = json.getString(Contents.HttpResultKey.productName);
      String price = json.getString(Contents.HttpResultKey.productPrice);
      String rebates = json.getString(Contents.HttpResultKey.rebates);
      String url = json.getString(Contents.HttpResultKey.url);
      String imageUrl = json.getString(Contents.HttpResultKey.productImage_300_300);
      View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_product_detail, null);
      ItemProduct item = new ItemProduct();
      item.llGoodsMain = (LinearLayout)view.findViewById(R.id.ll_goods_main);
      item.llGoodsNull = (LinearLayout)view.findViewById(R.id.ll_goods_null);
      item.ivImage = (ImageView)view.findViewById(R.id.iv_image);
      item.tvGoodsName = (TextView)view.findViewById(R.id.tv_goods_name);
      item.tvPrice = (TextView)view.findViewById(R.id.tv_price);
      item.tvRebates = (TextView)view.findViewById(R.id.tv_rebates);
      item.imgDelete = (LinearLayout) view.findViewById(R.id.img_delete);
      item.llGoodsMain.setTag(url);
      item.llGoodsMain.setOnClickListener(mClickListener);
      // The image URL is also stored as the ImageView's tag alongside the async load.
      item.ivImage.setTag(imageUrl);
      DisplayImageOptions options = UILApplication.setOptions();
      ImageLoader imageLoader = ImageLoader.getInstance();
      imageLoader.displayImage(imageUrl, item.ivImage, options);
      item.tvGoodsName.setText(name);
      item.tvPrice.setText(price);
      item.tvRebates.setText(rebates);
      // The delete handler reads this id into DELETE_ID.
      item.imgDelete.setTag(id);
      item.imgDelete.setOnClickListener(mClickListener);
      return view;
    }

    /**
     * Uses the same tile layout with the product section hidden and the empty section shown; its
     * click opens the modify screen.
     */
    private View addProductNullView()
    {
      View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_product_detail, null);
      ItemProduct item = new ItemProduct();
      item.llGoodsMain = (LinearLayout)view.findViewById(R.id.ll_goods_main);
      item.llGoodsNull = (LinearLayout)view.findViewById(R.id.ll_goods_null);
      item.llGoodsMain.setVisibility(View.GONE);
      item.llGoodsNull.setVisibility(View.VISIBLE);
      item.llGoodsNull.setOnClickListener(mClickListener);
      return view;
    }
  }

  public void stopAllTask()
  {
    if (editStoreProductGroupTask != null)
    {
      // cancel(true) allows the running task to be interrupted; clearing the field lets a later
      // delete start.
      editStoreProductGroupTask.cancel(true);
      editStoreProductGroupTask = null;
    }
  }

  @Override
  protected void onDestroy()
  {
      // The task is cancelled and pending handler messages are removed before teardown, so no
      // queued reply runs after the activity is destroyed.
      stopAllTask();
      handler.removeCallbacksAndMessages(null);
      destoryImageBackGround();
      super.onDestroy();
  }

  /**
   * Passes the activity to VpAux.destroyView, then does the same for each view of a newly inflated
   * tile layout, not the tiles shown in the grid.
   */
  private void destoryImageBackGround()
  {
      VpAux.destroyView(this);

    View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_product_detail, null);
    ItemProduct item = new ItemProduct();
    item.llGoodsMain = (LinearLayout) view.findViewById(R.id.ll_goods_main);
    item.llGoodsNull = (LinearLayout) view.findViewById(R.id.ll_goods_null);
    item.ivImage = (ImageView) view.findViewById(R.id.iv_image);
    item.tvGoodsName = (TextView) view.findViewById(R.id.tv_goods_name);
    item.tvPrice = (TextView) view.findViewById(R.id.tv_price);
    item.tvRebates = (TextView) view.findViewById(R.id.tv_rebates);
    item.imgDelete = (LinearLayout) view.findViewById(R.id.img_delete);
    VpAux.destroyView(item.llGoodsMain);
    VpAux.destroyView(item.llGoodsNull);
    VpAux.destroyView(item.ivImage);
    VpAux.destroyView(item.tvGoodsName);
    VpAux.destroyView(item.tvPrice);
    VpAux.destroyView(item.tvRebates);
    VpAux.destroyView(item.imgDelete);
  }

}
