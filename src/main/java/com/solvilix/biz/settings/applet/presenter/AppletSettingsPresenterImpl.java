/*
 * Drives the applet settings screen. onStart takes the view and registers the listener, and
 * showApplet stores the applet and renders it through that view, so showApplet must come after
 * onStart. Switch and definition changes go through SettingsService: the call runs on the io
 * scheduler and the reply comes back on the main thread. The reply then replaces the stored applet
 * or flag, the screen is rendered again through buildViewData, and events are posted on the event
 * bus. Every render is derived from the two stored fields, so the screen always reflects the
 * latest server reply rather than the requested value.
 */
package com.solvilix.biz.settings.applet.presenter;

import android.text.TextUtils;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.api.service.SettingsService;
import com.solvilix.biz.common.feedback.ToastUtils;
import com.solvilix.biz.common.model.Applet;
import com.solvilix.biz.common.model.BdcSetting;
import com.solvilix.biz.common.mvp3.SBMvpGenericPresenter;
import com.solvilix.biz.common.util.AppletStatusHelper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.settings.applet.model.AppletSettingsHost;
import com.solvilix.biz.settings.applet.view.IAppletSettingsView;
import com.solvilix.biz.settings.learning.event.AppletUpdatedEvent;
import com.solvilix.biz.settings.learning.event.CnDefinitionChangedEvent;
import com.solvilix.biz.settings.learning.event.LearningDictionaryEvent;
import com.solvilix.biz.settings.learning.view.LearningSettingsView;

public class AppletSettingsPresenterImpl extends SBMvpGenericPresenter<AppletSettingsHost, IAppletSettingsView> implements AppletSettingsPresenter {

    /**
     * Stays null until showApplet runs. Each listener callback checks it, so clicks before then do
     * nothing.
     */
    private Applet applet;
    /**
     * Definition flag. Only showApplet and the reply in toggleCnDefinition change it.
     */
    private boolean cnDefinition;
    /**
     * Set in onStart and cleared in onDestroy.
     */
    private IAppletSettingsView view;

    @Override
    protected void onStart() {
        view = getView(IAppletSettingsView.class);
        // These three callbacks are the only way the view reaches the presenter.
        view.setModel(new AppletSettingsViewListener() {
            @Override
            public void onDefinitionClick() {
                if (applet != null) {
                    toggleCnDefinition();
                }
            }

            @Override
            public void onSwitchChange(boolean isChecked) {
                if (applet != null) {
                    updateSwitch(isChecked);
                }
            }

            @Override
            public void onRechargeClick() {
                if (applet != null) {
                    // Only these three codes open a purchase page. Any other code, including null,
                    // does nothing, because TextUtils.equals treats null as unequal.
                    if (TextUtils.equals(applet.codeName, "affixes")) {
                        view.openAffixesPage();
                    } else if (TextUtils.equals(applet.codeName, "collins")) {
                        view.openCollinsPage();
                    } else if (TextUtils.equals(applet.codeName, "roots")) {
                        view.openRootsPage();
                    }
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        view = null;
    }

    @Override
    public void showApplet(Applet applet, boolean cnDefinition) {
        this.applet = applet;
        this.cnDefinition = cnDefinition;
        // Renders at once, so applet must be non-null here, since buildViewData reads
        // applet.state.
        view.renderState(buildViewData());
    }

    /**
     * Maps applet.state and cnDefinition to a fresh Data. For example, state 2 with code collins
     * and cnDefinition true gives switch on, definitionStatus 3 and recharge hidden.
     */
    private IAppletSettingsView.Data buildViewData() {
        IAppletSettingsView.Data data = new IAppletSettingsView.Data();
        switch (applet.state) {
            // States 0 and 3 show the switch off, with no definition rows and no recharge row.
            case 0:
            case 3:
                data.isSwitchOpened = false;
                data.definitionStatus = 1;
                data.isRechargeVisiable = false;
                break;
            case 1:
            case 2:
                data.isSwitchOpened = true;
                // Only collins offers the definition choice: 3 (SHOW_CN_EN_DEFINITION) when
                // cnDefinition is true, 2 (SHOW_EN_DEFINITION) when false.
                if (TextUtils.equals(applet.codeName, "collins")) {
                    if (cnDefinition) {
                        data.definitionStatus = 3;
                    } else {
                        data.definitionStatus = 2;
                    }
                } else {
                    data.definitionStatus = 1;
                }
                data.isRechargeVisiable = false;
                break;
            // State 4 is the only case that shows the recharge row, which is the row
            // onRechargeClick acts on.
            case 4:
                data.isSwitchOpened = true;
                data.definitionStatus = 1;
                data.isRechargeVisiable = true;
                break;
            // Unlisted states keep the Data defaults: switch off, recharge hidden and
            // definitionStatus 0. No branch of the view's updateDefinitionViews matches 0, so the
            // definition rows keep their previous visibility.
            default:
                break;
        }
        return data;
    }

    private void updateSwitch(boolean open) {
        // Both onSuccess and onFailure dismiss this progress.
        view.showProgress();
        addSubscription(SettingsService.getInstance(AppContextHolder.getContext())
                .updateAppletState(applet.id, open)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<Applet>() {
                    @Override
                    public void onSuccess(Applet applet) {
                        updateApplet(applet);
                    }

                    public void updateApplet(Applet applet) {
                        view.dismissProgress();
                        // The server's applet replaces the stored one, so the rendered switch
                        // shows the server's state, not the requested one.
                        AppletSettingsPresenterImpl.this.applet = applet;
                        view.renderState(buildViewData());

                        LearningSettingsView.LearningSettingsTypes.DictionaryItem dictionaryItem = new LearningSettingsView.LearningSettingsTypes.DictionaryItem();
                        // Both event-building paths in this presenter set type to 1.
                        dictionaryItem.type = 1;
                        // Codes outside these four leave title and dictionaryCode null in the
                        // posted item.
                        switch (AppletSettingsPresenterImpl.this.applet.codeName) {
                            case "collins":
                                dictionaryItem.title = "柯林斯词典";
                                dictionaryItem.dictionaryCode = "collins";
                                break;
                            case "oxford":
                                dictionaryItem.title = "牛津英汉词典";
                                dictionaryItem.dictionaryCode = "oxford";
                                break;
                            case "roots":
                                dictionaryItem.title = "智慧词根";
                                dictionaryItem.dictionaryCode = "roots";
                                break;
                            case "affixes":
                                dictionaryItem.title = "派生联想";
                                dictionaryItem.dictionaryCode = "affixes";
                                break;
                            default:
                                break;
                        }
                        // Combines the new state and code with the stored cnDefinition, which this
                        // call leaves unchanged.
                        dictionaryItem.description = AppletStatusHelper.getStateText(AppletSettingsPresenterImpl.this.applet.state, AppletSettingsPresenterImpl.this.applet.codeName, cnDefinition);
                        // The dictionary row event is posted first and the full applet second.
                        EventBusHelper.post(new LearningDictionaryEvent(dictionaryItem));
                        EventBusHelper.post(new AppletUpdatedEvent(applet));
                    }

                    @Override
                    public void onFailure(RespException e) {
                        view.dismissProgress();
                        // handleException gets the first chance to deal with the error, and the
                        // raw message is toasted only when it returns false. The stored applet is
                        // not changed, so the screen keeps its last render.
                        if (!ToastUtils.handleException(e)) {
                            ToastUtils.showToast(e.getMessage());
                        }
                    }
                }));
    }

    private void toggleCnDefinition() {
        view.showProgress();
        // Asks for the opposite of the stored flag. Two quick taps each send the opposite of the
        // same stored value until a reply arrives.
        addSubscription(SettingsService.getInstance(AppContextHolder.getContext())
                .updateDefinitionStatus(!cnDefinition)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<BdcSetting>() {
                    @Override
                    public void onSuccess(BdcSetting data) {
                        updateSetting(data);
                    }

                    public void updateSetting(BdcSetting setting) {
                        view.dismissProgress();
                        // Uses the flag from the server reply. If the reply does not flip it, the
                        // render and the events repeat the old value.
                        AppletSettingsPresenterImpl.this.cnDefinition = setting.cnDefinitionStatus;
                        view.renderState(buildViewData());

                        LearningSettingsView.LearningSettingsTypes.DictionaryItem collins = new LearningSettingsView.LearningSettingsTypes.DictionaryItem();
                        collins.type = 1;
                        // Any applet other than collins is reported here as the oxford dictionary.
                        if (TextUtils.equals(applet.codeName, "collins")) {
                            collins.dictionaryCode = "collins";
                            collins.title = "柯林斯词典";
                        } else {
                            collins.dictionaryCode = "oxford";
                            collins.title = "牛津英汉词典";
                        }
                        // The description is one of two fixed texts, chosen by the flag the server
                        // returned.
                        if (setting.cnDefinitionStatus) {
                            collins.description = "中英双解";
                        } else {
                            collins.description = "英解";
                        }
                        EventBusHelper.post(new LearningDictionaryEvent(collins));
                        // Reads the field just updated, so the event carries the server's value.
                        EventBusHelper.post(new CnDefinitionChangedEvent(cnDefinition));
                    }

                    @Override
                    public void onFailure(RespException e) {
                        view.dismissProgress();
                        if (!ToastUtils.handleException(e)) {
                            ToastUtils.showToast(e.getMessage());
                        }
                    }
                }));
    }


}
