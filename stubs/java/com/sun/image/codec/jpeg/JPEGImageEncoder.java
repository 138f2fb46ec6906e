/*
 * Stand-in: a small working replacement for the com.sun.image.codec.jpeg API, removed from the JDK
 * in Java 7. Written from its callers (lordano.utils.Handler.writeImageToFile), with only what
 * they use.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Writes images as JPEG to the stream it was created for (see JPEGCodec).
 */
public interface JPEGImageEncoder
{
   void encode(BufferedImage image) throws IOException;
}
