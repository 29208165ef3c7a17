package gecko.geckomagnetics.gui.drawing;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes images to files.
 */
public class ScreenImage {

    private ScreenImage() {
    }

    /**
     * Writes the image in the format that the file name's extension names; "png" without one.
     *
     * @throws IOException if the file cannot be written or no writer knows the format
     */
    public static void writeImage(BufferedImage image, String fileName) throws IOException {
        File file = new File(fileName);
        int dot = file.getName().lastIndexOf('.');
        String format = dot < 0 ? "png" : file.getName().substring(dot + 1).toLowerCase();
        if (!ImageIO.write(image, format, file)) {
            throw new IOException("No image writer for format " + format + ": " + fileName);
        }
    }
}
