/*
 * Android view for the applet settings screen. The constructor looks up widgets in the activity
 * and sends clicks on the switch container, both definition rows and the recharge row to onClick,
 * which forwards them to the listener returned by getModel. The presenter pushes Data back through
 * renderState, which sets the switch, the recharge row and the definition rows together. The open
 * methods start AppletPurchaseActivity for one applet each.
 */
package com.solvilix.biz.settings.applet.view;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.solvilix.R;
import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.market.AppletPurchaseActivity;
import com.solvilix.biz.settings.applet.presenter.AppletSettingsViewListener;

public class AppletSettingsSettingsViewImpl extends SBMvpView<AppletSettingsViewListener> implements View.OnClickListener, IAppletSettingsView {

    private View enDefinitionChecked;
    private View cnEnDefinitionChecked;
    private View enDefinitionContainer;
    private View cnEnDefinitionContainer;
    private View rechargeContainer;

    private SwitchCompat switchView;

    /**
     * The switch gets no listener of its own; only its container does, so taps reach onClick
     * through the container.
     */
    public AppletSettingsSettingsViewImpl(Activity activity) {
        super(activity);

        switchView = (SwitchCompat) activity.findViewById(R.id.applet_setting_switch);
        activity.findViewById(R.id.applet_setting_switch_container).setOnClickListener(this);

        enDefinitionChecked = activity.findViewById(R.id.en_definition_checked);
        cnEnDefinitionChecked = activity.findViewById(R.id.cn_en_definition_checked);
        enDefinitionContainer = activity.findViewById(R.id.en_definition_container);
        cnEnDefinitionContainer = activity.findViewById(R.id.cn_en_definition_container);
        enDefinitionContainer.setOnClickListener(this);
        cnEnDefinitionContainer.setOnClickListener(this);

        rechargeContainer = activity.findViewById(R.id.recharge_container);

        rechargeContainer = activity.findViewById(R.id.recharge_container);
        rechargeContainer.setOnClickListener(this);
    }

    @Override
    public void renderState(Data data) {
        switchView.setChecked(data.isSwitchOpened);
        rechargeContainer.setVisibility(data.isRechargeVisiable ? View.VISIBLE : View.GONE);
        updateDefinitionViews(data.definitionStatus);
    }

    /**
     * Status 1 hides both rows. Status 3 shows both rows with the check on the Chinese-English
     * row, and 2 shows both with the check on the English row. Any other value leaves visibility
     * untouched.
     */
    private void updateDefinitionViews(int status) {
        if (status == Data.HIDE_DEFINITION) {
            enDefinitionContainer.setVisibility(View.GONE);
            cnEnDefinitionContainer.setVisibility(View.GONE);
        } else if(status == Data.SHOW_CN_EN_DEFINITION) {
            enDefinitionContainer.setVisibility(View.VISIBLE);
            cnEnDefinitionContainer.setVisibility(View.VISIBLE);
            enDefinitionChecked.setVisibility(View.GONE);
            cnEnDefinitionChecked.setVisibility(View.VISIBLE);
        } else if (status == Data.SHOW_EN_DEFINITION) {
            enDefinitionContainer.setVisibility(View.VISIBLE);
            cnEnDefinitionContainer.setVisibility(View.VISIBLE);
            enDefinitionChecked.setVisibility(View.VISIBLE);
            cnEnDefinitionChecked.setVisibility(View.GONE);
        }
    }

    /**
     * Each open method passes true along with the activity to its AppletPurchaseActivity intent
     * builder.
     */
    @Override
    public void openAffixesPage() {
        getActivity().startActivity(AppletPurchaseActivity.createAffixesIntent(getActivity(), true));
    }

    @Override
    public void openCollinsPage() {
        getActivity().startActivity(AppletPurchaseActivity.createCollinsIntent(getActivity(), true));
    }

    @Override
    public void openRootsPage() {
        getActivity().startActivity(AppletPurchaseActivity.createRootsIntent(getActivity(), true));
    }

    @Override
    public void onClick(View v) {
        // Both definition rows fire the same callback, so a tap on either flips the current
        // setting rather than picking that row.
        if (v.getId() == R.id.en_definition_container) {
            getModel().onDefinitionClick();
        } else if (v.getId() == R.id.cn_en_definition_container) {
            getModel().onDefinitionClick();
        } else if (v.getId() == R.id.recharge_container) {
            getModel().onRechargeClick();
        } else if (v.getId() == R.id.applet_setting_switch_container) {
            // Sends the opposite of what the switch shows. The switch itself is not toggled here;
            // it changes only when the presenter calls renderState.
            getModel().onSwitchChange(!switchView.isChecked());
        }
    }
}
