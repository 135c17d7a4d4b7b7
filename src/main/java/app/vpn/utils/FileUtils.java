/*
 * Reads and writes text files. writeFile encrypts with Cryptor before writing, and readFile
 * decrypts after reading lines joined with CRLF. Writes replace the file and create missing parent
 * directories. On read, a missing file gives an empty string and a failed read gives null. Errors
 * are logged, not thrown.
 */
package app.vpn.utils;

import android.content.Context;
import android.text.TextUtils;

import app.vpn.secure.Cryptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * 文件工具类
 */
public class FileUtils {
    public FileUtils() {
        throw new AssertionError();
    }

    public static String getPath(Context context, String name) {
        return context.getFilesDir().getAbsolutePath() + File.separator + name;
    }

    public static void writeText(String path, String text) {
        // Null or empty text writes nothing, so an existing file keeps its old content.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        FileWriter mFileWriter = null;
        try {
            if (ensureParentDirectory(path)) {
                // false opens in overwrite mode; the close in finally covers a failed write, and
                // closing an already closed writer has no effect.
                mFileWriter = new FileWriter(path, false);
                mFileWriter.write(text);
                mFileWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (mFileWriter != null) {
                    mFileWriter.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean ensureParentDirectory(final String path) {
        final String parent = getParentPath(path);
        // A path without a separator, or whose only separator is at index 0 such as "/a.txt",
        // gives an empty parent, so writeText skips it.
        if (TextUtils.isEmpty(parent)) {
            return false;
        }
        final File file = new File(parent);
        if (!file.exists() || !file.isDirectory()) {
            // mkdirs fails if a plain file sits at the parent path or creation is refused;
            // writeText then writes nothing.
            return file.mkdirs();
        } else {
            return true;
        }
    }

    /**
     * @param path file path
     * @return parent directory path, or empty if the path has no separator
     */
    public static String getParentPath(final String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        final int index = path.lastIndexOf(File.separator);
        // E.g. "/data/files/a.txt" gives "/data/files", "a.txt" gives "", and null or empty input
        // comes back unchanged.
        return index == -1 ? "" : path.substring(0, index);
    }

    /**
     * 读取文件并解密
     * @param path file path
     * @return decrypted content, empty if the file does not exist, null on error
     */
    public static String readFile(String path) {
        StringBuilder builder = null;
        try {
            builder = readLines(path);
            if (builder == null) {
                // readLines returns null both for a missing file and for a read error. Checking
                // the path again tells them apart: an existing file means the read failed (null),
                // otherwise the file is absent ("").
                return new File(path).isFile() ? null : "";
            }
            // Decryption runs on the CRLF-joined lines; an exception from Cryptor is caught and
            // gives null.
            return Cryptor.decrypt(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String openAssetsFile(Context ctx, String path) {
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = ctx.getAssets().open(path);
            reader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // Lines are appended with no separator, so "a\nb" becomes "ab"; on an error the
                // text read so far is returned.
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static void writeFile(final String path, final String text) {
        try {
            writeText(path, Cryptor.encrypt(text));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static StringBuilder readLines(String path) {
        BufferedReader bufReader = null;
        File f = new File(path);
        StringBuilder sb = new StringBuilder();
        if (!f.isFile()) {
            return null;
        }
        try {
            bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8));
            String line;
            while ((line = bufReader.readLine()) != null) {
                // The separator is added only once the builder holds text, so leading empty lines
                // leave no trace and a one-line file gets no CRLF.
                if (!sb.toString().equals("")) {
                    sb.append("\r\n");
                }
                sb.append(line);
            }
            bufReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                // bufReader is still null if opening the stream failed; that exception is
                // swallowed like any close failure.
                bufReader.close();
            } catch (Exception ignored) {
            }
            // Read errors also return null; readFile tells them from a missing file by the path.
            return null;
        }
        return sb;
    }
}
