/*
 * File helpers that store a byte image under the app's internal files directory, hash a file's
 * contents to hex, and read a whole file into memory in two ways. The methods share no state.
 * writePartitionImage returns the written path or "", and the readers return null or throw on
 * failure, so callers must check the result.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class FileUtils {
    /**
     * Writes imageByte to a ".IMG_<hexDigest>" file inside a ".Partition_<partitionName>"
     * directory under getFilesDir(), replacing any earlier file of that name, and returns its
     * path. Null or empty bytes, or a file that cannot be created, give ""; an error during the
     * write itself is thrown.
     */
    public static String writePartitionImage(Context context, String partitionName, String hexDigest, byte[] imageByte) throws IOException {
        String partitionSuffix = "/.Partition_" + partitionName;
        if (imageByte == null || imageByte.length <= 0) {
            return "";
        }
        String partitionDir = "";
        // The directory is under getFilesDir(), internal storage, so the external storage state
        // does not matter.
        File partitionDirFile = new File(context.getFilesDir(), "/.PrintmateSDK" + partitionSuffix);
        // exists() is checked first so a directory made by an earlier call is reused, and mkdirs()
        // also creates the missing parent directory.
        if (partitionDirFile.exists() || partitionDirFile.mkdirs()) {
            partitionDir = partitionDirFile.getPath();
        } else {
            Log.e("a", "[DIR_PARTITION]: " + partitionDirFile.getPath() + " is not exist");
        }
        File imageFile = new File(partitionDir, "/.IMG_" + hexDigest);
        if (!imageFile.exists()) {
            try {
                if (!imageFile.createNewFile()) {
                    Log.e("a", "[FILE_PARTITION_IMG]" + imageFile.getPath() + " is not exist");
                    imageFile = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                imageFile = null;
            }
        }
        if (imageFile == null) {
            return "";
        }
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            fos.write(imageByte);
            fos.flush();
        }
        return imageFile.getPath();
    }

    /**
     * Streams the file through MD5 in 1024-byte reads and returns 32 uppercase hex characters. A
     * path that is not a regular file, or any read or digest error, gives null.
     */
    public static String md5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        byte[] buffer = new byte[1024];
        int len;
        try (FileInputStream in = new FileInputStream(file)) {
            digest = MessageDigest.getInstance("MD5");
            while (true) {
                len = in.read(buffer, 0, 1024);
                if (len == -1) {
                    break;
                }
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        byte[] bytes = digest.digest();
        StringBuilder sb = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (byte b : bytes) {
            // Masking with 255 undoes sign extension, so byte -1 gives "ff". A single digit such
            // as "a" for 10 gets a leading 0, giving "0A".
            String c = Integer.toHexString(b & 255);
            if (c.length() < 2) {
                sb.append(0);
            }
            sb.append(c.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Sizes the buffer from file.length() up front and loops because read may return fewer bytes
     * than asked. A file longer than Integer.MAX_VALUE bytes gives null, and one that ends before
     * the reported length throws IOException.
     */
    public static byte[] readFileBytes(String filePath) throws IOException {
        File file = new File(filePath);
        long len = file.length();
        if (len > Integer.MAX_VALUE) {
            System.out.println("file too big...");
            return null;
        }
        try (FileInputStream fi = new FileInputStream(file)) {
            byte[] buffer = new byte[((int) len)];
            int offset = 0;
            while (offset < buffer.length) {
                int numRead = fi.read(buffer, offset, buffer.length - offset);
                if (numRead < 0) {
                    break;
                }
                offset += numRead;
            }
            if (offset != buffer.length) {
                throw new IOException("Could not completely read file " + file.getName());
            }
            return buffer;
        }
    }

    /**
     * Unlike readFileBytes, grows the result as it reads until end of stream, so it does not
     * depend on the reported length; any error gives null.
     */
    public static byte[] readAllBytes(File file) {
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while (true) {
                int readNumber = fis.read(buffer);
                if (readNumber != -1) {
                    bos.write(buffer, 0, readNumber);
                } else {
                    byte[] readAllBytes = bos.toByteArray();
                    bos.close();
                    return readAllBytes;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
