/*
 * Shows a screen of three tappable containers, each of which opens a fixed product web address in
 * whatever app handles ACTION_VIEW for it. onCreate registers the activity itself as the click
 * listener for all three. onClick then picks the address from the clicked view's id.
 */
package com.solvilix.onlineStore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvilix.R;
import com.solvilix.common.activity.CommonBaseActivity;

public class OnlineStoreActivity extends CommonBaseActivity implements View.OnClickListener {

  private RelativeLayout mContainerPostCard;
  private RelativeLayout mContainerSchedule;
  private RelativeLayout mContainerBook;

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_online_store);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("扇贝网店");
    mContainerPostCard = (RelativeLayout)this.findViewById(R.id.container_postcard);
    mContainerSchedule = (RelativeLayout)this.findViewById(R.id.container_schedule);
    mContainerBook = (RelativeLayout)this.findViewById(R.id.container_book);

    mContainerPostCard.setOnClickListener(this);
    mContainerSchedule.setOnClickListener(this);
    mContainerBook.setOnClickListener(this);

  }

  @Override
  public void onClick(View v) {

    // Stays null for any view id other than the three containers, in which case nothing is
    // started.
    String uriString = null;
    if ( v.getId() == R.id.container_postcard) {
      uriString = "http://h5.m.taobao.com/awp/core/detail.htm?id=37121242425&wp_m=double_goods_6970148576&wp_pk=shop/index_1943673396_1466454";
    } else if (v.getId() == R.id.container_book) {
      uriString = "http://h5.m.taobao.com/awp/core/detail.htm?id=38898277507&wp_m=double_goods_6970148576&wp_pk=shop/index_1943673396_1466454";
    } else if (v.getId() == R.id.container_schedule) {
      uriString = "http://h5.m.taobao.com/awp/core/detail.htm?id=37326577187&wp_m=double_goods_6970148576&wp_pk=shop/index_1943673396_1466454";
    }

    if (uriString != null) {
      // Parsing and startActivity run inside a catch-all. A failure, such as no app being able to
      // open the address, leaves the user on this screen with no message.
      try {
        Uri uri = Uri.parse(uriString);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
      } catch (Exception e) {
      }
    }

  }
}
