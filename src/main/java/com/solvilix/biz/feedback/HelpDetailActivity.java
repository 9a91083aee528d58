/*
 * Shows one help article, identified by its slug. onCreate sets the web view's layout, user agent
 * and font size, syncs cookies, and then loadHelp fetches the article in the background. The
 * article's HTML is wrapped in a page that links a day or night stylesheet from the app's assets.
 * Link clicks load inside the view when they are under the site's base URL; otherwise they go to
 * WebUrlDispatcher, with plain http links falling back to an external viewer. The action bar
 * offers a feedback item that opens NewFeedbackActivity and closes this screen.
 */
package com.solvilix.biz.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.cookiestore.CookieSyncManager;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.api.service.HelpService;
import com.solvilix.biz.common.cview.webview.X5WebView;
import com.solvilix.biz.common.util.WebUrlDispatcher;
import com.solvilix.biz.common.util.NightModeUtils;
import com.solvilix.reader.model.HelpDetail;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.commons.lang.StringUtils;

public class HelpDetailActivity extends SnapshotFeedbackActivity {

    private X5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_help_detail);
        HelpWebViewClient client = new HelpWebViewClient();
        webView = (X5WebView)findViewById(R.id.html);
        webView.setWebViewClient(client);

        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUserAgentString(getUserAgent());
        // getFontSize turns a dimension resource into the integer size this setting takes.
        webSettings.setDefaultFontSize(getFontSize());

        CookieSyncManager.syncCookieToX5Webview(this);

        // A title is present only when the three-argument createIntent was used; otherwise the bar
        // keeps its default title.
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title").trim());
        }
        // The slug is passed as-is, so it may be null if the extra is missing.
        loadHelp(getIntent().getStringExtra("slug"));
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            try {
                // Detached from its parent before being destroyed; any failure is only logged, so
                // super.onDestroy still runs.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    private void loadHelp(String slug){
        showLoading();
        HelpService.getInstance(this).getHelpDetail(slug)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<HelpDetail>() {
                    @Override
                    public void onSuccess(HelpDetail data) {
                        showDetail(data);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // An error that handleException does not handle is shown as a toast.
                        if(!handleException(error)){
                            toast(error.getMessage());
                        }
                    }

                    public void showDetail(HelpDetail detail){
                        // The assets base URL lets the relative stylesheet link from wrapHtml
                        // resolve to a file inside the app's assets.
                        webView.loadDataWithBaseURL("file:///android_asset/", wrapHtml(detail.content.contentHtml), "text/html", "utf-8", null);
                        dismissLoading();
                    }
                });
    }

    public static Intent createIntent(Context context, String slug){
        Intent intent = new Intent(context, HelpDetailActivity.class);
        intent.putExtra("slug", slug);
        return intent;
    }

    /** The older help list's way in: the article's title shows on the bar. */
    public static Intent createIntent(Context context, String slug, String title){
        // Reuses the slug-only builder and adds the title extra that onCreate puts on the bar.
        Intent intent = createIntent(context, slug);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu mMenu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.biz_actionbar_help, mMenu);
        return super.onCreateOptionsMenu(mMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.feedback){
            Intent intent = new Intent(this, NewFeedbackActivity.class);
            startActivity(intent);
            // finish removes this screen, so Back from the new-feedback screen does not return
            // here.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private String wrapHtml(String content){
        StringBuilder builder = new StringBuilder();
        // Night mode links style.night.css and day mode links style.css; both paths are relative
        // to the base URL given to loadDataWithBaseURL.
        if(!NightModeUtils.isNightMode()) {
            builder.append("<HTML>" +
                    "<HEAD>" +
                    "<LINK href=\"help/css/style.css\" type=\"text/css\" rel=\"stylesheet\"/>" +
                    "</HEAD>" +
                    "<body>");
        }else{
            builder.append("<HTML>" +
                    "<HEAD>" +
                    "<LINK href=\"help/css/style.night.css\" type=\"text/css\" rel=\"stylesheet\"/>" +
                    "</HEAD>" +
                    "<body>");
        }
        builder.append(content);
        builder.append("</body></HTML>");
        return builder.toString();
    }

    private int getFontSize(){
        float fontSize = getResources().getDimension(R.dimen.textsize17);
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // The pixel dimension is divided by scaledDensity to undo display scaling, and the result
        // is truncated. For example, 51 px at a scaled density of 3.0 gives 17.
        return (int)(fontSize/scaledDensity);
    }

    private String getUserAgent(){
        // Stays "unknown" if the package lookup throws.
        String versionName = "unknown";
        try{
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        }catch (Exception e){
            e.printStackTrace();
        }
        String pkgName = getPackageName();
        String systemVersion = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        String brand = Build.MANUFACTURER;
        // Produces a string like package/version (Android,release,model,manufacturer).
        return pkgName + "/" + versionName + " (Android," + systemVersion + "," + model + "," + brand + ")";
    }

    private class HelpWebViewClient extends WebViewClient{

        /**
         * Links starting with this prefix load inside the view instead of being dispatched.
         */
        private final String baseUrl = "http://www.app.example/";

        private HelpWebViewClient() {
            super();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Every page load returns the view to the top.
            webView.scrollTo(0, 0);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // StringUtils.startsWith returns false for a null url instead of throwing.
            if(StringUtils.startsWith(url, baseUrl)){
                webView.loadUrl(url);
            }else if(!WebUrlDispatcher.dispatch(HelpDetailActivity.this, url)){
                if (url.startsWith("http://")){
                    try{
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }catch (Exception e){
                        //ignore this exception
                    }
                }
            }
            // Returns true for every URL, so the view never navigates on its own; links under the
            // base URL load only through the explicit loadUrl call.
            return true;
        }
    }

}
