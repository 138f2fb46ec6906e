package lordano.ui.dialog;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.UIManager;

/**
 * A small undecorated window showing its text as a tooltip does, with the tooltip colours, font
 * and border of the installed look and feel. The caller places and shows it.
 */
public class ToolTipWindow extends JWindow
{
   private JLabel m_label;

   public ToolTipWindow(String text)
   {
      m_label = new JLabel();
      // Opaque so the tooltip background is painted, since a JLabel is transparent by default.
      m_label.setOpaque(true);
      m_label.setBackground(UIManager.getColor("ToolTip.background"));
      m_label.setForeground(UIManager.getColor("ToolTip.foreground"));
      m_label.setFont(UIManager.getFont("ToolTip.font"));
      m_label.setBorder(UIManager.getBorder("ToolTip.border"));
      getContentPane().add(m_label);
      // setText packs, so the window has its size before the caller places it.
      setText(text);
   }

   /**
    * Replaces the text and resizes the window to fit it.
    */
   public void setText(String text)
   {
      m_label.setText(text);
      pack();
   }
}
