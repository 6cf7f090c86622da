/*
 * Joins two byte arrays, and reads, writes and deletes named files in the app's private files
 * directory. It also maps a few HTTP status codes to short titles and longer descriptions. All
 * three file methods build the same path (files directory, separator, name), so a name written by
 * writeStringToFile is found again by readStringFromFile and deleteFile. No state is kept between
 * calls.
 */
package ai.dordevik.nura.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Helpers {
    /**
     * Returns a new array with all of a followed by all of b. For example, 3 bytes then 2 bytes
     * gives 5 bytes, with b starting at index 3. Either array may be empty, but a null array
     * throws NullPointerException.
     */
    public static byte[] concat(byte[] a, byte[] b) {
        int oneLength = a.length;
        int twoLength = b.length;
        byte[] combined = new byte[oneLength + twoLength];

        System.arraycopy(a,0,combined,0, oneLength);
        System.arraycopy(b,0,combined, oneLength, twoLength);

        return combined;
    }

    // File helpers
    public static void writeStringToFile(Context context, String fileName, String fileContents) throws IOException {
        String fullPath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
        FileOutputStream outputStream = new FileOutputStream(fullPath);
        try {
            // The string is encoded with the platform default charset; readStringFromFile decodes
            // with the same default, so the text survives a round trip on one device.
            outputStream.write(fileContents.getBytes());
        } finally {
            outputStream.close();
        }
    }

    public static String readStringFromFile(Context context, String fileName) throws IOException {
        String fullPath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
        FileInputStream inputStream = new FileInputStream(fullPath);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int length;

        // Copies up to 1024 bytes per read until read returns -1 at end of file. An empty file
        // gives an empty string, and a missing file throws from the FileInputStream constructor.
        while ((length = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, length);
        }

        String fileContent = byteArrayOutputStream.toString();

        inputStream.close();
        byteArrayOutputStream.close();

        return fileContent;
    }

    /**
     * Returns false when nothing was deleted, for example when no file with that name exists.
     */
    public static boolean deleteFile(Context context, String fileName) {
        String fullPath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
        File file = new File(fullPath);
        return file.delete();
    }

    /**
     * Only the eight listed codes have text; any other code, such as 500, gives "Unknown", the
     * same fallback as HttpCodeToTitle.
     */
    public static String HttpCodeToDescription(int code) {
        switch (code) {
            case 200:
                return "The request was successful";
            case 201:
                return "The request was successful and a resource was created";
            case 204:
                return  "The request was successful but there is no representation to return (i.e. the response is empty)";
            case 400:
                return "The request could not be understood or was missing required parameters";
            case 401:
                return "Authentication failed or user doesn't have permissions for requested operation";
            case 403:
                return "Access denied";
            case 404:
                return "Resource was not found";
            case 405:
                return "Requested method is not supported for resource";
            default:
                return "Unknown";
        }
    }

    public static String HttpCodeToTitle(int code) {
        switch (code) {
            case 200:
                return "OK";
            case 201:
                return "Created";
            case 204:
                return "No Content";
            case 400:
                return "Bad Request";
            case 401:
                return "Unauthorized";
            case 403:
                return "Forbidden";
            case 404:
                return "Not Found";
            case 405:
                return "Method Not Allowed";
            default:
                return "Unknown";
        }
    }
}
