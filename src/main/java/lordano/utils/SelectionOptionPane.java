package lordano.utils;

import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Yes/No dialogs that show a list of items under their message.
 */
public class SelectionOptionPane
{
   /**
    * Shows the message lines above a scrolled list of the items and returns the JOptionPane
    * answer: YES_OPTION (the same value as OK_OPTION), NO_OPTION or CLOSED_OPTION.
    */
   public static int showResultsDialog(String title, String[] message, Object[] items)
   {
      // JOptionPane shows each array element on its own row, so the message lines come first and
      // the list last.
      Object[] content = new Object[message.length + 1];
      System.arraycopy(message,0,content,0,message.length);
      JScrollPane pane = new JScrollPane(new JList<Object>(items));
      // The fixed size keeps a long list from stretching the dialog; the list scrolls instead.
      pane.setPreferredSize(new Dimension(300,150));
      content[message.length] = pane;
      return JOptionPane.showConfirmDialog(null,content,title,JOptionPane.YES_NO_OPTION,
                                           JOptionPane.QUESTION_MESSAGE);
   }
}
