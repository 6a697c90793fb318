package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/** Small PNG images drawn from a key: the same key always gives the same picture. No fonts needed. */
final class Png {

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private Png() {
    }

    /** A colour derived from the key, a lighter band across the middle and a dark frame. */
    static byte[] picture(String key, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color colour = colourOf(key);
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.setColor(colour.brighter());
        g.fillRect(0, height / 3, width, height / 3);
        g.setColor(colour.darker().darker());
        g.drawRect(0, 0, width - 1, height - 1);
        g.dispose();
        return encode(image);
    }

    /** Black bars on white, a bar pattern read from the key's bytes (like a barcode of the key). */
    static byte[] barcode(String key, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        int x = 10;
        for (byte b : bytes) {
            for (int bit = 7; bit >= 0 && x < width - 10; bit--) {
                int barWidth = ((b >> bit) & 1) == 1 ? 3 : 1;
                g.fillRect(x, 10, barWidth, height - 20);
                x += barWidth + 2;
            }
        }
        g.setColor(colourOf(key));
        g.fillRect(0, height - 6, width, 6);
        g.dispose();
        return encode(image);
    }

    static Color colourOf(String key) {
        int hash = key.hashCode();
        float hue = ((hash >>> 8) % 360) / 360f;
        return Color.getHSBColor(hue, 0.55f, 0.75f);
    }

    private static byte[] encode(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
