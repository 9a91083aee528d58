/*
 * Opens the settings screen for one applet: it parses the applet from the JSON string in its
 * intent, reads a boolean flag that defaults to false, titles the screen by the applet's code name
 * and then wires a new presenter to its view and model before asking it to show the applet.
 */
package com.solvilix.biz.settings.applet;

import android.os.Bundle;

import com.solvilix.R;
import com.solvilix.base.http.Model;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.model.Applet;
import com.solvilix.biz.settings.applet.model.AppletSettingsModelImpl;
import com.solvilix.biz.settings.applet.presenter.AppletSettingsPresenter;
import com.solvilix.biz.settings.applet.presenter.AppletSettingsPresenterImpl;
import com.solvilix.biz.settings.applet.view.AppletSettingsSettingsViewImpl;

public class AppletSettingsActivity extends SnapshotFeedbackActivity {

  private AppletSettingsPresenter presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.biz_activity_applet_setting);

    Applet applet = Model.fromJson(getIntent().getStringExtra("applet_data"), Applet.class);
    boolean cnDefinitionStatus = getIntent().getBooleanExtra("cn_definition_status", false);

    if (getSupportActionBar() != null) {
      // Titles are set only when an action bar exists; an unknown code name leaves the title
      // unchanged, and a null one throws because a switch on a null String does.
      switch (applet.codeName) {
        case "oxford":
          setTitle("牛津英汉词典");
          break;
        case "affixes":
          setTitle("派生联想");
          break;
        case "roots":
          setTitle("智慧词根");
          break;
        case "collins":
          setTitle("柯林斯词典");
          break;
        default:
          break;
      }
    }

    // MVP Presenter 初始化
    presenter = new AppletSettingsPresenterImpl();
    presenter.attachView(new AppletSettingsSettingsViewImpl(this));
    presenter.setModel(new AppletSettingsModelImpl());
    presenter.start();
    presenter.showApplet(applet, cnDefinitionStatus);
  }

  @Override
  protected void onDestroy() {
    // presenter 退出
    super.onDestroy();
    presenter.destroy();
  }
}
