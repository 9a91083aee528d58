/*
 * Intro page that differs only in the drawable it supplies.
 */
package com.solvilix.biz.market;

import com.solvilix.R;

public class RootsIntroPage extends IntroductionFragment {
    @Override
    public int getIntroImageRes() {
        return R.drawable.biz_img_roots_introduction_1;
    }
}
