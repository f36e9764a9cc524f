/*
 * Shows the settings screen: onCreate sets the layout, then initTopBar and initView look up the
 * back control and each menu row and attach one shared click listener that routes by view id. Menu
 * rows open other screens, the clear-cache row recursively deletes the image folder through
 * deleteFile and shows a toast, and the logout button hands off to a logout dialog. initTopBar
 * keeps the top container in Top, which onDestroy searches for child views before stripping their
 * backgrounds and emptying it.
 */
package com.chinamobile.shandong.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoginLogoutAction;
import com.chinamobile.shandong.util.SharedPreferencesHelper;

import java.io.File;

/**
 * 页面功能说明：设置页，列表显示
 */
public class SetActivity extends BaseActivity {
    private ImageView ivMenu = null;

    private LinearLayout tvPwdModify = null;

    private LinearLayout tvMyProfile = null;

    private LinearLayout tvAboutUs = null;

    private LinearLayout tvHelp = null;

    private LinearLayout tvFeedback = null;

    private LinearLayout tvClearCache = null;

    /**
     * Top bar container kept from initTopBar so onDestroy can reach its child views; null until
     * initTopBar runs.
     */
    private LinearLayout Top = null;

    private Button btnLogout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allActivity.add(this);
        // The layout must be set before initTopBar and initView, since both look views up with
        // findViewById and would get null otherwise.
        setContentView(R.layout.activity_set);

        // 初始化TOP
        initTopBar();
        // 初始化控件
        initView();
    }

    /**
     * Each row is looked up and wired to the same listener; if the layout lacks one of these ids,
     * findViewById returns null and the following setOnClickListener call throws, aborting
     * onCreate.
     */
    private void initView() {
        tvPwdModify = (LinearLayout) findViewById(R.id.set_menu_pwdmodify);
        tvPwdModify.setOnClickListener(listener);

        tvMyProfile = (LinearLayout) findViewById(R.id.set_menu_myprofile);
        tvMyProfile.setOnClickListener(listener);

        tvAboutUs = (LinearLayout) findViewById(R.id.set_menu_aboutus);
        tvAboutUs.setOnClickListener(listener);

        tvHelp = (LinearLayout) findViewById(R.id.set_menu_help);
        tvHelp.setOnClickListener(listener);

        tvFeedback = (LinearLayout) findViewById(R.id.set_menu_feedback);
        tvFeedback.setOnClickListener(listener);

        tvClearCache = (LinearLayout) findViewById(R.id.set_menu_clear_cache);
        tvClearCache.setOnClickListener(listener);
        btnLogout = (Button) findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(listener);

    }

    /**
     * 初始化TOP区域
     */
    private void initTopBar() {
        Top = (LinearLayout) findViewById(R.id.view_top);
        TextView tvTop = (TextView) findViewById(R.id.tv_top_title);
        tvTop.setText(R.string.n_top_set);
        LinearLayout ll_menu = (LinearLayout) findViewById(R.id.ll_back);
        ll_menu.setVisibility(View.VISIBLE);
        ll_menu.setOnClickListener(listener);
    }

    /**
     * 绑定点击事件
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; every control registered in initTopBar and
            // initView shares this listener, and ids not listed fall to default and do nothing.
            switch (v.getId()) {
                case R.id.ll_back:
                    finish();
                    break;
                case R.id.set_menu_pwdmodify:
                    // 修改密码
                    Intent intentChgPwd = new Intent(SetActivity.this, RegActivity.class);
                    // The password screen is reached through RegActivity, and these two extras are
                    // the only input this screen passes to it; the TAG value is sent as it stands.
                    intentChgPwd.putExtra("TAG", 5);
                    intentChgPwd.putExtra("isChangePwd", true);
                    startActivity(intentChgPwd);
                    break;
                case R.id.set_menu_myprofile:
                    // 我的概况
                    Intent intentMyProfile = new Intent(SetActivity.this, MyProfileActivity.class);
                    startActivity(intentMyProfile);
                    break;
                case R.id.set_menu_help:
                    // 帮助
                    Intent intentHelp = new Intent(SetActivity.this, HelpActivity.class);
                    startActivity(intentHelp);
                    break;
                case R.id.set_menu_aboutus:
                    // 关于
                    Intent intentAbout = new Intent(SetActivity.this, AboutUsActivity.class);
                    startActivity(intentAbout);
                    break;
                case R.id.set_menu_feedback:
                    // 意见反馈
                    Intent intentFeedback = new Intent(SetActivity.this, FeedbackActivity.class);
                    startActivity(intentFeedback);
                    break;
                case R.id.set_menu_clear_cache:
                    // 清除缓存
                    clearImageFile();
                    // The success toast appears whatever deleteFile achieved, because deleteFile
                    // returns nothing and ignores the boolean results of File.delete.
                    Toast.makeText(SetActivity.this, getString(R.string.set_menu_clear_cache_success), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case R.id.btn_logout:
                    // 注销
                    LoginLogoutAction.showLogoutDialog(SetActivity.this);
                    break;
                default:
                    break;
            }
        }

        /**
         * 清除配置文件的信息
         */
        private void clearSharedPreferenceFile() {
            SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(SetActivity.this);
            String username = helper.getStringValue(Contents.Shared.username);
            String password = helper.getStringValue(Contents.Shared.password);
            String myshop = helper.getStringValue(Contents.Shared.myshop);
            String storeId = helper.getStringValue(Contents.Shared.StoreId);
            String sales = helper.getStringValue(Contents.Shared.SALES_JSON);
            helper.clearPreference();
            helper.putStringValue(Contents.Shared.username, username);
            helper.putStringValue(Contents.Shared.password, password);
            helper.putStringValue(Contents.Shared.myshop, myshop);
            helper.putStringValue(Contents.Shared.StoreId, storeId);
            helper.putStringValue(Contents.Shared.SALES_JSON, sales);
        }

        /**
         * 清除图片文件
         */
        private void clearImageFile() {
            // deleteFile is the outer activity's method, callable here because the anonymous
            // listener is an inner class of SetActivity.
            File file = new File(Contents.imagepath);
            deleteFile(file);
        }

    };

    /**
     * 清除指定文件夹和文件
     * 
     * @param file
     */
    public void deleteFile(File file) {
        // Works depth-first: a missing path is ignored, a plain file is deleted, a directory that
        // listFiles reports as empty or unreadable (null) is deleted at once, and a directory with
        // entries has each entry passed back into deleteFile. For example, a folder holding a.png
        // and an empty folder sub leads to two recursive calls, deleting a.png and sub.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] childFile = file.listFiles();
                if (childFile == null || childFile.length == 0) {
                    file.delete();
                    return;
                }
                for (File f : childFile) {
                    deleteFile(f);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Children of Top are looked up before Top.removeAllViews, because after removal
        // findViewById on Top can no longer reach them; ids absent from this layout yield null,
        // which destroyView skips.
        try {
            destroyView(btnLogout);

            destroyView(tvPwdModify);
            destroyView(tvPwdModify.findViewById(R.id.img_pwdmodify));

            destroyView(tvMyProfile);
            destroyView(tvMyProfile.findViewById(R.id.img_myprofile));

            destroyView(tvAboutUs);
            destroyView(tvAboutUs.findViewById(R.id.img_aboutus));

            destroyView(tvHelp);
            destroyView(tvHelp.findViewById(R.id.img_help));

            destroyView(tvFeedback);
            destroyView(tvFeedback.findViewById(R.id.img_feedback));

            destroyView(tvClearCache);
            destroyView(tvClearCache.findViewById(R.id.img_clear));

            destroyView(Top.findViewById(R.id.img_top_back_back));
            destroyView(Top.findViewById(R.id.img_top_back_logo));

            destroyView(Top.findViewById(R.id.img_top_menu_logo));

            destroyView(Top.findViewById(R.id.et_search_text));
            destroyView(Top.findViewById(R.id.img_search_clear));

            destroyView(Top.findViewById(R.id.img_top_share));
            destroyView(Top.findViewById(R.id.img_top_add));

            destroyView(Top.findViewById(R.id.img_top_preview));
            destroyView(Top.findViewById(R.id.img_top_find));

            Top.removeAllViews();
            Top.removeAllViewsInLayout();
            getResources().flushLayoutCache();
        } catch (Exception e) {
            // Any exception ends the cleanup early, but the finally block still runs, so
            // super.onDestroy is called on every path.
            return;
        } finally {
            System.gc();
            super.onDestroy();
        }
    }

    /**
     * Only views with a background are touched: clearing the drawable's callback stops it from
     * holding the view, then the drawing cache and background are dropped. Errors are printed and
     * swallowed so one failing view does not stop the rest of onDestroy.
     */
    private void destroyView(View v) {
        if (v != null) {
            try {
                Drawable d = v.getBackground();
                if (d != null) {
                    d.setCallback(null);
                    v.destroyDrawingCache();
                    v.setBackgroundDrawable(null);
                    v.setBackgroundResource(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
