package util;

import android.content.Context;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.ixlatra.kazakhurdutranslator.R;

import java.io.File;
import java.util.Arrays;

/**
 * The OCR data of each language under dataPath/tessdata, and the engine set up with it.
 */
public class OcrDataManager {
    /**
     * The folder that holds tessdata/.
     */
    public final String dataPath;
    public TessBaseAPI tessBaseAPI;
    private final String[] languageCodes;
    private final String[] fileLists;

    public OcrDataManager(Context context) {
        dataPath = context.getFilesDir() + "/ocr";
        languageCodes = context.getResources().getStringArray(R.array.tessdata_array_language_codes);
        fileLists = context.getResources().getStringArray(R.array.tessdata_file_list);
    }

    /**
     * True once every file that tessdata_file_list names for the language is in tessdata.
     */
    public boolean hasLocalData(String languageCode) {
        int index = Arrays.asList(languageCodes).indexOf(languageCode);
        if (index == -1) {
            return false;
        }
        for (String fileName : fileLists[index].split(",")) {
            if (!new File(dataPath + "/tessdata/" + fileName).exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the engine up with the language's data files.
     */
    public synchronized void installLocalData(String languageCode) {
        String fileList = fileLists[Arrays.asList(languageCodes).indexOf(languageCode)];
        release();
        tessBaseAPI = new TessBaseAPI();
        if (!tessBaseAPI.init(dataPath, fileList.replace(".traineddata", "").replace(",", "+"))) {
            tessBaseAPI = null;
            throw new IllegalStateException("No OCR data for " + languageCode);
        }
    }

    public synchronized void release() {
        if (tessBaseAPI != null) {
            tessBaseAPI.recycle();
            tessBaseAPI = null;
        }
    }
}
