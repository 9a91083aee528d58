/*
 * Connects a SearchPanel to an ActionPanelSearchLayout and to remote services. search(word) trims
 * the word, puts the panel into search mode, requests the vocabulary and opens the layout if it is
 * closed. The panel's callbacks drive adding or forgetting the word, choosing a sense, playing
 * audio, and opening the Collins screens or an external app. The current Search is shared state:
 * queryWord clears it, the search handler sets it, and the add, sense and example steps read its
 * id and learningId. pendingAdd covers an add requested before the search result arrives.
 */
package com.solvilix.reader.action.panel;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.api.mobile.model.App;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.api.service.BdcExampleService;
import com.solvilix.biz.common.api.service.CollinsService;
import com.solvilix.biz.common.api.service.MiscService;
import com.solvilix.biz.common.api.service.SearchService;
import com.solvilix.biz.common.app.PronounceMode;
import com.solvilix.biz.common.model.Example;
import com.solvilix.biz.common.model.Search;
import com.solvilix.biz.common.util.AppletStatusHelper;
import com.solvilix.biz.common.util.BdcSettingStore;
import com.solvilix.biz.common.util.WordAudioPlayer;
import com.solvilix.biz.market.IntroductionCollinsActivity;
import com.solvilix.biz.market.PurchaseCollinsActivity;
import com.solvilix.reader.common.api.client.CategoryRepository;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SearchPanelPresenter {

  private SnapshotFeedbackActivity activity;

  private ActionPanelSearchLayout layout;

  /**
   * The panel view whose modes, indicator and result sections this class updates.
   */
  private SearchPanel presenter;

  /**
   * Holds the newest handler of each request kind (search, examples, sense). Each handler compares
   * itself with its field, so only the latest request's response is applied.
   */
  private SBRespHandler<Search> searchHandler;

  private SBRespHandler<List<Example>> examplesHandler;

  private SBRespHandler<JsonElement> senseHandler;

  private Search search;

  /**
   * Set when an add is requested while search is still null. The next successful search clears it
   * and loads examples.
   */
  private boolean pendingAdd = false;

  private List<Example> examples = new ArrayList<>();

  private List<Search.Definition> definitions = new ArrayList<>();

  public SearchPanelPresenter(SnapshotFeedbackActivity activity,
                              ActionPanelSearchLayout layout) {
    this.activity = activity;
    this.layout = layout;
    initPresenter();
  }

  /**
   * attachViews runs last because it needs the containers of the panel built just before.
   */
  private void initPresenter() {
    presenter = new SearchPanel(activity, new SearchPanel.SearchPanelListener() {

      @Override
      public void onExpandChanged(boolean isExpanded) {
        // Expanding while the layout is open switches it to state 33; collapsing, or any change
        // while closed, does nothing.
        if(layout != null && layout.isOpened() && isExpanded) {
          layout.switchState(33);
        }
      }

      // Saves the word to the list and opens the panel on its examples (onAddClick below).
      @Override
      public void onAddClick() {
        // If the search has not returned yet, nothing is saved here. onAddClick still sets
        // pendingAdd, so examples load once the result arrives.
        if(search != null) {
          addLearningWord(search.id);
        }
        SearchPanelPresenter.this.onAddClick();
      }

      @Override
      public void onForgetClick() {
        // removeLearningWord ignores negative ids, so a learningId of -1 sends no request.
        if(search != null) {
          removeLearningWord(search.learningId);
        }
      }

      @Override
      public void onAddedClick() {
        openWordsApp();
      }

      @Override
      public void onSenseSelected(int senseId) {
        addSense(senseId);
      }

      @Override
      public void onSearchStart() {
        // Collins state 0 opens the introduction screen; any other value opens the purchase
        // screen.
        int status = AppletStatusHelper.getCollinsState(activity);
        if(status == 0) {
          Intent intent = new Intent(activity, IntroductionCollinsActivity.class);
          activity.startActivity(intent);
        }else {
          Intent intent = new Intent(activity, PurchaseCollinsActivity.class);
          activity.startActivity(intent);
        }
      }

      @Override
      public void onSearchStop() {
        Intent intent = new Intent(activity, PurchaseCollinsActivity.class);
        activity.startActivity(intent);
      }

      @Override
      public void onWordViewAttached(View wordView) {
        if(search != null) {
          // The play mode picks both the audio file name and the address list. Any mode other than
          // UK uses the US list.
          PronounceMode mode = BdcSettingStore.getPlayMode(activity);
          String name = WordAudioPlayer.buildAudioFileName(search.audioName, mode);
          if(mode == PronounceMode.UK) {
            WordAudioPlayer.playWordList(activity, search.audioAddresses.uk, name, wordView);
          }else {
            WordAudioPlayer.playWordList(activity, search.audioAddresses.us, name, wordView);
          }
        }
      }
    });
    layout.attachViews(presenter.getRootView(), presenter.getDragContainer(), presenter.getOperateContainer());
  }

  public void search(String word) {
    beginSearch(word);
    // The request starts first; an already open layout keeps its current state.
    if(!layout.isOpened()) {
      layout.switchState(32);
    }
  }

  public void onAddClick() {
    addWordToLearning();
  }

  private void beginSearch(String query) {
    // Null becomes "", and "  apple " is queried as "apple".
    query = StringUtils.trimToEmpty(query);
    presenter.setMode(33);
    queryWord(query);
  }

  private void addWordToLearning() {
    // Examples are hidden here and come back through loadExamples, either at once or after the
    // search returns.
    presenter.setMode(34);
    presenter.hideExample();
    addPendingWord();
  }

  private void addPendingWord() {
    if(search != null) {
      loadExamples(search.id);
    }else {
      // examples are loaded once the running search returns
      pendingAdd = true;
    }
  }

  private void addSense(int senseId) {
    // A sense can be chosen only once search has a learningId other than -1, from the result or a
    // successful add; otherwise the user is toasted to add the word first.
    if(search != null && search.learningId != -1) {
      selectSense(search.learningId, senseId);
    }else {
      activity.toast("你需要先把单词 添加 到学习计划中！");
    }
  }

  public void queryWord(final String query) {
    // Clearing search first makes add and sense actions taken during the request follow the
    // pending path or the toast path.
    search = null;
    definitions.clear();
    startLoading();
    searchHandler = new SBRespHandler<Search>() {

      @Override
      public void onSuccess(Search search) {
        // For queries A then B, a late response to A is ignored because searchHandler now belongs
        // to B.
        if(this != searchHandler) {
          return;
        }
        stopLoading();
        SearchPanelPresenter.this.search = search;
        presenter.showSearchResult(search);
        if(pendingAdd) {
          pendingAdd = false;
          loadExamples(SearchPanelPresenter.this.search.id);
        }

      }

      @Override
      public void onFailure(RespException error) {
        if(this != searchHandler) {
          return;
        }
        stopLoading();
        // When the activity handles the error itself, a generic network message is shown;
        // otherwise the error's own message is shown.
        if(activity.handleException(error)) {
          presenter.showNotFound("网络出错！");
        }else {
          presenter.showNotFound(error.getMessage());
        }
      }
    };
    // The request runs on the io scheduler, delivers on the main thread, and stops at the
    // activity's DESTROY event; every request below uses the same chain.
    SearchService.getInstance(activity).searchVocabulary(query).subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).compose(activity.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
        .subscribe(searchHandler);
  }

  public void loadExamples(long vocabId) {
    // Negative ids do nothing. The sense switch is shown from the current search before the
    // examples arrive.
    if(vocabId >= 0) {
      presenter.showSenseSwitch(search);
      examplesHandler = new SBRespHandler<List<Example>>() {

        @Override
        public void onSuccess(List<Example> examples_) {
          if(this != examplesHandler) {
            return;
          }
          // The shared list is refilled in place, so the panel receives the same list object on
          // every load.
          examples.clear();
          examples.addAll(examples_);
          presenter.showExamples(examples);
        }
      };

      BdcExampleService.getInstance(activity).getSysExamples(vocabId).subscribeOn(rx.schedulers.Schedulers.io())
          .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).compose(activity.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
          .subscribe(examplesHandler);
    }
  }

  public void addLearningWord(long id) {
    if(id >= 0) {
      CategoryRepository.getInstance(activity).addWord(id).subscribeOn(rx.schedulers.Schedulers.io())
          .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).compose(activity.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
          .subscribe(new SBRespHandler<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
              // The returned object's id becomes search.learningId, which addSense and
              // onForgetClick depend on. A reply that is not a JSON object changes nothing.
              if(result.isJsonObject()) {
                JsonObject jsonObject = result.getAsJsonObject();
                if(search != null) {
                  search.learningId = jsonObject.get("id").getAsLong();
                }
                presenter.showAddedState();
              }
            }

            @Override
            public void onFailure(RespException error) {
              // Errors the activity handles stay silent; other errors are toasted. The handlers
              // below follow the same pattern.
              if(activity.handleException(error)) {
                return;
              }else {
                activity.toast(error.getMessage());
              }
            }
          });
    }
  }

  public void removeLearningWord(long id) {
    if(id >= 0) {
      CategoryRepository.getInstance(activity).forgetCurrentWord(id).subscribeOn(rx.schedulers.Schedulers.io())
          .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).compose(activity.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
          .subscribe(new SBRespHandler<JsonElement>() {

            @Override
            public void onSuccess(JsonElement result) {
              presenter.showAddedState();
            }

            @Override
            public void onFailure(RespException error) {
              if(activity.handleException(error)) {
                return;
              }else {
                activity.toast(error.getMessage());
              }
            }
          });
    }
  }

  private void selectSense(long vocabId, final int senseId) {
    // On success it dismisses the activity's loading indicator, stores the sense on search,
    // refreshes the word view and reloads examples for that sense.
    senseHandler = new SBRespHandler<JsonElement>() {

      @Override
      public void onSuccess(JsonElement jsonElement) {
        if(this != senseHandler) {
          return;
        }
        activity.dismissLoading();
        search.senseId = senseId;
        presenter.updateSearchWord(search);
        loadExamples(search.id);
      }

      @Override
      public void onFailure(RespException e) {
        if(activity.handleException(e)) {
          return;
        }else {
          activity.toast(e.getMessage());
        }
      }
    };
    activity.showLoading();
    CollinsService.getInstance(activity).updateDefinitions(vocabId, senseId).subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).compose(activity.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
        .subscribe(senseHandler);
  }

  private void openWordsApp() {
    // Launches the installed app if it has a launch intent. Otherwise it tries the store page, and
    // if starting that throws, it looks up the app's rating URL instead.
    Intent intent = activity.getPackageManager()
        .getLaunchIntentForPackage("com.solvilix.words");
    if(intent != null) {
      activity.startActivity(intent);
    }else {
      try {
        Uri uri = Uri.parse("market://details?id=com.solvilix.words");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
      }catch(Exception e) {
        openAppRating("com.solvilix.words");
      }
    }
  }

  private void openAppRating(final String codeName) {
    if(!StringUtils.isBlank(codeName)) {
      MiscService.getInstance(activity).getAndroidApps().subscribeOn(rx.schedulers.Schedulers.io())
          .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).compose(activity.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
          .subscribe(new SBRespHandler<List<App>>() {

            @Override
            public void onSuccess(List<App> list) {
              if(list != null) {
                for(App app : list) {
                  // The first app whose codeName matches is opened; with no match, nothing opens.
                  if(StringUtils.equals(app.codeName, codeName)) {
                    openUrl(app.rateUrl);
                    return;
                  }
                }
              }
            }

            @Override
            public void onFailure(RespException error) {
              if(activity.handleException(error)) {
                return;
              }else {
                activity.toast(error.getMessage());
              }
            }
          });
    }
  }

  private void openUrl(String url) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // Relative URLs are joined to the fixed base, and any failure to start an activity is
      // ignored.
      intent.setData(Uri.parse(resolveUrl(url, "http://www.wordapp.example/")));
      activity.startActivity(intent);
    }catch(Exception e) {
    }
  }

  private static String resolveUrl(String input, String base) {
    String output = input;

    // http and https URLs pass through unchanged. A leading slash is dropped before joining, so
    // "/rate" and "rate" both become base + "rate".
    if(!input.startsWith("http://") && !input.startsWith("https://")) {
      if(input.startsWith("/")) {
        output = base + input.substring(1);
      }else {
        output = base + input;
      }
    }

    return output;
  }

  public boolean isLayoutShown() {
    return layout.isOpened();
  }

  public void showCollins() {
    // search opens the layout with state 32 and expansion uses 33; this one uses 35.
    layout.switchState(35);
  }

  private void startLoading() {
    if(presenter != null) {
      presenter.showIndicator();
    }
  }

  private void stopLoading() {
    if(presenter != null) {
      presenter.hideIndicator();
    }
  }

}
