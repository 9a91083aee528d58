/*
 * Loads the help categories from the server and lists them as one titled block per category, with
 * its article titles as tappable rows separated by divider lines. A tap opens HelpDetailActivity
 * with that article's slug and title. The progress dialog calls are overridden, so the fetch shows
 * the inline indicator instead.
 */
package com.solvilix.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.biz.feedback.HelpDetailActivity;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.reader.R;
import com.solvilix.reader.model.HelpCategory;
import com.solvilix.widget.IndicatorWrapper;

import java.util.List;

public class HelpActivity extends ReaderActivity {

    /**
     * Null until the fetch succeeds, then replaced by each successful response.
     */
    private List<HelpCategory> helpCategorys;
    private IndicatorWrapper mIndicatorWrapper;
    private LinearLayout categoryContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mIndicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        categoryContainer = (LinearLayout) findViewById(R.id.help_category);
        fetchHelpCategory();
    }

    /**
     * On failure the common handler runs and nothing is laid out.
     */
    private void fetchHelpCategory() {
        showProgressDialog();
        getClient().helpCategory(this, new ModelResponseHandler<HelpCategory>(HelpCategory.class) {
            @Override
            public void onSuccess(int i, List<HelpCategory> helpCategories) {
                helpCategorys = helpCategories;
                layout();
                dismissProgressDialog();
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement response) {
                handleCommonException(error);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Appends to categoryContainer without clearing it, and a null or empty list adds nothing.
     * Example: a category with 3 articles gets 3 rows and 2 dividers, since a divider follows
     * every row but the last.
     */
    private void layout(){
        if(helpCategorys != null && helpCategorys.size() > 0){
            LayoutInflater inflater = getLayoutInflater();
            for(int i =0; i < helpCategorys.size(); i++){
                View categoryLayout = inflater.inflate(R.layout.item_help_category, null);
                LinearLayout container = (LinearLayout) categoryLayout.findViewById(R.id.container);
                TextView category = (TextView) categoryLayout.findViewById(R.id.category);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Top margin margin10 and bottom margin margin5 separate the category blocks.
                layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.margin10), 0, getResources().getDimensionPixelSize(R.dimen.margin5));
                categoryLayout.setLayoutParams(layoutParams);
                category.setText(helpCategorys.get(i).name);
                List<HelpCategory.Article> articles = helpCategorys.get(i).articles;
                for(int k = 0; k < articles.size(); k++){
                    LinearLayout subTitleLinear = (LinearLayout) inflater.inflate(R.layout.item_help_subtitle, null);
                    TextView subTitle = (TextView) subTitleLinear.findViewById(R.id.subTitle);
                    subTitle.setText(articles.get(k).title.trim());
                    // The Article is kept in the tag so the shared clickListener can find which
                    // row was tapped.
                    subTitleLinear.setTag(articles.get(k));
                    subTitleLinear.setOnClickListener(clickListener);
                    container.addView(subTitleLinear);
                    if(k < articles.size() - 1){
                        ImageView divideView = (ImageView) inflater.inflate(R.layout.image_line, null);
                        container.addView(divideView);
                    }
                }
                categoryContainer.addView(categoryLayout);
            }
        }
    }

    /**
     * One listener serves every row and takes the article from the tapped view's tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            HelpCategory.Article article = (HelpCategory.Article) v.getTag();
            startActivity(HelpDetailActivity.createIntent(getApplicationContext(), article.slug, article.title));
        }
    };

    /**
     * Redirects the base progress calls to the indicator, so fetchHelpCategory shows loading
     * inline rather than as a dialog.
     */
    @Override
    public void showProgressDialog() {
        mIndicatorWrapper.showIndicator();
    }

    @Override
    public void dismissProgressDialog() {
        mIndicatorWrapper.hideIndicator();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, HelpActivity.class);
    }

}
