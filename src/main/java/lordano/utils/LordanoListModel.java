package lordano.utils;

import javax.swing.DefaultListModel;

/**
 * The list model createList installs; items may be JLabels, shown by LabelListCellRenderer.
 */
public class LordanoListModel extends DefaultListModel<Object>
{
}
