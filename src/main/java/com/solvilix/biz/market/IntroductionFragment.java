/*
 * Base fragment that shows one introduction image. Subclasses supply only the drawable resource
 * id, and Glide loads it into the layout's image view without animation when the view is created.
 */
package com.solvilix.biz.market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solvilix.R;
import com.solvilix.biz.common.BizBase;

public abstract class IntroductionFragment extends BizBase {

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied against the container.
        View content = inflater.inflate(R.layout.biz_fragment_applet_introdution, null);
        ImageView introduction = (ImageView) content.findViewById(R.id.introduction);
        Glide.with(this).load(getIntroImageRes()).dontAnimate().into(introduction);
        return content;
    }

    /**
     * Returns the drawable resource id to display. It is called once per view creation.
     */
    public abstract int getIntroImageRes();

}
