package lordano.utils;

import com.zfqjava.swing.JWizard;

/**
 * The wizard Handler.getWizard shares; Handler.releaseWizard clears it for the next user.
 */
public class TFCWizard extends JWizard
{
}
