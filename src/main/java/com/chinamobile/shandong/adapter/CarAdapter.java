/*
 * Shopping-cart list adapter for ActShopCartLocal, which serves both as the plus/minus click
 * listener and as the target of onRefreshAll. Row checkbox state lives in a SparseBooleanArray
 * keyed by row position, kept apart from the fastjson item array, so every removal must shift the
 * flags along with the items, as remove and onDeleteOrder do. getView also writes each row's
 * position and count TextView into its item and tags the buttons with that item, which is how the
 * host's click handler finds the row it acts on.
 */
package com.chinamobile.shandong.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.activity.ActShopCartLocal;
import com.chinamobile.shandong.util.BulkUtils;
import com.chinamobile.shandong.widget.Spanny;
import com.squareup.picasso.Picasso;

@SuppressLint("InflateParams")
public class CarAdapter extends BaseAdapter {

	private ActShopCartLocal mContext;
	private JSONArray mItems;
	private int editCount=1;

	public CarAdapter(ActShopCartLocal context) {
		mContext = context;
		// Both checks always pass in the constructor. getCount is 0 at this point, so initSelected
		// puts no flags, and unselected rows rely on get defaulting to false.
		if (isSelected == null) {
			isSelected = new SparseBooleanArray();
		}

		if (mItems == null) {
			mItems = new JSONArray();
		}
		initSelected();
	}

	/**
	 * Maps position to checked flag; a missing key reads as false. setData leaves it untouched, so
	 * callers that replace the data reset it through setSelecteds.
	 */
	private SparseBooleanArray isSelected;

	/**
	 * 初始化checkBox的选择状态
	 * */
	private void initSelected() {
		for (int i = 0; i < getCount(); i++) {
			getSelecteds().put(i, false);
		}
	}

	public void setEditCount(int count) {
		editCount = count;
		notifyDataSetChanged();
	}

	public JSONArray getData() {
		return mItems;
	}

	public void setData(JSONArray array) {
		mItems = array;
		notifyDataSetChanged();

	}

	public void clearDate() {
		if (mItems != null) {
			mItems.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Selection flags are keyed by position and are shifted down when a row is removed.
	 */
	public void remove(int index) {
		mItems.remove(index);
		removeSelected(index);
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the flags so they follow their rows: keys below index stay, the removed key is
	 * dropped and keys above move down one. Example: removing index 1 from {0:true, 1:false,
	 * 2:true} gives {0:true, 1:true}.
	 */
	private void removeSelected(int index) {
		SparseBooleanArray selects = getSelecteds();
		SparseBooleanArray shifted = new SparseBooleanArray();
		for (int i = 0; i < selects.size(); i++) {
			int key = selects.keyAt(i);
			if (key < index) {
				shifted.put(key, selects.valueAt(i));
			} else if (key > index) {
				shifted.put(key - 1, selects.valueAt(i));
			}
		}
		// Clears and refills the same array rather than replacing it, so a reference obtained from
		// getSelecteds stays current.
		selects.clear();
		for (int i = 0; i < shifted.size(); i++) {
			selects.put(shifted.keyAt(i), shifted.valueAt(i));
		}
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject object = null;
		try {
			object = (JSONObject) mItems.get(position);
		} catch (Exception e) {
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarViewHolder holder;
		if (convertView == null) {
			holder = new CarViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_car_item,
					parent, false);
			holder.mImage = (ImageView) convertView.findViewById(R.id.image);
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mInfo = (TextView) convertView.findViewById(R.id.info);
			holder.mPrice = (TextView) convertView.findViewById(R.id.price);
			holder.rootView=(RelativeLayout) convertView.findViewById(R.id.rootview);
			holder.mSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
			holder.mAddCount = (TextView) convertView.findViewById(R.id.ib_add);
			holder.mReduceCount = (TextView) convertView
					.findViewById(R.id.ib_minus);
			holder.mCountBtn = (TextView) convertView.findViewById(R.id.et_num);
			convertView.findViewById(R.id.count_layout).setOnClickListener(null);
			holder.topView=convertView.findViewById(R.id.top_layout);

			convertView.setTag(holder);
		} else {
			holder = (CarViewHolder) convertView.getTag();
		}
		JSONObject item = mItems.getJSONObject(position);
		item.put("EditCount", holder.mCountBtn.getText().toString().trim());
		// The stored position lets the checkbox listener and the host map a tagged item back to
		// its row and flag. CountTextView hands the host the view in which to show a changed
		// count.
		item.put("position", position);
		item.put("CountTextView",holder.mCountBtn);
		// getIntValue yields 0 when Stock is missing, and writing it back leaves the item holding
		// an int Stock.
		int number=item.getIntValue("Stock");
		item.put("Stock",number);
		String price = item.getString("SellPrice");
		String count = item.getString("ShopCount2");
		String name = item.getString("ProductName");
		String tolPrice = item.getString("OrderPrice2");
		String url=item.getString("Image_300_300");
		
		Picasso.with(mContext).load(url)
		.resize(450, 450)
		.error(R.drawable.ic_logo_gray)
		.placeholder(R.drawable.ic_logo_gray)
		.centerCrop()
		.into(holder.mImage);
		
		
		holder.mTitle.setText(name);
		Spanny spanny = new Spanny();
		spanny.append("单价:  ¥" + price,
				new RelativeSizeSpan(1.0f),
				new ForegroundColorSpan(Color.parseColor("#999999")));
		spanny.append("\t\t\t库存:  " + number,
				new RelativeSizeSpan(0.9f),
				new ForegroundColorSpan(Color.parseColor("#666666")));
		holder.mInfo.setText(spanny);

		holder.mPrice.setText("小计:  ¥" + tolPrice);

		// a recycled view still carries the previous row's listener and tag
		holder.mSelect.setOnCheckedChangeListener(null);
		// get returns false for positions without a flag, so new rows show unchecked.
		holder.mSelect.setChecked(getSelecteds().get(position));
		holder.mSelect.setTag(item);
		holder.mSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The position comes from the tagged item, which is set on every bind, so it
				// matches the row this checkbox currently shows.
				JSONObject item = (JSONObject) buttonView.getTag();
				if (item != null) {
					int position = item.getIntValue("position");
					getSelecteds().put(position, isChecked);
					// The host refreshes first, then checkBoxChanged receives the number of
					// checked rows.
					mContext.onRefreshAll();
					int selectCount = getSelectedCount();
					checkBoxChanged(selectCount);
				}
			}
		});

		holder.mCountBtn.setText(count);
		holder.mReduceCount.setTag(item);
		// The host is the click listener for both buttons and reads the row from the item tag.
		holder.mReduceCount.setOnClickListener(mContext);
		holder.mAddCount.setTag(item);
		holder.mAddCount.setOnClickListener(mContext);
		CheckBox mSelect=holder.mSelect;
		holder.rootView.setTag(position);
		return convertView;
	}

	/**
	 * Counts flags that are true rather than keys, since unchecked rows may still hold a false
	 * entry.
	 */
	public int getSelectedCount() {
		int selectCount = 0;
		SparseBooleanArray selects = getSelecteds();
		for (int i = 0; i < selects.size(); i++) {
			boolean isSelect = selects.valueAt(i);
			if (isSelect) {
				selectCount += 1;
			}
		}
		return selectCount;
	}

	/**
	 * Empty here; overriding it lets a subclass react to the new checked count after each checkbox
	 * change.
	 */
	protected void checkBoxChanged(int selectCount) {

	}

	public void onDeleteOrder(int position) {
		try {
			// The item is read before removal so its orderId is still available for deleting the
			// stored entry, after which the stored order count drops by one.
			JSONObject jsonObject = mItems.getJSONObject(position);
			mItems.remove(position);
			removeSelected(position);
			String uid = jsonObject.getString("orderId");
			BulkUtils.deleteOrderListItemId(uid);
			int num = BulkUtils.getOrderCount();
			BulkUtils.setOrderCount(num - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
		mContext.onRefreshAll();
	}
	
	public SparseBooleanArray getSelecteds() {
		return isSelected;
	}

	public void setSelecteds(SparseBooleanArray selected) {
		isSelected = selected;
	}
	
	/**
	 * Writes count as the view's text, for example 3 becomes "3", then notifies the list.
	 */
	public void setEditCount(TextView v, int count) {
		v.setText(new StringBuilder().append(count).toString());
		notifyDataSetChanged();//刷新
	}
}
