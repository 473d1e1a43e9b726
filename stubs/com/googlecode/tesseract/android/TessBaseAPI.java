// Stand-in for the Android Tesseract library's TessBaseAPI, whose native code cannot load here: hands on to tess4j and Debian's libtesseract.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

public class TessBaseAPI {

    static {
        // Puts Debian's multiarch library folders on JNA's path so tess4j finds the system
        // libtesseract; the library loads its own bundled native code.
        String path = System.getProperty("jna.library.path", "");
        List<String> dirs = Arrays.asList(path.split(File.pathSeparator));
        for (String dir : new String[] {"/usr/lib/x86_64-linux-gnu", "/usr/lib/aarch64-linux-gnu"}) {
            if (!dirs.contains(dir)) {
                path = path.isEmpty() ? dir : path + File.pathSeparator + dir;
            }
        }
        System.setProperty("jna.library.path", path);
    }

    private String dataPath;
    private String language;
    private BufferedImage image;

    public TessBaseAPI() {
    }

    /**
     * Only checks that each traineddata file exists; the library's init also starts the native
     * engine.
     */
    public boolean init(String dataPath, String language) {
        for (String lang : language.split("\\+")) {
            if (!new File(dataPath, "tessdata/" + lang + ".traineddata").isFile()) {
                return false;
            }
        }
        this.dataPath = dataPath;
        this.language = language;
        return true;
    }

    public void setImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
    }

    public void setImage(File file) {
        try {
            image = ImageIO.read(file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getUTF8Text() {
        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(new File(dataPath, "tessdata").getPath());
        tesseract.setLanguage(language);
        try {
            return tesseract.doOCR(image);
        } catch (TesseractException e) {
            throw new RuntimeException(e);
        }
    }

    public void clear() {
        image = null;
    }

    public void recycle() {
        image = null;
        dataPath = null;
        language = null;
    }

    public void end() {
        recycle();
    }
}
