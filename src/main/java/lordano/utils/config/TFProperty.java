package lordano.utils.config;

/**
 * One numbered setting of a TFProperties file.
 */
public class TFProperty {

    private final String m_value;

    /**
     * getProperty creates one only for a value present in the file.
     */
    public TFProperty(String value){
        m_value = value;
    }

    public String getValue(){
        return m_value;
    }
}
