/*
 * Stand-in: a small working replacement for the zfqjava JWizard library, which is not available
 * here. Written from its callers (lordano.utils.Handler.getWizard/releaseWizard), with only what
 * they use plus addPage so a caller can fill it.
 */
package com.zfqjava.swing;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultSingleSelectionModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SingleSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.zfqjava.swing.event.WizardListener;

/**
 * Pages shown one at a time, with Back (control button 0) and Next (control button 1) moving the
 * selection. The wizard registers one change listener of its own, which shows the selected page
 * and keeps the buttons' enabled state in step; getChangeListeners returns the newest first.
 */
public class JWizard extends JPanel
{
   private final List<Component> m_pages = new ArrayList<Component>();
   private final CardLayout m_cards = new CardLayout();
   private final JPanel m_pagePanel = new JPanel(m_cards);
   private final JButton[] m_buttons = {new JButton("< Back"), new JButton("Next >")};
   private final SingleSelectionModel m_selection = new DefaultSingleSelectionModel();

   public JWizard()
   {
      super(new BorderLayout());
      m_buttons[0].addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setSelectedIndex(m_selection.getSelectedIndex() - 1);
         }
      });
      m_buttons[1].addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setSelectedIndex(m_selection.getSelectedIndex() + 1);
         }
      });
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttonPanel.add(m_buttons[0]);
      buttonPanel.add(m_buttons[1]);
      add(m_pagePanel,BorderLayout.CENTER);
      add(buttonPanel,BorderLayout.SOUTH);
      // Selection changes reach the wizard's change listeners with the wizard as source.
      m_selection.addChangeListener(new ChangeListener()
      {
         public void stateChanged(ChangeEvent e)
         {
            fireStateChanged();
         }
      });
      addChangeListener(new ChangeListener()
      {
         public void stateChanged(ChangeEvent e)
         {
            updatePages();
         }
      });
      updatePages();
   }

   /**
    * Adds a page at the end; the first page added becomes the selected one.
    */
   public void addPage(Component page)
   {
      m_pages.add(page);
      m_pagePanel.add(page,String.valueOf(m_pages.size() - 1));
      if (m_selection.getSelectedIndex() < 0)
      {
         m_selection.setSelectedIndex(0);
      }
      updatePages();
   }

   /**
    * Removes every page and clears the selection.
    */
   public void removeAllPage()
   {
      m_pages.clear();
      m_pagePanel.removeAll();
      m_selection.clearSelection();
      updatePages();
      revalidate();
      repaint();
   }

   /**
    * An index with no page is ignored.
    */
   public void setSelectedIndex(int index)
   {
      if (index >= 0 && index < m_pages.size())
      {
         m_selection.setSelectedIndex(index);
      }
   }

   public SingleSelectionModel getSelectionModel()
   {
      return m_selection;
   }

   /**
    * 0 is Back, 1 is Next.
    */
   public JButton getControlButton(int index)
   {
      return m_buttons[index];
   }

   public void addWizardListener(WizardListener l)
   {
      listenerList.add(WizardListener.class,l);
   }

   public void removeWizardListener(WizardListener l)
   {
      listenerList.remove(WizardListener.class,l);
   }

   public WizardListener[] getWizardListeners()
   {
      return listenerList.getListeners(WizardListener.class);
   }

   public void addChangeListener(ChangeListener l)
   {
      listenerList.add(ChangeListener.class,l);
   }

   public void removeChangeListener(ChangeListener l)
   {
      listenerList.remove(ChangeListener.class,l);
   }

   public ChangeListener[] getChangeListeners()
   {
      return listenerList.getListeners(ChangeListener.class);
   }

   protected void fireStateChanged()
   {
      ChangeEvent event = new ChangeEvent(this);
      ChangeListener[] listeners = getChangeListeners();
      for (int i = listeners.length - 1; i >= 0; i--)
      {
         listeners[i].stateChanged(event);
      }
   }

   private void updatePages()
   {
      int index = m_selection.getSelectedIndex();
      if (index >= 0 && index < m_pages.size())
      {
         m_cards.show(m_pagePanel,String.valueOf(index));
      }
      m_buttons[0].setEnabled(index > 0);
      m_buttons[1].setEnabled(index >= 0 && index < m_pages.size() - 1);
   }
}
