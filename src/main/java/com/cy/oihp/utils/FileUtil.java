/*
 * Saves each device's JSON under a caller-given file name and reads back every file in the folder
 * as DeviceSearchData. Files are returned in a stable order, oldest first. A file that is
 * unreadable or holds bad JSON is skipped, so it cannot stop the others from loading. Deletion is
 * static and uses the app-wide context, so it needs no instance.
 */
package com.cy.oihp.utils;

import android.content.Context;

import com.cy.oihp.Oranger;
import com.cy.oihp.data.DeviceSearchData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The saved devices: one file each in the app's "devices" folder, named by the device's address
 * and holding its DeviceData JSON.
 */
public class FileUtil {

    private static final String DIR = "devices";
    private final Context context;

    /** Runs before the activity is attached, so it only keeps the context. */
    public FileUtil(Context context) {
        this.context = context;
    }

    private static File dir(Context context) {
        File dir = new File(context.getFilesDir(), DIR);
        // Made on every call so that the first save finds its folder; the result of mkdirs is
        // ignored.
        dir.mkdirs();
        return dir;
    }

    public void saveFile(String json, String fileName) {
        // Saving under a name that already exists overwrites that device's file.
        try (FileOutputStream out = new FileOutputStream(new File(dir(context), fileName))) {
            out.write(json.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The saved devices, oldest first, or null when none is saved. */
    public DeviceSearchData[] getFile() {
        File[] files = dir(context).listFiles();
        if (files == null || files.length == 0) return null;
        // Ties in modification time are broken by name, e.g. a(t=5), b(t=5), c(t=3) sort as c, a,
        // b.
        Arrays.sort(files, (a, b) -> a.lastModified() != b.lastModified()
                ? Long.compare(a.lastModified(), b.lastModified()) : a.getName().compareTo(b.getName()));
        List<DeviceSearchData> list = new ArrayList<>();
        for (File file : files) {
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                // read may return fewer bytes than asked, so the loop continues until the buffer
                // is full or the stream ends.
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) break;
                    read += n;
                }
                DeviceSearchData device = JsonUtils.fromJson(new String(data, 0, read, "UTF-8"), DeviceSearchData.class);
                // An empty file gives null from fromJson and is skipped; malformed JSON throws and
                // is caught below.
                if (device != null) list.add(device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // No readable device gives null, never an empty array.
        return list.isEmpty() ? null : list.toArray(new DeviceSearchData[0]);
    }

    public static void deletefile(String fileName) {
        // The result of delete is ignored, so a missing file passes silently.
        new File(dir(Oranger.S_CONTEXT), fileName).delete();
    }
}
