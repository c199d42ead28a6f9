// Stands in for the app's own server (not available): the audio and album art that the stand-in
// FriskyServer synthesises in place of real streams, episode files and images.
package com.calteto.frisky.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

/** Builds a WAV tone (PCM 16-bit mono 8 kHz) and a small solid-colour PNG. */
class Media {

    static final int SAMPLE_RATE = 8000;
    static final int SECONDS = 4;

    /** A sine tone of the given pitch, SECONDS long, with a short fade in and out. */
    static byte[] wavTone(int frequencyHz) {
        int samples = SAMPLE_RATE * SECONDS;
        int dataBytes = samples * 2;
        ByteBuffer buffer = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes());
        buffer.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        buffer.put("data".getBytes()).putInt(dataBytes);
        int fade = SAMPLE_RATE / 20;
        for (int i = 0; i < samples; i++) {
            double envelope = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
            double value = Math.sin(2 * Math.PI * frequencyHz * i / SAMPLE_RATE) * envelope * 0.5;
            buffer.putShort((short) Math.round(value * Short.MAX_VALUE));
        }
        return buffer.array();
    }

    /** A 16x16 PNG filled with one colour worked out from the key. */
    static byte[] solidPng(String key) {
        float hue = (key.hashCode() & 0xffff) / (float) 0xffff;
        int rgb = Color.HSBtoRGB(hue, 0.6f, 0.8f);
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException("PNG cannot be written", e);
        }
        return out.toByteArray();
    }
}
