package com.chinamobile.cmi.jego.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileViewer {

    /**
     * Absolute paths of the files under dir whose names end with suffix ("" takes all), going into
     * sub-folders when recursive is set. The list can be added to; it is empty when dir can't be
     * read.
     */
    public static List<String> getListFiles(String dir, String suffix, boolean recursive) {
        List<String> paths = new ArrayList<String>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    if (recursive) {
                        paths.addAll(getListFiles(file.getPath(), suffix, true));
                    }
                } else if (file.getName().endsWith(suffix)) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }
}
