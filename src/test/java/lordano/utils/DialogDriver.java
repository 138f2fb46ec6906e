/*
 * Answers the dialogs that the code under test opens, using one daemon thread that works through
 * the given steps in order. For each step, answer calls next to poll for a showing Dialog it has
 * not yet taken. It records that dialog's title, message type and label texts, then runs the step
 * on the event dispatch thread with invokeAndWait. It then waits for the dialog to hide. The test
 * thread calls finish to join that thread and rethrow the first failure; the three public lists
 * are read only after that.
 */
package lordano.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: answers the dialogs that the code under test opens, as a user would. Each step
 * waits for the next dialog that shows and acts on it from a background thread; the title,
 * JOptionPane message type (-1 for other dialogs) and label texts of each are kept.
 */
public class DialogDriver
{
   /**
    * One action on one dialog, always run on the event dispatch thread; an exception it throws
    * stops the remaining steps and is reported by finish.
    */
   public interface Step
   {
      void on(Dialog dialog) throws Exception;
   }

   /**
    * The three lists grow together, one entry per answered dialog in the order the dialogs were
    * seen, so index i in each describes the same dialog.
    */
   public final List<String> titles = Collections.synchronizedList(new ArrayList<String>());
   public final List<Integer> types = Collections.synchronizedList(new ArrayList<Integer>());
   public final List<String> texts = Collections.synchronizedList(new ArrayList<String>());
   /**
    * Keyed by window identity and never cleared, so a dialog that is hidden and shown again is not
    * taken a second time by this driver.
    */
   private final Map<Window,Boolean> answered = new IdentityHashMap<Window,Boolean>();
   private Thread thread;
   private volatile Throwable failure;

   public static DialogDriver drive(final Step... steps)
   {
      final DialogDriver driver = new DialogDriver();
      // Steps run strictly in sequence, and the first throw ends the loop, so later steps never
      // run and their dialogs stay open.
      driver.thread = new Thread(new Runnable()
      {
         public void run()
         {
            try
            {
               for (Step step : steps)
               {
                  driver.answer(step);
               }
            }
            catch (Throwable t)
            {
               driver.failure = t;
            }
         }
      });
      // A daemon thread still waiting for a dialog does not keep the JVM alive after the tests
      // end.
      driver.thread.setDaemon(true);
      driver.thread.start();
      return driver;
   }

   /** Waits for every step to be done and fails with what went wrong in one. */
   public void finish() throws Exception
   {
      // Sixty seconds covers one full step (up to 30 s to find the dialog plus up to 30 s for it
      // to close); a thread still alive then is reported as a missing dialog, with the titles seen
      // so far.
      thread.join(60000);
      if (thread.isAlive()) throw new AssertionError("dialogs still expected; seen: " + titles);
      if (failure != null) throw new AssertionError("dialog step failed; seen: " + titles, failure);
   }

   private void answer(final Step step) throws Exception
   {
      final Dialog dialog = next();
      // Gives the freshly shown dialog a moment to build its content before its labels and buttons
      // are searched.
      Thread.sleep(200);
      titles.add(dialog.getTitle());
      JOptionPane pane = find(dialog, JOptionPane.class);
      // Dialogs with no JOptionPane inside, such as file choosers, record -1.
      types.add(pane == null ? -1 : pane.getMessageType());
      final StringBuilder sb = new StringBuilder();
      collect(dialog, sb);
      texts.add(sb.toString());
      final Exception[] error = new Exception[1];
      // A modal dialog keeps the event dispatch thread pumping events, so this call completes even
      // while the code under test is blocked showing the dialog.
      SwingUtilities.invokeAndWait(new Runnable()
      {
         public void run()
         {
            try
            {
               step.on(dialog);
            }
            catch (Exception ex)
            {
               error[0] = ex;
            }
         }
      });
      // Rethrown on the driver thread so that drive's catch stores it for finish.
      if (error[0] != null) throw error[0];
      // A dialog still showing after 30 s is not an error: the loop just ends and the next step
      // goes on.
      long end = System.currentTimeMillis() + 30000;
      while (dialog.isShowing() && System.currentTimeMillis() < end) Thread.sleep(50);
   }

   /**
    * Polls every 50 ms for up to 30 s and marks the first showing, untaken Dialog in
    * Window.getWindows order; if two are showing, that order decides which one is returned.
    */
   private Dialog next() throws InterruptedException
   {
      long end = System.currentTimeMillis() + 30000;
      while (System.currentTimeMillis() < end)
      {
         for (Window w : Window.getWindows())
         {
            if (w instanceof Dialog && w.isShowing() && !answered.containsKey(w))
            {
               answered.put(w, Boolean.TRUE);
               return (Dialog)w;
            }
         }
         Thread.sleep(50);
      }
      throw new AssertionError("no dialog showed");
   }

   /**
    * Depth-first walk that appends each non-null label text followed by a newline, so labels "a"
    * and "b" give "a\nb\n".
    */
   private static void collect(Component c, StringBuilder sb)
   {
      if (c instanceof JLabel && ((JLabel)c).getText() != null)
      {
         sb.append(((JLabel)c).getText()).append('\n');
      }
      if (c instanceof Container)
      {
         for (Component child : ((Container)c).getComponents()) collect(child, sb);
      }
   }

   /**
    * Pre-order depth-first search that checks c itself first, returns the first match and gives
    * null when nothing matches.
    */
   static <T> T find(Component c, Class<T> type)
   {
      if (type.isInstance(c)) return type.cast(c);
      if (c instanceof Container)
      {
         for (Component child : ((Container)c).getComponents())
         {
            T found = find(child, type);
            if (found != null) return found;
         }
      }
      return null;
   }

   /**
    * Same walk as find, but matches only a button whose text equals the given text exactly, case
    * included.
    */
   private static AbstractButton button(Component c, String text)
   {
      if (c instanceof AbstractButton && text.equals(((AbstractButton)c).getText()))
      {
         return (AbstractButton)c;
      }
      if (c instanceof Container)
      {
         for (Component child : ((Container)c).getComponents())
         {
            AbstractButton found = button(child, text);
            if (found != null) return found;
         }
      }
      return null;
   }

   /** Presses the button with this text. */
   public static Step click(final String text)
   {
      return new Step()
      {
         public void on(Dialog dialog)
         {
            AbstractButton b = button(dialog, text);
            if (b == null) throw new AssertionError("no button " + text + " in " + dialog.getTitle());
            // doClick fires the button's action listeners synchronously on this thread.
            b.doClick();
         }
      };
   }

   /** Types the text into the dialog's first text field, then presses the button. */
   public static Step type(final String text, final String buttonText)
   {
      return new Step()
      {
         public void on(Dialog dialog) throws Exception
         {
            // Takes the first JTextComponent in depth-first order, which may be a JPasswordField
            // because that class extends JTextComponent.
            find(dialog, JTextComponent.class).setText(text);
            click(buttonText).on(dialog);
         }
      };
   }

   /** Picks the file in a file chooser, or cancels the chooser when the file is null. */
   public static Step choose(final File file)
   {
      return new Step()
      {
         public void on(Dialog dialog)
         {
            JFileChooser fc = find(dialog, JFileChooser.class);
            if (file == null)
            {
               // cancelSelection makes the chooser's show method return CANCEL_OPTION to the
               // caller.
               fc.cancelSelection();
               return;
            }
            fc.setSelectedFile(file);
            fc.approveSelection();
         }
      };
   }

   /** Closes the dialog with the window's close button. */
   public static Step close()
   {
      return new Step()
      {
         public void on(Dialog dialog)
         {
            // Sends the same WINDOW_CLOSING event as the title-bar close button, so the dialog's
            // default close operation and window listeners decide what happens.
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
         }
      };
   }
}
