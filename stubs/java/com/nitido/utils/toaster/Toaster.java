/*
 * Stand-in: a small working replacement for the nitido Toaster library, which is not available
 * here. Written from its callers (lordano.utils.Handler.showToaster), with only what they use.
 */
package com.nitido.utils.toaster;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Shows short messages in a small window near the bottom-right corner of the screen; each closes
 * itself after a few seconds.
 */
public class Toaster
{
   private static final int DISPLAY_MILLIS = 4000;
   private static final int GAP = 10;

   public void showToaster(Icon icon, String message)
   {
      final JWindow window = new JWindow();
      JLabel label = new JLabel(message,icon,SwingConstants.LEFT);
      label.setIconTextGap(10);
      label.setOpaque(true);
      label.setBackground(new Color(255,255,225));
      label.setBorder(BorderFactory.createCompoundBorder(
                         BorderFactory.createLineBorder(Color.gray),
                         BorderFactory.createEmptyBorder(10,10,10,10)));
      window.getContentPane().add(label,BorderLayout.CENTER);
      window.pack();
      Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
      window.setLocation(screen.x + screen.width - window.getWidth() - GAP,
                         screen.y + screen.height - window.getHeight() - GAP);
      window.setAlwaysOnTop(true);
      window.setVisible(true);
      Timer timer = new Timer(DISPLAY_MILLIS,new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            window.dispose();
         }
      });
      timer.setRepeats(false);
      timer.start();
   }
}
