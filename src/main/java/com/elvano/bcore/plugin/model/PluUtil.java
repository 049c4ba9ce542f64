package com.elvano.bcore.plugin.model;

import android.content.Context;

import com.elvano.bcore.base.BCoreLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipFile;

/**
 * File helpers of the plug-in loader. A module is a zip whose archive comment is
 * "<module>_<version>", the same form as its asset name.
 */
public class PluUtil {

    /** Makes the folder and its parents. */
    public static boolean createDir(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean copyFromAssets(Context context, String assetPath, String destPath) {
        try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) >= 0; ) out.write(buf, 0, n);
            return true;
        } catch (Exception e) {
            BCoreLog.w("copy " + assetPath + " failed: " + e);
            return false;
        }
    }

    /** The md5 of the module file, or null if it can't be read. */
    public static String getUninstallSign(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) >= 0; ) md.update(buf, 0, n);
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The module's "<module>_<version>" from its zip comment, or null. */
    public static String nameFromFile(String filePath) {
        try (ZipFile zip = new ZipFile(filePath)) {
            return zip.getComment();
        } catch (Exception e) {
            return null;
        }
    }
}
