/*
 * Copies a bundled asset into the app's private files directory while hashing it, and keeps the
 * copy's absolute path only when the Base64 form of the digest equals the expected string. The
 * whole copy runs in the constructor, so getFilePath returns either a checked path or null. A
 * failure to delete an old copy, open the asset, write or hash leaves the path null instead of
 * throwing.
 */
package app.device.info;

import android.content.Context;
import android.util.Base64;

import app.util.crypt.StringCipher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AssetDigestCache {
    /**
     * Null whenever the copy or the digest check failed, so callers must test for it.
     */
    private final String filePath;

    static {
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
    }

    public AssetDigestCache(Context context, String fileName, String expectedDigest) {
        String path = null;
        try {
            path = copyAssetIfChanged(context, fileName, expectedDigest);
        } catch (Exception ignored) {
        }
        this.filePath = path;
    }

    private String copyAssetIfChanged(Context context, String fileName, String expectedDigest) {
        // Any existing copy is removed first, so every construction rewrites the file; if the
        // delete fails the method returns null.
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists() && !file.delete()) {
            return null;
        }
        // The asset is opened by a name decoded through StringCipher, while the destination file
        // uses fileName.
        try (InputStream inputStream = context.getAssets().open(StringCipher.decrypt(""));
             FileOutputStream outputStream = new FileOutputStream(file)) {
            // the path is returned only when the copied data's digest matches
            if (!expectedDigest.equals(Base64.encodeToString(copyAndDigest(inputStream, outputStream), Base64.NO_WRAP))) {
                return null;
            }
            // Flushed before the path is returned; try-with-resources then closes both streams.
            outputStream.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] copyAndDigest(InputStream inputStream, OutputStream outputStream) throws IOException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance(StringCipher.decrypt(""));
        byte[] buffer = new byte[1024 * 8];
        // Reads in 8 KB chunks and gives each chunk to both the output and the digest, so the file
        // and the hash cover the same bytes.
        while (true) {
            int read = inputStream.read(buffer);
            // A read of -1 at end of stream, or of 0, ends the loop and finishes the digest.
            if (read <= 0) {
                return messageDigest.digest();
            }
            outputStream.write(buffer, 0, read);
            messageDigest.update(buffer, 0, read);
        }
    }

    public String getFilePath() {
        return this.filePath;
    }
}
