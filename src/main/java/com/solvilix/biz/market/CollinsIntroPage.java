/*
 * Intro page that differs only in the drawable resource it supplies.
 */
package com.solvilix.biz.market;

import com.solvilix.R;

public class CollinsIntroPage extends IntroductionFragment {
    @Override
    public int getIntroImageRes() {
        return R.drawable.biz_img_collins_introduction_1;
    }
}
