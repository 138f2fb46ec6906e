package lordano.utils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows each item as a label. An item that is itself a JLabel shows its own text and icon;
 * any other item shows as its toString text.
 */
public class LabelListCellRenderer extends DefaultListCellRenderer
{
   public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                 boolean isSelected, boolean cellHasFocus)
   {
      // The superclass sets colours, font and the toString text; a JLabel item then overrides the
      // text and icon.
      super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
      if (value instanceof JLabel)
      {
         JLabel label = (JLabel)value;
         setText(label.getText());
         setIcon(label.getIcon());
      }
      // The one renderer is returned and reused for every cell.
      return this;
   }
}
