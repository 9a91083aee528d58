/*
 * Supplies the first affixes introduction drawable for IntroductionFragment to load into its image
 * view.
 */
package com.solvilix.biz.market;

import com.solvilix.R;

public class AffixesIntroductionFragment extends IntroductionFragment {

    @Override
    public int getIntroImageRes() {
        return R.drawable.biz_img_affixes_introduction_1;
    }

}
