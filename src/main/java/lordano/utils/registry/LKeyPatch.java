package lordano.utils.registry;

import java.io.Serializable;

/**
 * The changes to a hardware key that patchHdwLicenseKey reads, sealed, from init/patch.tfc. A
 * null company or user name leaves that field as it is.
 */
public class LKeyPatch implements Serializable
{
    /**
     * Fixed so a sealed patch file still reads after compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;
    private String m_idString;
    private boolean m_resetPassword;
    private String m_company;
    private String m_user;

    public LKeyPatch(String idString, boolean resetPassword, String company, String user)
    {
	m_idString=idString;
	m_resetPassword=resetPassword;
	m_company=company;
	m_user=user;
    }

    /**
     * The security code the user must type to apply the patch.
     */
    public String getIdString()
    {
	return m_idString;
    }

    /**
     * 1: reset the password and hint, 2: the company name, 3: the user name.
     */
    public boolean needChange(int field)
    {
	if (field==1)
	    return m_resetPassword;
	// Fields 2 and 3 need a change exactly when a new name is given; any other number answers
	// false.
	return getValue(field)!=null;
    }

    /**
     * The new company (2) or user (3) name; null for anything else.
     */
    public String getValue(int field)
    {
	if (field==2)
	    return m_company;
	if (field==3)
	    return m_user;
	return null;
    }
}
