/*
 * Reads a bundled asset or a file on disk into a single string, returning an empty string when
 * anything fails.
 */
package libs.im.com.build.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AddressReadUtils {
    public static String readAddressJson(Context context) {
        String jsonString = "";
        // The asset is decoded with the platform default charset.
        try (InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open("Address.txt"));
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";
            // readLine strips line terminators, so the lines are joined with no newlines between
            // them, which is harmless for JSON text.
            while ((line = bufReader.readLine()) != null)
                jsonString += line;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing asset, gives an empty string rather than an
            // exception, so callers only need to check for empty.
            jsonString = "";
        }
        return jsonString;
    }

    /**
     * Works the same way as readAddressJson, but reads the asset named data.
     */
    public static String readJson(Context context) {
        String jsonString = "";
        try (InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open("data"));
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";
            while ((line = bufReader.readLine()) != null)
                jsonString += line;
        } catch (Exception e) {
            e.printStackTrace();
            jsonString = "";
        }
        return jsonString;
    }

    /**
     * Returns an empty string when the path does not exist or reading fails. Lines are joined
     * without newlines.
     */
    public static String readFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            try {
                InputStream is = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader bfr = new BufferedReader(isr);
                String line = "";
                String data = "";
                while ((line = bfr.readLine()) != null) data += line;
                is.close();
                return data;
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }
}
