/*
 * Builds the discovery screen as a React Native page. The constructor inflates
 * biz_layout_discovery and finds its ReactRootView. It then starts the JavaScript component
 * registered as "discover" on the ReactInstanceManager taken from ReactHostHolder. All setup
 * happens in the constructor, and the view also acts as React's default back-button handler.
 */
package com.solvilix.biz.home.discovery.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.solvilix.R;
import com.solvilix.base.react.ReactHostHolder;
import com.solvilix.biz.common.mvp3.SBMvpView;

public class DiscoveryViewImpl extends SBMvpView implements DefaultHardwareBackBtnHandler, DiscoveryView {

    private View layoutView;
    private ReactInstanceManager reactInstanceManager;

    public DiscoveryViewImpl(Activity activity) {
        super(activity);
        layoutView = LayoutInflater.from(getActivity()).inflate(
                R.layout.biz_layout_discovery, null);
        ReactRootView reactRootView = (ReactRootView) layoutView.findViewById(R.id.discovery_react);
        ReactHostHolder holder = ReactHostHolder.getInstance(activity.getApplication());
        reactInstanceManager = holder.getReactInstanceManager();
        // Null means no initial props; the name must match the component registered on the
        // JavaScript side.
        reactRootView.startReactApplication(reactInstanceManager, "discover", null);
    }

    @Override
    public void invokeDefaultOnBackPressed() {

    }
}
