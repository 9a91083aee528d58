/*
 * Shows the recommended-apps screen: it sets up the action bar, inflates the layout and puts a
 * RecommendFragment in R.id.container, while the options menu opens a recommend dialog or starts
 * sharing. The fragment casts its host to RecommendFragment.FragmentHolder in onAttach, so this
 * class must keep implementing it to receive jumpToApp.
 */
package com.solvilix.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.R;
import com.solvilix.common.activity.CommonBaseActivity;
import com.solvilix.common.activity.RecommendWeiboShareActivity;
import com.solvilix.model.App;
import com.solvilix.sns.WeixinSharing;

public class RecommendActivity extends CommonBaseActivity implements RecommendFragment.FragmentHolder {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.label_recommend));
        // The layout must be set before renderApps, because the fragment transaction targets
        // R.id.container inside it.
        setContentView(R.layout.activity_recommend);
		renderApps();
	}

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.actionbar_recommend, menu);
        // Only the Weixin item is hidden, and only when WeixinSharing reports the app is not
        // installed; the Weibo item stays.
        if(!WeixinSharing.isWXAppInstalled(this))
            menu.findItem(R.id.share_to_weixin).setVisible(false);
		return true; 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{  
		// The super result is ignored and true is returned for every item, including ids that
		// match none of the branches.
		super.onOptionsItemSelected(item);
		if(item.getItemId() == R.id.code){
            renderDialog();
        } else if (item.getItemId() == R.id.share_to_weibo) {
            weiboShare();
        } else if(item.getItemId() == R.id.share_to_weixin) {
            weixinShare();
        }
        return true;
	}

    private void weixinShare() {
        WeixinSharing weixin = WeixinSharing.getInstance();
        String title = getResources().getString(R.string.share_weixin_description);
        String desription = getResources().getString(R.string.share_weixin_description);
        weixin.share(this, title, desription, "http://www.app-intro.example/m/intro/", false);
    }

    private void weiboShare() {
        Intent intent = new Intent(this, RecommendWeiboShareActivity.class);
        startActivity(intent);
    }

	/**
	 * 将推荐的应用渲染到页面上
	 */
	private void renderApps(){
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment f = new RecommendFragment();
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		// replace removes any fragment already in the container before adding the new one;
		// TRANSIT_NONE skips the animation.
		ft.replace(R.id.container, f);
		ft.commit();
	}

	/**
	 * 显示推荐对话框
	 */
	private void renderDialog(){
		RecommendDialogFragment fragment = RecommendDialogFragment.newInstance();
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// show adds the dialog under the tag recommendDialog and commits the transaction itself.
		fragment.show(ft, "recommendDialog");
	}

    /**
     * 跳转到其他应用
     * @param app 应用
     */
    @Override
	public void jumpToApp(App app) {
        // Called by RecommendFragment on a row tap; hands the app to startApp inherited from
        // CommonBaseActivity.
        startApp(app);
	}
}
