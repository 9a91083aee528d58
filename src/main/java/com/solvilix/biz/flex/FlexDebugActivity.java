/*
 * Debug screen that shows the Flex resource version read from the local manifest, refreshed once a
 * second, plus a button that asks WebResourceService to update the resources. Polling starts in
 * onCreate. Its subscription is held in a CompositeSubscription that onDestroy unsubscribes, so
 * the ticks end with the activity.
 */
package com.solvilix.biz.flex;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.util.IoUtils;

import java.io.FileReader;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class FlexDebugActivity extends SnapshotFeedbackActivity {

    private TextView versionText;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.biz_flex_debug);
        getSupportActionBar().setTitle("查看Flex版本");

        versionText = (TextView) findViewById(R.id.flex_version);

        Button updateButton = (Button) findViewById(R.id.update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebResourceService.update(getApplicationContext());
            }
        });

        startVersionPolling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing here stops the interval; without it, the ticks would keep calling
        // loadFlexVersion on a destroyed activity.
        subscriptions.unsubscribe();
    }

    private void startVersionPolling() {

        // The interval emits its first tick immediately, then one every second. observeOn runs
        // each loadFlexVersion call, the file read included, on the main thread, where the
        // TextView may be updated.
        Subscription sub = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        loadFlexVersion();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        toast(throwable.getMessage());
                    }
                });

        subscriptions.add(sub);
    }

    private void loadFlexVersion() {

        FileReader reader = null;
        String version = "unknown";
        try {
            String manifest = FlexPaths.getManifestPath(this);
            reader = new FileReader(manifest);
            Yaml yaml = new Yaml(new SafeConstructor());
            Object root = yaml.load(reader);
            // Any failure leaves "unknown", so the label reads "Flex version: unknown". Failures
            // include no manifest, bad YAML, a root that is not a map, or a non-string value such
            // as current_version: 12 loading as an Integer and failing the cast.
            if (root != null && ((Map) root).containsKey("current_version")) {
                version = (String) ((Map) root).get("current_version");
            }
        } catch (Exception ex) {
            // the version stays "unknown"
        } finally {
            IoUtils.closeQuietly(reader);
        }
        versionText.setText(String.format("Flex version: %s", version));
    }
}
