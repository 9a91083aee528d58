/*
 * Contract for a screen listing apps: it receives FamilyData rows, a load-failure state and an
 * indicator hide, and reports taps by identifier to one registered listener. FamilyData flattens
 * an App, with identifier holding its codeName.
 */
package com.solvilix.biz.profile.view;

import com.solvilix.api.mobile.model.App;
import com.solvilix.base.http.Model;

import java.util.List;

public interface ISolvilixFamilyView {

    void setAppClickListener(FamilyAppClickListener listener);

    void showFamilyApps(List<FamilyData> data);

    void showLoadFailed();

    void hideIndicator();

    interface FamilyAppClickListener {
        void onAppClick(String identifier);
    }

    class FamilyData extends Model {
        public String imageUrl;
        public String title;
        public String description;
        public String identifier;

        public FamilyData(App app) {
            this.imageUrl = app.iconUrl;
            this.title = app.name;
            this.description = app.slogan;
            this.identifier = app.codeName;
        }

    }
}
