/*
 * Keeps a local set of Flex web resources current. update() chooses between a full download and an
 * incremental check. A missing manifest, an unreadable one, or any listed file absent from disk
 * leads to fetchLatestResource; otherwise checkForUpdates sends the manifest's version to the
 * service. Both paths end in downloadResource, which saves the zip bytes to one fixed path,
 * extracts them into the resource directory and deletes the zip. Incremental packages also remove
 * the files named in a deprecated list, and failures in these file steps are printed and go no
 * further.
 */
package com.solvilix.biz.flex;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.api.service.FlexService;
import com.solvilix.biz.common.model.Flex;
import com.solvilix.biz.common.model.Resource;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.biz.common.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;

import org.apache.commons.lang.StringUtils;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import rx.functions.Action1;
import rx.functions.Func1;

public class WebResourceTask {

    private Context context;

    public WebResourceTask(Context context) {
        this.context = context;
    }

    public void update() {

        // Runs before any manifest or resource path below is read or written.
        FlexPaths.ensureDirectories(context);

        if (!FlexPaths.hasManifest(context)) {

            log("miss manifest resource, fetch latest resource!");

            fetchLatestResource();

        } else {

            Resource res = readManifest(context);

            // A null Resource covers every manifest read failure, so a corrupt manifest gets the
            // same full fetch as a missing one.
            if (res == null || !hasAllFiles(res.getFileList())) {

                log("miss some part resource files, fetch latest resource!");

                fetchLatestResource();

            } else {

                checkForUpdates(res.getVersion());
            }
        }
    }

    public boolean hasAllFiles(List<String> fileList) {

        boolean hasAll = true;

        // An absent or empty file list counts as incomplete and forces a full fetch. Otherwise the
        // loop stops at the first missing file: with list [a.js, b.css] and only a.js on disk, it
        // logs b.css and returns false.
        if (fileList == null || fileList.isEmpty()) {
            hasAll = false;
        } else {
            for (String fileName : fileList) {
                if (!FlexPaths.hasFile(context, fileName)) {
                    hasAll = false;
                    log("miss resource file: " + fileName);
                    break;
                }
            }
        }
        return hasAll;
    }

    /**
     * Reads the manifest, a map holding "current_version" and "file_list".
     */
    private Resource readManifest(Context context) {

        Resource res = null;

        FileReader reader = null;

        try {

            String manifest = FlexPaths.getManifestPath(context);

            reader = new FileReader(manifest);

            Yaml yaml = new Yaml(new SafeConstructor());

            Object root = yaml.load(reader);

            // Both keys must be present, or null is returned. A root that is not a map, a
            // non-string version or any other failure is printed and also yields null. The
            // file_list cast is unchecked, so element types are not verified here.
            if (root != null
                    && ((Map) root).containsKey("current_version") && ((Map) root).containsKey("file_list")) {

                String version = (String) ((Map) root).get("current_version");

                List<String> fileList = (List<String>) ((Map) root).get("file_list");

                res = new Resource();
                res.setVersion(version);
                res.setFileList(fileList);

            }

        } catch (Exception ex) {

            ex.printStackTrace();

        } finally {

            IoUtils.closeQuietly(reader);
        }

        return res;
    }

    private void fetchLatestResource() {

        log("fetch latest resource!");

        // isUpdateAllowed is passed along as a flag, and the reply's "full_url" string becomes the
        // download URL. A missing key or a reply that is not an object throws inside map and
        // reaches the error action, which only logs.
        FlexService.getInstance(context)
                .fetchResourceLatest(isUpdateAllowed())
                .map(new Func1<JsonElement, String>() {
                    @Override
                    public String call(JsonElement jsonElement) {
                        return jsonElement.getAsJsonObject().get("full_url").getAsString();
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String url) {
                        downloadResource(url, true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        log("fetch latest resource failed: " + throwable);
                    }
                });
    }

    private void checkForUpdates(String curVersion) {

        log("checking for updates!");

        FlexService.getInstance(context)
                .checkUpdates(curVersion, isUpdateAllowed())
                .subscribe(new SBRespHandler<Flex>() {
                    @Override
                    public void onSuccess(Flex res) {
                        // StringUtils.equals is null-safe, so two null versions count as equal and
                        // nothing is downloaded. Any difference downloads the incremental package
                        // with isFull false.
                        if (!StringUtils.equals(res.currentVersion, res.latestVersion)) {
                            downloadResource(res.incrUrl, false);
                        } else {
                            log("all resources is latest");
                        }
                    }
                });
    }

    private void downloadResource(String url, final boolean isFull) {

        log(" fetch resource zip, url: " + url + ", isFull: " + isFull);

        FlexService.getInstance(context)
                .fetchWebZipResource(url)
                .filter(new Func1<byte[], Boolean>() {
                    @Override
                    public Boolean call(byte[] res) {
                        return res != null && res.length > 0;
                    }
                })
                .subscribe(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] res) {
                        // extractZip reads the same fixed zip path that saveZipFile writes, so
                        // saving has to come first.
                        saveZipFile(res);
                        extractZip(isFull);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        log("fetch resource zip failed: " + throwable);
                    }
                });
    }

    private void saveZipFile(byte[] content) {

        log("save resource zip file!");

        String zipFile = FlexPaths.getZipPath(context);
        File f = new File(zipFile);
        // Any previous zip is removed first, then the whole byte array is written in one call;
        // write errors are printed and the stream is still closed.
        if (f.exists()) {
            f.delete();
        }

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(f);
            os.write(content);
            os.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IoUtils.closeQuietly(os);
        }
    }

    private void extractZip(boolean isFull) {

        log("extract resource zip file!");

        String zipPath = FlexPaths.getZipPath(context);
        String extractDir = FlexPaths.getExtractDir(context);

        File f = new File(zipPath);

        if (f.exists()) {
            try {
                ZipFile zipFile = new ZipFile(zipPath);
                zipFile.extractAll(extractDir);

                // Pruning runs only for incremental packages and only after extractAll returned
                // without throwing.
                if (!isFull) {
                    deleteDeprecatedFiles();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {

                // The zip is deleted whether extraction worked or threw, so each download is
                // extracted at most once.
                File file = new File(zipPath);

                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    private void deleteDeprecatedFiles() {

        if (FlexPaths.hasDeprecatedList(context)) {

            String listFile = FlexPaths.getDeprecatedListPath(context);

            FileReader reader = null;
            try {

                reader = new FileReader(listFile);

                SafeConstructor constructor = new SafeConstructor();

                Yaml yaml = new Yaml(constructor);

                // The list is a YAML sequence of file names resolved through
                // FlexPaths.getFilePath. An empty list file loads as null, and the loop's
                // NullPointerException is printed.
                List<String> list = (List<String>) yaml.load(reader);

                for (String fileName : list) {

                    String filePath = FlexPaths.getFilePath(context, fileName);

                    File f = new File(filePath);

                    if (f.exists()) {

                        log("delete deprecated file :" + f.getAbsolutePath());

                        f.delete();
                    }
                }

            } catch (Exception ex) {

                ex.printStackTrace();

            } finally {

                IoUtils.closeQuietly(reader);

                // The list file is removed even after a parse failure, so one incremental
                // package's deprecations apply at most once.
                File f = new File(listFile);
                if (f.exists()) {
                    f.delete();
                }
            }
        }
    }

    private boolean isUpdateAllowed() {

        User user = UserPreferences.getUser(context);

        // True only for a stored staff user while debug mode is on; a missing user gives false.
        return user != null && user.isStaff && CommonPrefs.isDebugMode(context);
    }

    private void log(String msg) {
        Log.d("WebResourceTask", "WebResourceTask " + msg);
    }
}
