package com.solvilix.biz.web;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;

import dalvik.system.DexFile;

/**
 * Test shadow: the APK's dex file as a phone opens it, for ARouter's scan of its route tables
 * (ClassUtils opens the APK's source dir with new DexFile(path) and lists entries()). Robolectric
 * has no dex; this one lists, as the APK's dex would, the classes of ARouter's route table package
 * (com.alibaba.android.arouter.routes: the tables its processor made for the app and arouter-api's
 * own) found on the class path.
 */
@Implements(DexFile.class)
public class PhoneDexFile {

    private static final String ROUTES = "com/alibaba/android/arouter/routes/";

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        Set<String> names = new TreeSet<String>();
        Enumeration<URL> places = PhoneDexFile.class.getClassLoader().getResources(ROUTES);
        while (places.hasMoreElements()) {
            URL place = places.nextElement();
            if ("jar".equals(place.getProtocol())) {
                for (JarEntry entry : Collections.list(((JarURLConnection) place.openConnection()).getJarFile().entries())) {
                    addClass(names, entry.getName());
                }
            } else {
                String[] files = new File(place.getPath()).list();
                for (String file : files == null ? new String[0] : files) {
                    addClass(names, ROUTES + file);
                }
            }
        }
        return Collections.enumeration(names);
    }

    private static void addClass(Set<String> names, String path) {
        if (path.startsWith(ROUTES) && path.endsWith(".class")) {
            names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
        }
    }
}
