/*
 * Builds a password prompt whose OK, Hint and Cancel buttons all go to one actionPerformed.
 * setRegistration must come before OK or Hint: both read the Registration, and without it no
 * password matches and no stored hint shows.
 */
package lordano.utils.registry;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import lordano.utils.Handler;

/**
 * Asks for the password of a protected copy. The right password authenticates and disposes the
 * dialog. Cancel and the close button only hide it, so the caller finds it displayable and not
 * authenticated.
 */
public class PasswordDialog extends JDialog implements ActionListener
{
    private Registration m_reg = null;
    private boolean m_authenticated = false;
    private JPasswordField m_password = new JPasswordField(16);
    private JButton m_ok = new JButton("OK");
    private JButton m_hint = new JButton("Hint");
    private JButton m_cancel = new JButton("Cancel");

    public PasswordDialog(Frame owner, boolean modal)
    {
	super(owner,"Password",modal);
	setDefaultCloseOperation(HIDE_ON_CLOSE);
	JPanel fieldPanel = new JPanel(new FlowLayout());
	fieldPanel.add(new JLabel("Please enter the password:"));
	fieldPanel.add(m_password);
	JPanel buttonPanel = new JPanel(new FlowLayout());
	buttonPanel.add(m_ok);
	buttonPanel.add(m_hint);
	buttonPanel.add(m_cancel);
	m_ok.addActionListener(this);
	m_hint.addActionListener(this);
	m_cancel.addActionListener(this);
	// Pressing Enter in the password field triggers OK, since OK is the root pane's default
	// button.
	getRootPane().setDefaultButton(m_ok);
	getContentPane().add(fieldPanel,BorderLayout.CENTER);
	getContentPane().add(buttonPanel,BorderLayout.SOUTH);
	pack();
	setLocationRelativeTo(owner);
    }

    public void setRegistration(Registration reg)
    {
	m_reg=reg;
    }

    public boolean isAuthenticated()
    {
	return m_authenticated;
    }

    public void actionPerformed(ActionEvent e)
    {
	// Any other source, that is Cancel, only hides the dialog and leaves m_authenticated false.
	if (e.getSource()==m_ok)
	    checkPassword();
	else if (e.getSource()==m_hint)
	    showHint();
	else
	    setVisible(false);
    }

    private void checkPassword()
    {
	String typed=new String(m_password.getPassword());
	// A missing registration or a null stored password never matches, so the dialog stays open.
	// The match is exact, so case counts.
	if (m_reg!=null&&m_reg.getPassword()!=null&&m_reg.getPassword().equals(typed))
	{
	    // The flag is set before dispose, so a caller blocked on a modal dialog reads true once it
	    // returns.
	    m_authenticated=true;
	    dispose();
	}
	else
	{
	    // Clears the field so each retry starts empty.
	    m_password.setText("");
	    String[] message={"The password you have entered is incorrect",
	    "Passwords are case sensitive, please try again","If you have forgotten it, please try the Hint"};
	    Handler.instance().popMessage(message,"Wrong Password",Handler.ERR_MSG);
	}
    }

    private void showHint()
    {
	String hint=null;
	if (m_reg!=null)
	    hint=m_reg.getHint();
	// A null, empty or blank hint is replaced by a fixed notice instead of showing nothing.
	if (hint==null||hint.trim().equals(""))
	    hint="No hint was given for this password";
	String[] message={"Password hint:",hint};
	Handler.instance().popMessage(message,"Password Hint",Handler.INFO_MSG);
    }
}
