/*
 * Keeps a local copy of web resources in step with the server, following a YAML manifest that
 * lists the current version and the resource files. call() makes sure the resource directory
 * exists. If the manifest is missing or unreadable, or a listed file is absent, it asks for the
 * full package; otherwise it asks the server whether the version has changed. Success callbacks
 * download a zip, write it to a fixed path and extract it into the extract directory. For
 * incremental packages they then remove the files named in a deleted-files YAML. The zip and the
 * deleted-files list are removed after use. Requests carry a debug flag only for cached staff
 * users with debug mode on.
 */
package com.solvilix.community.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.solvilix.account.UserCache;
import com.solvilix.community.CommunitySyncClient;
import com.solvilix.community.model.Flex;
import com.solvilix.community.model.Resource;
import com.solvilix.community.utils.WebResourceUtil;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.User;
import com.solvilix.util.DebugUtil;
import com.solvilix.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;

import org.apache.commons.lang.StringUtils;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class WebResouceTask {

    /**
     * Used for every WebResourceUtil path lookup and passed along with each network request.
     */
    private Context context;
    private CommunitySyncClient syncClient;

    public WebResouceTask(Context context) {
        this.context = context;
        // The shared client instance performs all three requests.
        syncClient = CommunitySyncClient.getInstance();
    }

    /**
     * Runs synchronously only up to the first network request; downloading and extracting happen
     * later, in the client's success callbacks.
     */
    public void call() {
        WebResourceUtil.createResourceDir(context);
        if (!WebResourceUtil.isManifestFileExisted(context)) {
            // miss manifest file, need fetch full resource
            log("miss manifest resource, fetch latest resource!");
            fetchLatestResource();
        } else {
            // Returns null on any read or parse failure, or when either manifest key is absent,
            // which falls through to the full fetch below.
            Resource resource = getResouceConfig(context);
            // The incremental check is allowed only when the manifest parsed and every file it
            // lists is present.
            if (resource != null && isResourceIntegrity(resource.getFileList())) {
                checkForUpdates(resource.getVersion());
            } else {
                // miss some part resource file, need fetch full resource
                log("miss some part resource files, fetch latest resource!");
                fetchLatestResource();
            }
        }
    }

    /**
     * check resource files is integrity,
     *
     * @param fileList all resource files
     * @return is all files existed
     */
    public boolean isResourceIntegrity(List<String> fileList) {
        // A null or empty list counts as incomplete, so a manifest that lists no files forces a
        // full fetch; otherwise the check stops at the first missing file.
        if (fileList != null && !fileList.isEmpty()) {
            for (String filename : fileList) {
                if (!WebResourceUtil.isResourceFileExisted(context, filename)) {
                    log("miss resource file: " + filename);
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reads the manifest into a Resource, or returns null when anything goes wrong.
     */
    private Resource getResouceConfig(Context context) {
        FileReader fr = null;
        Resource resource = null;
        try {
            String filePath = WebResourceUtil.getManifestFilePath(context);
            fr = new FileReader(filePath);
            // SafeConstructor limits the YAML to standard types such as maps, lists and strings.
            Yaml yaml = new Yaml(new SafeConstructor());
            // A non-map top-level value makes this cast throw; the catch below turns that into a
            // null result.
            Map<String, Object> map = (Map<String, Object>) yaml.load(fr);

            // Both keys are required; a manifest with only one of them yields null.
            if (map != null && map.containsKey("current_version") && map.containsKey("file_list")) {
                String curVersion = (String) map.get("current_version");
                List<String> fileList = (List<String>) map.get("file_list");
                resource = new Resource();
                resource.setVersion(curVersion);
                resource.setFileList(fileList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the reader is closed even when parsing throws.
            IOUtils.closeQuietly(fr);
        }
        return resource;
    }

    private void fetchLatestResource() {
        log("fetch latest resource!");
        // Only onSuccess is overridden, so a download starts only after a successful answer.
        syncClient.fetchResourceLatest(context, isDebug(), new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JsonElement data) {
                // Expects data to be an object with a string full_url; isFull is true, so no
                // deletion list is applied after extraction.
                String zipUrl = data.getAsJsonObject().get("full_url").getAsString();
                fetchResouceZip(zipUrl, true);
            }
        });
    }

    private void checkForUpdates(String version) {
        log("checking for updates!");
        // The server reply, mapped to Flex, holds both versions and the incremental url.
        syncClient.checkForUpdates(context, version, isDebug(), new ModelResponseHandler<Flex>(Flex.class) {
            @Override
            public void onSuccess(int code, Flex flex) {
                String currentVersion = flex.currentVersion;
                String newVersion = flex.latestVersion;
                // StringUtils.equals is null-safe and treats two nulls as equal. For example,
                // current "1.2" and latest "1.3" differ, so the incremental zip is fetched with
                // isFull false.
                if (!StringUtils.equals(currentVersion, newVersion)) {
                    String zipUrl = flex.incrUrl;
                    fetchResouceZip(zipUrl, false);
                } else {
                    log("all resources is latest");
                }
            }
        });
    }

    /**
     * isFull is carried into the callback to decide whether deletions follow extraction.
     */
    private void fetchResouceZip(String url, final boolean isFull) {
        log(" fetch resource zip, url: " + url + ", isFull: " + isFull);
        // The handler passes only responses of this content type to onSuccess.
        String[] allowedTypes = {"application/zip"};

        syncClient.fetchWebZipResource(context, url, new BinaryHttpResponseHandler(allowedTypes) {

            @Override
            public void onSuccess(byte[] binaryData) {
                // Order matters: extraction reads the file that saveZipFile has just written to
                // the same path.
                saveZipFile(binaryData);
                extractZipFile(isFull);
            }
        });
    }

    /**
     * Replaces any earlier zip and writes all bytes. If writing fails, the exception is printed
     * and extraction may find no file.
     */
    private void saveZipFile(byte[] binaryData) {
        log("save resource zip file!");
        String zipPath = WebResourceUtil.getZipFilePath(context);
        File file = new File(zipPath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(binaryData);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Extracts the saved zip into the resource directory, then deletes the zip whether or not
     * extraction succeeded.
     */
    private void extractZipFile(boolean isfull) {
        log("extract resource zip file!");
        String zipPath = WebResourceUtil.getZipFilePath(context);
        String targetPath = WebResourceUtil.getZipExtractDir(context);

        File file = new File(zipPath);

        // With no saved zip there is nothing to extract and nothing to delete.
        if (file.exists()) {
            try {
                // initiate the ZipFile object with the path
                ZipFile zipFile = new ZipFile(zipPath);
                zipFile.extractAll(targetPath);
                // Deletions run only for incremental packages and only after extractAll returns;
                // an exception skips them.
                if (!isfull) {
                    delDepreResource();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even after a failure, so a zip never stays around for a later run.
                file = new File(zipPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Applies the deletion list checked for after an incremental extraction.
     */
    private void delDepreResource() {
        // A missing list means there is nothing to remove.
        if (!WebResourceUtil.isDeletedFileExisted(context)) return;

        String deletedFile = WebResourceUtil.getDeletedFilePath(context);
        FileReader reader = null;
        try {
            reader = new FileReader(deletedFile);
            SafeConstructor constructor = new SafeConstructor();
            Yaml yaml = new Yaml(constructor);
            // The top-level value must be a list of strings. An empty document loads as null, so
            // the loop throws, the catch handles it and the list file is still deleted.
            List<String> deletedFiles = (List<String>) yaml.load(reader);
            File baseDir = new File(WebResourceUtil.getZipExtractDir(context));
            for (String fileName : deletedFiles) {
                String path = WebResourceUtil.getResourceFile(context, fileName);
                File file = new File(path);
                // A name whose canonical path leaves the extract directory, such as "../other", is
                // skipped and not deleted.
                if (!isInsideDir(baseDir, file)) {
                    log("skip file outside resource dir :" + fileName);
                    continue;
                }
                // just deleted the resouce file, not all zip folder
                if (file.exists()) {
                    log("delete deprecated file :" + file.getAbsolutePath());
                    // Only single files listed by name are removed, never whole folders.
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(reader);
            // Deleted on every path, so the same list is never applied again on a later run.
            File deletedFileDest = new File(deletedFile);
            // when use done, must delete message file !
            if (deletedFileDest.exists()) {
                deletedFileDest.delete();
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparison. The base directory itself
     * does not count as inside. An IOException from here reaches the caller's catch and stops the
     * remaining deletions.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops "/data/res" from matching "/data/resources/x".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * True only if a user is cached, that user is staff and DebugUtil reports debug mode on.
     */
    private boolean isDebug() {
        // only staff user can use debug mode
        User user = UserCache.user(context);
        if (user != null && user.isStaff && DebugUtil.isOn(context)) {
            return true;
        }
        return false;
    }

    /**
     * Every message uses one tag and a repeated prefix, so all task output can be filtered
     * together.
     */
    private void log(String msg) {
        Log.d("WebResourceTask", "WebResourceTask " + msg);
    }
}
