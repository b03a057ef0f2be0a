package cynerix.helper;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class FileOperate {

    /**
     * Gives the text of the asset fileName, or "" when the asset can't be read.
     */
    public String ReadFromfile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return HttpRequest.readAll(in);
        } catch (IOException e) {
            return "";
        }
    }
}
