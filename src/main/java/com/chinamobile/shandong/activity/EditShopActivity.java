/*
 * Lets the user edit their shop's name, WeChat number, other contacts, logo and theme, starting
 * from a shop record cached as a JSON string in shared preferences. initValue fills the form from
 * that record, and GetStoreThemeTask fetches the theme list for a thumbnail grid. Saving sends the
 * form through EditStoreTask. A logo change goes through gallery or camera, the system cropper, a
 * local JPEG file and then UploadImageTask. Every task reports back to the one Handler, keyed by
 * msg.what, which updates the cached record and the UI. A non-null task field means a request is
 * in flight, and the handler or stopAllTask clears it.
 */
package com.chinamobile.shandong.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.task.EditStoreTask;
import com.chinamobile.shandong.task.GetStoreThemeTask;
import com.chinamobile.shandong.task.UploadImageTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.Contents.HttpKey;
import com.chinamobile.shandong.util.Contents.HttpResultKey;
import com.chinamobile.shandong.util.Contents.Shared;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.PictureUtil;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.UILApplication;
import com.chinamobile.shandong.util.VpAux;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑店铺信息
 */
public class EditShopActivity extends BaseActivity implements View.OnClickListener {
    //输入中不允许出现的特殊字符
    private final String[] arraySpecialChar = {"'","\"","‘","’","“","”"};
    /**
     * Filled in initValue as {album, camera}; the positions must match the `which` cases in
     * cbImage's dialog (0 gallery, 1 camera).
     */
    private String[] chooseItems = null;

    private LinearLayout llStoreTheme;
    private ImageButton ibStoreIc;
    private EditText etStoreName;
    private EditText etWeixin;
    private EditText etOtherContacts;
    private TextView tvSave;
    /**
     * Selected theme id: seeded from the cached THEME_ID, changed by tapping a thumbnail, and sent
     * as a string on save. It is also the view id of the selected theme item, which lets the click
     * handler find and un-highlight it.
     */
    private int mThemeId;
    private String mStoreName;
    /**
     * Logo URL: seeded from the cached record, replaced by the "path" from an upload result (what
     * 17), and sent as the second save parameter.
     */
    private String mStoreLogo;
    private String weixih = "";
    /**
     * The value runEditStoreTask sends as the show-phone flag.
     */
    private int SHOW_PHONE_NUM = 1;
    private int HIDE_PHONE_NUM = 2;

    /**
     * Set only after a successful save (what 37); onBackPressed reads it to return RESULT_OK.
     */
    private boolean mod_store = false;

    /**
     * Each task field is non-null while its request runs; the run methods start nothing while it
     * is set, so repeated taps on save send one request.
     */
    private EditStoreTask editStoreTask = null;
    private GetStoreThemeTask getStoreThemeTask = null;

    /**
     * Shows the username stored in preferences, set in initValue.
     */
    TextView mPhoneNumTv; //显示手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allActivity.add(this);
        setContentView(R.layout.activity_edit_shop);
        initTitleBar();
        // initView must run before initValue, because initValue writes into the views it looks up.
        // The theme task starts last, once mThemeId holds the cached theme, so its result can
        // highlight that theme.
        initView();
        initValue();
        runGetStoreThemeTask();
    }

    /**
     * Starts the theme fetch unless one is running; its result arrives as what 45 (list) or what
     * 46 (failure).
     */
    private void runGetStoreThemeTask() {
        if (getStoreThemeTask == null) {
            getStoreThemeTask = new GetStoreThemeTask(this, handler);
            getStoreThemeTask.execute("");
        }
    }

    private TextView tv_change_img = null;
    private TextView tv_store_theme = null;
    private TextView tv_phone_num = null;

    private void initView() {
        ibStoreIc = (ImageButton) findViewById(R.id.edit_shop_store_ic);
        etStoreName = (EditText) findViewById(R.id.edit_shop_store_name);
        etWeixin = (EditText) findViewById(R.id.edit_shop_weixin);
        etOtherContacts = (EditText) findViewById(R.id.edit_shop_other_contacts);
        llStoreTheme = (LinearLayout) findViewById(R.id.ll_store_theme);
        tvSave = (TextView) findViewById(R.id.edit_shop_save);
        tv_change_img = (TextView) findViewById(R.id.tv_change_img);
        tv_store_theme = (TextView) findViewById(R.id.tv_store_theme);
        tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
        mPhoneNumTv = (TextView)findViewById(R.id.show_phone);
        // The back button gets its listener in initTitleBar and the theme thumbnails get theirs in
        // showStoreTheme.
        ibStoreIc.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.tv_top_title)).setText(R.string.edit_shop_name_title);
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        ll_back.setVisibility(View.VISIBLE);
    }

    /**
     * An empty stored string means no cached shop, and the form stays blank. Keys are read in
     * order and any missing key throws JSONException into the catch, so later fields stay unset.
     * For example, a missing OTHER_CONTACTS leaves name, WeChat and logo filled but mThemeId at 0.
     */
    private void initValue() {
        chooseItems = new String[]{getString(R.string.Activity_album), getString(R.string.Activity_taking_photo)};
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(this);
        String storeinfo = helper.getStringValue(Shared.myshop);
        com.chinamobile.shandong.util.Log.i("zzzz", "storeinfo:"+storeinfo);
        if (!("").equals(storeinfo)){
            try {
                JSONObject json = new JSONObject(storeinfo);
                int storeid = json.getInt(HttpResultKey.id);
                mStoreName = json.getString(HttpResultKey.storeName);
                String weixin = json.getString(HttpResultKey.WECHAT_NUM);
                String openingtime = json.getString(HttpResultKey.operatingTime);
                String storeurl = json.getString(HttpResultKey.storeUrl);
                mStoreLogo = json.getString(HttpResultKey.storeLogo);
                ibStoreIc.setTag(mStoreLogo);
                DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_90);
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(mStoreLogo, ibStoreIc, options);
                etStoreName.setText(mStoreName+"");
                // Puts the cursor at the end of the prefilled name.
                etStoreName.setSelection(etStoreName.getText().toString().length());
                etWeixin.setText(weixin+"");
                String otherContacts = json.getString(HttpResultKey.OTHER_CONTACTS);
                etOtherContacts.setText(otherContacts+"");
                int IS_SHOW_PHONE_NUM = json.getInt(HttpResultKey.IS_SHOW_PHONE_NUM);
                // THEME_ID is read as a string and parsed, e.g. "3" becomes 3.
                mThemeId = Integer.valueOf(json.getString(HttpResultKey.THEME_ID));
                com.chinamobile.shandong.util.Log.i("zzzz", "mThemeId:"+mThemeId);

                SharedPreferencesHelper mHelper = SharedPreferencesHelper.getInstance(this);
                mPhoneNumTv.setText(mHelper.getStringValue(Contents.Shared.username));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels with interruption and nulls each field so a later run method may start a fresh task.
     */
    private void stopAllTask() {
        if (editStoreTask != null) {
            editStoreTask.cancel(true);
            editStoreTask = null;
        }
        if (getStoreThemeTask != null) {
            getStoreThemeTask.cancel(true);
            getStoreThemeTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases view resources through VpAux and cancels pending tasks before the activity is
        // torn down, so no task result is handled after destruction.
        destoryImageBackGround();
        stopAllTask();
        super.onDestroy();
    }

    private void destoryImageBackGround() {
        VpAux.destroyView(this);
        VpAux.destroyView(findViewById(R.id.ll_edit_shop));
        VpAux.destroyView(findViewById(R.id.edit_shop_store_ic));
        VpAux.destroyView(findViewById(R.id.edit_shop_store_name));
        VpAux.destroyView(findViewById(R.id.edit_shop_weixin));
        VpAux.destroyView(findViewById(R.id.edit_shop_other_contacts));
        VpAux.destroyView(findViewById(R.id.edit_shop_show_phone_num));
        VpAux.destroyView(findViewById(R.id.edit_shop_save));
    }

    /**
     * Collects the forbidden characters found by isContainSpecialChar for the error toast; onClick
     * empties it after every save tap.
     */
    private String specialChar = "";
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.edit_shop_store_ic:
                cbImage();
                break;
            case R.id.edit_shop_save:
                mStoreName = etStoreName.getText().toString();
                weixih = etWeixin.getText().toString();
                String otherContacts = etOtherContacts.getText().toString();
                // The name is trimmed only for the blank check; the untrimmed text is what gets
                // sent.
                if (mStoreName.trim().equals("")){
                    Toast.makeText(this, getString(R.string.shopName_blank), Toast.LENGTH_SHORT).show();
                }else if (isContainSpecialChar(mStoreName, weixih, otherContacts)) {
                    Toast.makeText(this, getString(R.string.RegActivity_contain_special_char) + specialChar, Toast.LENGTH_SHORT).show();
                } else {
                    runEditStoreTask(otherContacts);
                }

                // Without this reset, characters from an earlier tap would stay and make the next
                // check report true.
                specialChar = "";
                break;
            case R.id.ll_back:
                onBackPressed();
                break;
        }
    }
    //判断输入框中是否包含特殊字符
    private boolean isContainSpecialChar(String storeNm, String weixihNm, String otherContactsNm) {
        for (int i = 0; i < arraySpecialChar.length; i++) {
            if (storeNm.contains(arraySpecialChar[i]) || weixihNm.contains(arraySpecialChar[i]) || otherContactsNm.contains(arraySpecialChar[i])) {
                specialChar += arraySpecialChar[i].toString() + " ";
            }
        }
        return !specialChar.equals("");
    }
    /**
     * Parameter order is name, logo URL, WeChat, theme id, show-phone flag (SHOW_PHONE_NUM, i.e.
     * 1) and other contacts. The result comes back as what 37, which clears editStoreTask.
     */
    private void runEditStoreTask(String otherContacts) {
        if (editStoreTask == null) {
            editStoreTask = new EditStoreTask(this, handler);
            int isShowPhoneNum;
            isShowPhoneNum = SHOW_PHONE_NUM;
            String[] params = {mStoreName, mStoreLogo, weixih, "" + mThemeId, "" + isShowPhoneNum, otherContacts};
            editStoreTask.execute(params);
        }
    }

    //修改店铺图标
    private void cbImage(){
        // Picks the logo source. Gallery starts request 0. Camera starts request 1, and when
        // external storage is mounted it writes the photo to
        // Contents.imagepath/Contents.faceImage, which onActivityResult reads back.
        new AlertDialog.Builder(EditShopActivity.this).setTitle(getString(R.string.RegActivity_choose_info)).setItems(chooseItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent intentFromGallery = new Intent();
                        intentFromGallery.setType("image/*");
                        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intentFromGallery, 0);
                        break;
                    case 1:
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Contents.imagepath, Contents.faceImage)));
                        }
                        startActivityForResult(intentFromCapture, 1);
                        break;
                }
            }
        }).setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Requests form a chain: 0 (gallery) or 1 (camera) go to startPhotoZoom, which starts request
     * 2, and its result reaches getImageToView. A cancelled result at any step ends the chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            @SuppressWarnings("unused")
            ContentResolver resolver = getContentResolver();
            switch (requestCode) {
                case 0:
                    // The gallery result carries the picked image's content URI in its data.
                    startPhotoZoom(data.getData());
                    break;
                case 1:
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File tempFile = new File(Contents.imagepath + Contents.faceImage);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(this, getString(R.string.RegActivity_no_take_photo), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Crop result: the cropped bitmap comes back inline in the intent extras.
                case 2:
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 对选择的图片进行裁剪
     */
    public void startPhotoZoom(Uri uri) {
        com.chinamobile.shandong.util.Log.i("==========android.os.Build.VERSION.SDK_INT: " + android.os.Build.VERSION.SDK_INT);

        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 19) {
            String path = PictureUtil.getPath(this, uri);
            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        } else {
            intent.setDataAndType(uri, "image/*");
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }
    /**
     * 将裁剪过的图片显示在界面上并将图片转为文件路径
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            String loadfilepath;
            try {

                loadfilepath = Contents.imagepath + Calendar.getInstance().getTime().getTime() + ".jpg";
                FileOutputStream out = new FileOutputStream(loadfilepath);
                try {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                uploadImage(loadfilepath);
                DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_90);
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage("file://" + loadfilepath, ibStoreIc, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传图片
     *
     * @param image : 图片路径
     */
    public void uploadImage(String image) {
        LoadingDialog.showLoading(this, handler);
        try {
            Bitmap compressbitmap = PictureUtil.compressBitmap(image, 128, 128);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //压缩位图
            compressbitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] filebyte = baos.toByteArray();
            String[] params = new String[]{"0"};
            new UploadImageTask(this, handler, image, filebyte).execute(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面返回事件处理
     */
    @Override
    public void onBackPressed() {
        // Only a successful save returns RESULT_OK; otherwise the caller gets the default result.
        if (mod_store){
            Intent intent=new Intent();
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    //消息处理
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismissLoading();
            JSONObject jsonObject = null;
            switch (msg.what) {
                case 0:
                    Toast.makeText(EditShopActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                    stopAllTask();
                    break;
                case 155:
                    stopAllTask();

                    break;
                case 45:
                    // Cleared so the guard in runGetStoreThemeTask would allow another fetch.
                    getStoreThemeTask = null;
                    if (msg.obj != null) {
                        showStoreTheme(msg);
                    }
                    break;
                case 46:
                    Toast.makeText(EditShopActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                    stopAllTask();
                    break;
                case 17:
                    Log.d("aaa",String.valueOf(msg.obj));
                    // The literal "anyType{}" is treated as an empty reply and skipped.
                    if (msg.obj != null && !msg.obj.equals("anyType{}")) {
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            // The new logo path is written into the cached shop record and kept in
                            // mStoreLogo, so the next save sends it.
                            mStoreLogo = jsonObject.getString("path");
                            SharedPreferencesHelper sp=SharedPreferencesHelper.getInstance(EditShopActivity.this);
                            String json=sp.getStringValue(Contents.Shared.myshop);
                            JSONObject obj=new JSONObject(json);
                            obj.put(HttpResultKey.storeLogo,mStoreLogo);
                            sp.putStringValue(Contents.Shared.myshop,obj.toString());
                            Toast.makeText(EditShopActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    com.chinamobile.shandong.util.Log.i("zzzz","msg.obj:"+msg.obj);
                    break;


                case 37:
                    // Cleared before parsing so the user can retry the save whatever the outcome.
                    editStoreTask = null;
                    com.chinamobile.shandong.util.Log.i("zzzz","msg.obj:"+msg.obj.toString());
                    try {
                        if (msg.obj != null && !msg.obj.equals("anyType{}")) {
                            jsonObject = new JSONObject(msg.obj.toString());
                        } else {
                            // With no usable reply, the empty object makes getString(ResultCode)
                            // throw, which lands in the catch below and shows the timeout toast.
                            jsonObject = new JSONObject();
                        }
                        com.chinamobile.shandong.util.Log.i("zzzz", "jsonObject:"+jsonObject);
                        // "1000" is the success result code; any other code shows the server's
                        // message and the screen stays open.
                        if ("1000".equals(jsonObject.getString(HttpKey.ResultCode))) {
                            JSONObject storeJson = jsonObject.getJSONObject(HttpResultKey.data);
                            String storeName = storeJson.getString(HttpResultKey.storeName);
                            String weixinNum = storeJson.getString(HttpResultKey.WECHAT_NUM);
                            String storeLogo = storeJson.getString(HttpResultKey.storeLogo);
                            // org.json's getString turns a JSON null into the text "null", so that
                            // text is mapped back to an empty field here and below.
                            if (weixinNum.equals("null")){
                                weixinNum = "";
                            }
                            String otherContacts = storeJson.getString(HttpResultKey.OTHER_CONTACTS);
                            if (otherContacts.equals("null")){
                                otherContacts = "";
                            }
                            int isShowPhoneNum = storeJson.getInt(HttpResultKey.IS_SHOW_PHONE_NUM);
                            int themeID = storeJson.getInt("themeID");
                            SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(EditShopActivity.this);
                            String storeinfo = helper.getStringValue(Shared.myshop);
                            // The returned fields are merged into the existing cached record, so
                            // keys the reply lacks (e.g. id, storeUrl) are kept.
                            JSONObject json = ("").equals(storeinfo) ? new JSONObject() : new JSONObject(storeinfo);
                            json.put(HttpResultKey.storeName,storeName);
                            json.put(HttpResultKey.WECHAT_NUM,weixinNum);
                            json.put(HttpResultKey.OTHER_CONTACTS,otherContacts);
                            json.put(HttpResultKey.IS_SHOW_PHONE_NUM,isShowPhoneNum);
                            json.put(HttpResultKey.THEME_ID,themeID);
                            json.put(HttpResultKey.storeLogo,storeLogo);
                            helper.putStringValue(Contents.Shared.myshop, json.toString());
                            Toast.makeText(EditShopActivity.this, jsonObject.getString(HttpKey.Message), Toast.LENGTH_SHORT).show();
                            // Tells MyShopFragment to reload, then closes the screen with
                            // RESULT_OK through onBackPressed.
                            MyShopFragment.isNeedRefreshMyShop = true;
                            mod_store = true;
                            onBackPressed();
                        } else {
                            Toast.makeText(EditShopActivity.this, jsonObject.getString(HttpKey.Message), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(EditShopActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                    }
                    break;
                case 221:
                    Toast.makeText(EditShopActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        // Builds the theme grid in llStoreTheme from the reply's data array. Each inflated item
        // gets its theme id as its view id, which is how the click handler and the preselection
        // find it. A JSONException stops the build and leaves any rows already added.
        private void showStoreTheme(Message msg) {
            JSONObject jsonObject;
            LinearLayout ll_inner = null;
            try {
                jsonObject = new JSONObject(msg.obj.toString());
                JSONArray ja = jsonObject.getJSONArray(HttpKey.Data);
                final LayoutInflater layoutInflater = LayoutInflater.from(EditShopActivity.this);
                // Themes are laid out two per row; with an odd count the last row holds one theme.
                for (int i = 0; i < (ja.length() + 1) / 2; i++) {
                    ll_inner = addInnerLinearLayout();
                    // Row i takes indices 2i and 2i+1 while they exist; with 5 themes the rows
                    // hold {0,1}, {2,3} and {4}.
                    for (int innerCount = i * 2; innerCount < i * 2 + 2 && innerCount < ja.length(); innerCount++) {
                        JSONObject json = ja.getJSONObject(innerCount);
                        int id = Integer.valueOf(json.getString(HttpResultKey.id));
                        final View viewitem = layoutInflater.inflate(R.layout.item_store_theme, null);
                        viewitem.setId(id);
                        TextView tv = (TextView) viewitem.findViewById(R.id.item_store_theme_text);
                        tv.setText(json.getString(HttpResultKey.THEME_NAME));
                        ImageView iv = (ImageView) viewitem.findViewById(R.id.item_store_theme_img);
                        String thumbnailUrl = json.getString(HttpResultKey.THEME_THUMBNAIL);
                        iv.setTag(thumbnailUrl);
                        DisplayImageOptions options = UILApplication.setOptions();
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.displayImage(thumbnailUrl, iv, options);
                        // Highlights the theme that was cached when the screen opened.
                        if (id == mThemeId) {
                            iv.setBackgroundResource(R.drawable.bg_theme_on);
                        }
                        iv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Un-highlights the previous choice by finding its item through
                                // its theme id. It then highlights the tapped image and reads the
                                // new theme id from the image's parent, the inflated item whose id
                                // was set above.
                                LinearLayout tmpView = (LinearLayout) llStoreTheme.findViewById(mThemeId);
                                if (tmpView != null) {
                                    tmpView.findViewById(R.id.item_store_theme_img).setBackgroundResource(R.drawable.bg_theme_off);
                                }
                                v.setBackgroundResource(R.drawable.bg_theme_on);
                                mThemeId = ((View) v.getParent()).getId();
                            }
                        });
                        // Zero width with weight 1 inside a weight sum of 2 gives each item half
                        // the row, so a lone last item also takes half the width.
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                        param.setMargins(10, 0, 10, 0);
                        ll_inner.addView(viewitem, param);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Creates a full-width horizontal row with weight sum 2, appends it to llStoreTheme, and
        // returns it for filling.
        private LinearLayout addInnerLinearLayout() {
            LinearLayout ll_inner;
            ll_inner = new LinearLayout(EditShopActivity.this);
            ll_inner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ll_inner.setWeightSum(2);
            ll_inner.setOrientation(LinearLayout.HORIZONTAL);
            llStoreTheme.addView(ll_inner);
            return ll_inner;
        }
    };
}
