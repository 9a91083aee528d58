/*
 * Shows a statistics chart by loading a bundled HTML page into a WebView and then calling the
 * page's JavaScript showChart function with a data string from the launching intent. Callers build
 * the intent with createIntent or start, which put a label and the data under the two extra keys.
 * onCreate shows the label in a TextView and keeps the WebView hidden behind a progress indicator.
 * The page-finished callback then reveals the WebView, injects the chart call and hides the
 * indicator, and firstLoad makes that happen just once.
 */
package com.solvilix.reader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solvilix.reader.R;
import com.solvilix.widget.IndicatorWrapper;

public class StatsGraphActivity extends BaseActivity {

   private WebView mWebView;
   private TextView mLabelView;
   private IndicatorWrapper mIndicatorWrapper;
   private boolean firstLoad = false;
   /**
    * Both extra keys are prefixed with this class's canonical name, so they cannot collide with
    * extras that other components put on the same intent.
    */
   public static final String DATA_EXTRA_KEY = StatsGraphActivity.class.getCanonicalName()+"#DATA_EXTRA_KEY";
   public static final String LABEL_EXTRA_KEY = StatsGraphActivity.class.getCanonicalName()+"#LABEL_EXTRA_KEY";
   
   @SuppressLint("NewApi")
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_stats_graph);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      mIndicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
      mWebView = (WebView)findViewById(R.id.webview);
      // The WebView stays invisible until the page has loaded, so a blank or half-drawn page is
      // never shown behind the indicator.
      mWebView.setVisibility(View.INVISIBLE);
      mLabelView = (TextView)findViewById(R.id.label);
      mLabelView.setText(getLabel());
      WebSettings webSettings = mWebView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      
      // Console output from the page's scripts is sent to the activity's d logging. Both the older
      // three-argument callback and the ConsoleMessage callback are covered, and returning true
      // marks the message as handled.
      mWebView.setWebChromeClient(new WebChromeClient() {
         
         @Override
         public void onConsoleMessage(String message, int lineNumber, String sourceID) {
             d(message + " -- From line "
                     + lineNumber);
         }
         @Override
         public boolean onConsoleMessage(ConsoleMessage cm) {
            d(cm.message() + " -- From line "
                  + cm.lineNumber());
             return true;
         }
      });
      mWebView.setWebViewClient(new WebViewClient(){
         @Override
         public void onPageFinished(WebView view, String url) {
            d("firstLoad:"+firstLoad+" onPageFinished:"+url);
            // the chart is rendered only once, after the page itself has loaded
            if(!firstLoad){
               mWebView.setVisibility(View.VISIBLE);
               showChart();
               dismissProgressDialog();
            }
         }
      });
      showProgressDialog();
      mWebView.loadUrl("file:///android_asset/charts/index.html");
   }
   @Override
   public void showProgressDialog() {
      mIndicatorWrapper.showIndicator();
   }
   @Override
   public void dismissProgressDialog() {
      mIndicatorWrapper.hideIndicator();
   }
   private String getData(){
      return getIntent().getStringExtra(DATA_EXTRA_KEY);
   }
   private String getLabel(){
      return getIntent().getStringExtra(LABEL_EXTRA_KEY);
   }
   private void showChart(){
      // The flag is set before the javascript: load, so any later onPageFinished call skips the
      // reveal and does not inject the chart a second time.
      firstLoad=true;
      // The data string is spliced in unquoted, so it must already be a JavaScript expression such
      // as a JSON literal. A missing extra turns into showChart(null) through string
      // concatenation.
      mWebView.loadUrl("javascript:showChart("+getData()+")");
   }
   public static Intent createIntent(Context context,String label,String data) {
      Intent i = new Intent(context, StatsGraphActivity.class);
      i.putExtra(DATA_EXTRA_KEY,data);
      i.putExtra(LABEL_EXTRA_KEY,label);
      return i;
   }
   public static void start(Context context,String label,String data) {
      context.startActivity(createIntent(context,label,data));
   }
}
