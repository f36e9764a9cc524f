/*
 * Shows a static help screen whose title bar back button finishes the activity; on destroy it
 * hands the activity and the help image view to VpAux.destroyView, then requests garbage
 * collection before the superclass teardown.
 */
package com.chinamobile.shandong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.util.VpAux;

public class HelpActivity extends BaseActivity implements View.OnClickListener
{
  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    allActivity.add(this);
    setContentView(R.layout.activity_help);
    initTopBar();
  }

  @Override
  protected void onDestroy() {
      destoryImageBackGround();
      // System.gc is only a request; the runtime may ignore it.
      System.gc();
      super.onDestroy();
  }

  private void destoryImageBackGround()
  {
      VpAux.destroyView(this);
      VpAux.destroyView(findViewById(R.id.iv_help1));
  }

  /**
   * 初始化头部
   */
  private void initTopBar()
  {
    ((TextView) findViewById(R.id.tv_top_title)).setText(R.string.set_menu_help);

    LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
    ll_back.setOnClickListener(this);
    ll_back.setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    // The back bar is the only view registered with this listener.
    case R.id.ll_back:
      finish();
      break;
    }
  }
}
