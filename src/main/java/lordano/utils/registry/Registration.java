/*
 * Holds one user's registration record as a serializable bean, with identity and contact strings,
 * an optional password with a hint, an evaluation flag, and two integer codes for product version
 * and feature level. Setters store values exactly as given, with no range checks, so version and
 * level can hold numbers outside the declared constants. Before any setter runs, the record has
 * the STANDARD version, the combined reflectance-ellipsometry level, password disabled and no
 * evaluation, and its string fields are null.
 */
package lordano.utils.registry;

import java.io.Serializable;

public class Registration implements Serializable{
    /**
     * Changing this value makes records serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    static final long serialVersionUID = 4989119880399781215L;
    
    /**
     * Codes for the version field; nothing here checks that a stored value is one of them.
     */
    public  static final int BASIC          = 0;
    public  static final int STANDARD       = 1;
    public  static final int ADVANCED       = 2;
    public  static final int ENTERPRISE     = 3;   
    

    /**
     * Codes for m_level, which reuse the same numbers as the version codes, so a bare int does not
     * show which set it belongs to.
     */
    public static final int REFLECTANCE                = 0;
    public static final int ELLIPSOMETRY               = 1;
    public static final int REFLECTANCE_ELLIPSOMETRY   = 2;
    
    private String m_computerName;
    private String m_userName;
    private String m_companyName;
    private String m_email;
    private String m_password;
    private String m_hint;
    /**
     * Set independently of m_password, so callers decide how the flag and a null or non-null
     * password relate.
     */
    private boolean passwordEnabled = false;
    private boolean m_evaluation = false;
    private int version = STANDARD;
    private int m_level = REFLECTANCE_ELLIPSOMETRY;
    
    
    /**
     * Leaves every field at its declared initial value.
     */
    public Registration(){
       
    }
       
    public void setVersion(int ver){
        this.version = ver;
    }
    
    public int getVersion(){
        return version;
    }
    
    public void setLevel(int level){
        this.m_level = level;
    }
    
    public int getLevel(){
        return m_level;
    }
    
    public void setComputerName(String name){
        this.m_computerName = name;
    }
    
    public String getComputerName(){
        return m_computerName;
    }
    
    public void setUserName(String name){
        this.m_userName = name;
    }
    
    public String getUserName(){
        return m_userName;
    }
    
    public void setCompanyName(String name){
        this.m_companyName = name;
    }
    
    public String getCompanyName(){
        return m_companyName;
    }
    
    public void setEmail(String name){
        this.m_email = name;
    }
    
    public String getEmail(){
        return m_email;
    }
    
    public void setPassword(String name){
        this.m_password = name;
    }
    
    public String getPassword(){
        return m_password;
    }
    
    public void setHint(String name){
        this.m_hint = name;
    }
    
    public String getHint(){
        return m_hint;
    }
    
    public void setPasswordEnabled(boolean enable){
        this.passwordEnabled = enable;
    }
    
    public boolean isPasswordEnabled(){
        return passwordEnabled;
    }
    
    public void setEvaluation(boolean enable){
        this.m_evaluation = enable;
    }
    
    public boolean isEvaluation(){
        return m_evaluation;
    }

}
