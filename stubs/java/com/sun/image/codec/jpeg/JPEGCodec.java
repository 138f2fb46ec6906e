/*
 * Stand-in: a small working replacement for the com.sun.image.codec.jpeg API, removed from the JDK
 * in Java 7. Written from its callers (lordano.utils.Handler.writeImageToFile), with only what
 * they use; the encoding itself is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec
{
   private JPEGCodec()
   {
   }

   public static JPEGImageEncoder createJPEGEncoder(final OutputStream out)
   {
      return new JPEGImageEncoder()
      {
         public void encode(BufferedImage image) throws IOException
         {
            // ImageIO has no JPEG writer for an image with alpha and then returns false.
            if (!ImageIO.write(image,"jpeg",out))
            {
               throw new IOException("No JPEG writer for this image type");
            }
            out.flush();
         }
      };
   }
}
