/*
 * Drives a profile edit screen. It registers itself as the view's listener and answers the view's
 * requests for provinces, cities and school suggestions. On save it turns the entered fields into
 * one profile update request. City lists are cached per province id, so repeat lookups and
 * validateInput skip the network. School search results are stored by trimmed name, so a typed
 * school name can be mapped to an id when saving. An avatar picked through a UriEvent is held and,
 * when present, uploaded alongside the update. A successful save stores the nickname, posts
 * ProfileSavedEvent and closes the page. onCreate must run before any view call.
 */
package com.solvilix.biz.profile.presenter.family;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.mvp.BaseBizPresenter;
import com.solvilix.biz.common.mvp.ToastUtils;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.model.SchoolPageV2;
import com.solvilix.biz.misc.event.UriEvent;
import com.solvilix.biz.profile.api.StudyRoomApi2;
import com.solvilix.biz.profile.api.impl.StudyRoomApiImpl;
import com.solvilix.biz.profile.event.ProfileSavedEvent;
import com.solvilix.biz.profile.presenter.StudyRoomProfileCallback;
import com.solvilix.biz.profile.presenter.contract.ProfileEditPresenter;
import com.solvilix.biz.profile.view.StudyRoomProfileView;
import com.solvilix.biz.studyroom.common.model.StudyRoomCity;
import com.solvilix.biz.studyroom.common.model.StudyRoomProfile;
import com.solvilix.biz.studyroom.common.model.StudyRoomProvince;
import com.solvilix.biz.studyroom.common.tag.StudyRoomTextUtils;
import com.solvilix.base.presenter.Releasable;
import com.solvilix.base.android.AppContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Subscription;

public class ProfileEditPresenterImpl extends BaseBizPresenter implements ProfileEditPresenter, StudyRoomProfileCallback {

    /**
     * Set in onCreate and cleared in onDestroy; every method below dereferences it, so they assume
     * the presenter has been created and not yet destroyed.
     */
    private StudyRoomProfileView view;

    /**
     * Kept apart from addSubscription so that a new school search can cancel the one still in
     * flight; onDestroy also cancels it.
     */
    private Subscription schoolSubscription = null;
    /**
     * Same role as schoolSubscription, for the city request of loadCities.
     */
    private Subscription citySubscription = null;

    /**
     * Trimmed school name to school, accumulated over all searches; a later result with the same
     * trimmed name replaces the earlier one.
     */
    private HashMap<String, SchoolPageV2.School> schoolIds = new HashMap<String, SchoolPageV2.School>();
    /**
     * City lists by province id, filled only by successful loadCities responses; validateInput
     * reads nothing else.
     */
    private HashMap<String, List<StudyRoomCity>> cities = new HashMap<>();
    /**
     * Picked avatar; null means saveProfile sends only the profile update, non-null adds an upload
     * zipped with it.
     */
    private Uri avatarUri = null;

    protected StudyRoomApi2 createModel() {
        return new StudyRoomApiImpl();
    }

    /**
     * The model is created here; getModel is cast to StudyRoomApi2 everywhere below, which matches
     * what createModel returns.
     */
    protected Releasable provideModel() {
        return createModel();
    }

    @Override
    protected void onCreate() {
        // Registration lets onEventMainThread(UriEvent) receive avatar picks while the screen is
        // alive.
        EventBusHelper.register(this);
        view = getView(StudyRoomProfileView.class);
        // The presenter itself answers the view's callbacks such as onModifyAvatarClick.
        view.setListener(this);
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        // These two requests are tracked outside addSubscription, so they are cancelled here
        // explicitly.
        if (citySubscription != null && !citySubscription.isUnsubscribed()) {
            citySubscription.unsubscribe();
        }
        if (schoolSubscription != null && !schoolSubscription.isUnsubscribed()) {
            schoolSubscription.unsubscribe();
        }
        view = null;
    }

    @Override
    public void onModifyAvatarClick() {
        view.openAvatarPicker();
    }

    @Override
    public void showProfile(StudyRoomProfile profile) {
        view.showProfile(profile);
    }

    @Override
    public void saveProfile(String nickname, String gender, String birthday, String cityId, String schoolName, String intro, String provinceId, boolean cityChanged) {
        String nicknameValue = null;
        if (!StringUtils.isBlank(nickname)) {
            nicknameValue = nickname;
        }

        String cityIdValue = null, birthdayValue = null, schoolNameValue = null, schoolIdValue = null, introValue = null, provinceIdValue = null;
        if (!StringUtils.isBlank(schoolName)) {
            // A name not seen in any search result resolves to "0" while the name itself is still
            // sent.
            schoolIdValue = getSchoolId(schoolName);
            schoolNameValue = schoolName;
        }

        // gender must be non-null; exactly "女" gives 0 and every other value gives 1.
        Integer genderValue = gender.equals("女") ? 0 : 1;

        if (!StringUtils.isBlank(birthday)) {
            // Converted by StudyRoomTextUtils.toIsoDate before sending; the input format is
            // whatever that helper accepts.
            birthdayValue = StudyRoomTextUtils.toIsoDate(birthday);
        }

        if (!StringUtils.isBlank(intro)) {
            introValue = intro;
        }

        // City and province ids are sent only when the city was changed, otherwise both stay null.
        if (cityChanged) {
            cityIdValue = cityId;
            provinceIdValue = provinceId;
        }

        // Dismissed on both success and failure in either branch below.
        view.showProgressDialog();
        // Built once and either subscribed directly or zipped with the avatar upload.
        Observable<StudyRoomProfile> profileObs = ((StudyRoomApi2) getModel()).updateStudyRoomProfile(nicknameValue, schoolIdValue, schoolNameValue, genderValue, birthdayValue, introValue, cityIdValue, provinceIdValue);
        if (avatarUri == null) {
            addSubscription(profileObs
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SBRespHandler<StudyRoomProfile>() {
                        @Override
                        public void onSuccess(StudyRoomProfile data) {
                            handleProfile(data);
                        }

                        public void handleProfile(StudyRoomProfile profile) {
                            view.dismissProgressDialog();
                            // Stores the nickname returned by the server, not the one typed. It
                            // then broadcasts the saved profile, which ProfileInfoPresenterImpl
                            // and StudyRoomPresenterImpl both handle.
                            UserPreferences.setNickname(AppContextHolder.get(), profile.user.nickname);
                            EventBusHelper.post(new ProfileSavedEvent(profile));
                            view.finishPage();
                        }

                        @Override
                        public void onFailure(RespException error) {
                            view.dismissProgressDialog();
                            ToastUtils.showError(error);
                        }
                    }));
        } else {
            // Upload the new avatar together with the profile update
            addSubscription(((StudyRoomApi2) getModel()).uploadAvatar(avatarUri)
                    .zipWith(profileObs, new Func2<JsonElement, StudyRoomProfile, ProfileResult>() {
                        @Override
                        public ProfileResult call(JsonElement _first, StudyRoomProfile second) {
                            // Holder that carries both zipped results to the main thread.
                            ProfileResult result = new ProfileResult();
                            result.profile = second;
                            result.avatar = _first;
                            return result;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SBRespHandler<ProfileResult>() {
                        @Override
                        public void onSuccess(ProfileResult data) {
                            handleResult(data);
                        }

                        public void handleResult(ProfileResult result) {
                            view.dismissProgressDialog();
                            // Expects the upload response to be a JSON object with a string
                            // "avatar" field; this value is then passed to saveAvatar.
                            String avatar = result.avatar.getAsJsonObject().get("avatar").getAsString();
                            UserPreferences.setNickname(AppContextHolder.get(), result.profile.user.nickname);
                            ((StudyRoomApi2) getModel()).saveAvatar(avatar);
                            EventBusHelper.post(new ProfileSavedEvent(result.profile));
                            view.finishPage();
                        }

                        @Override
                        public void onFailure(RespException error) {
                            view.dismissProgressDialog();
                            ToastUtils.showError(error);
                        }
                    }));
        }
    }

    @Override
    public void loadProvinces() {
        // Not tracked for cancellation beyond addSubscription; on failure only a toast is shown
        // and the view's province list is left as it was.
        addSubscription(((StudyRoomApi2) getModel()).getProvinces()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<List<StudyRoomProvince>>() {
                    @Override
                    public void onSuccess(List<StudyRoomProvince> data) {
                        handleProvinces(data);
                    }

                    public void handleProvinces(List<StudyRoomProvince> data) {
                        view.showProvinces(data);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        ToastUtils.showError(error);
                    }
                }));
    }

    @Override
    public void loadCities(final String province) {
        // Cancelling first keeps a slow answer for an earlier province from overwriting the list
        // for the one now chosen.
        if (citySubscription != null && !citySubscription.isUnsubscribed()) {
            citySubscription.unsubscribe();
        }

        // Cache hit: the list is shown synchronously and no request is made.
        if (cities.containsKey(province)) {
            view.showCities(cities.get(province));
        } else {
            citySubscription = ((StudyRoomApi2) getModel()).getCities(province)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SBRespHandler<List<StudyRoomCity>>() {
                        @Override
                        public void onSuccess(List<StudyRoomCity> data) {
                            handleCities(data);
                        }

                        public void handleCities(List<StudyRoomCity> data) {
                            view.showCities(data);
                            // Only successful lists are cached, so after a failure the next call
                            // for that province retries the network.
                            cities.put(province, data);
                        }

                        @Override
                        public void onFailure(RespException error) {
                            ToastUtils.showError(error);
                        }
                    });
        }
    }

    @Override
    public void searchSchools(String input) {
        // Each keystroke-driven search replaces the previous one, so only the latest query's
        // suggestions reach the view.
        if (schoolSubscription != null && !schoolSubscription.isUnsubscribed()) {
            schoolSubscription.unsubscribe();
        }

        // subscribeOn still moves the request to the io scheduler despite being written after
        // observeOn; results are delivered on the main thread.
        schoolSubscription = ((StudyRoomApi2) getModel()).getSchool(input)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SBRespHandler<SchoolPageV2>() {
                    @Override
                    public void onSuccess(SchoolPageV2 data) {
                        handleSchools(data);
                    }

                    public void handleSchools(SchoolPageV2 data) {
                        List<String> values = new ArrayList<String>();
                        // A null objects list yields an empty suggestion list rather than skipping
                        // the view update.
                        if (data.objects != null) {

                            for (SchoolPageV2.School school : data.objects) {
                                values.add(school.name);
                                // The suggestion keeps the raw name but the key is trimmed;
                                // getSchoolId trims too, so surrounding spaces still match.
                                schoolIds.put(school.name.trim(), school);
                            }
                        }
                        view.showSchoolSuggestions(values);
                    }
                });
    }

    @Override
    public boolean validateInput(String provinceId, String cityId) {
        List<StudyRoomCity> cityList = cities.get(provinceId);
        if (cityList == null || cityList.size() == 0) {
            return false;
        }

        for (StudyRoomCity city : cityList) {
            if (StringUtils.equals(city.id, cityId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Pairs the zipped profile update result with the raw avatar upload response.
     */
    private class ProfileResult {

        StudyRoomProfile profile;
        JsonElement avatar;
    }

    /**
     * Lookup by trimmed name in schoolIds; "0" when the name came from no search result.
     */
    private String getSchoolId(String schoolName) {
        SchoolPageV2.School school = schoolIds.get(schoolName.trim());
        return school != null ? school.id : "0";
    }

    /**
     * A later pick replaces the earlier one; the URI is kept until the presenter goes away and is
     * used by the next saveProfile.
     */
    public void onEventMainThread(UriEvent event) {
        avatarUri = event.getUri();
        view.onAvatarPicked(avatarUri);
    }

}
