package lordano.utils.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * The numbered settings of one file in the init folder, read when created and again on request.
 */
public class TFProperties {

    private static Category m_cat = Category.getInstance("lordano.utils.config.TFProperties");
    private final File m_file;
    private Properties m_prop = new Properties();

    /**
     * Package-private: instances come from TFPropMgr.getConfig, which keeps one for each file.
     */
    TFProperties(File file){
        m_file = file;
        loadProperties();
    }

    /**
     * A missing or unreadable file leaves no settings; the reason is logged.
     */
    private synchronized void loadProperties(){
        // Swapped in whole at the end, so a reload never mixes old and new settings; after a
        // failed reload the old ones are gone.
        Properties prop = new Properties();
        InputStream in = null;
        try{
            in = new FileInputStream(m_file);
            prop.load(in);
        }catch(Exception ex){
            m_cat.error("Can NOT read settings file " + m_file.getPath(), ex);
        }finally{
            try{
                if (in != null) in.close();
            }catch(Exception ex){
                m_cat.warn("Can NOT close settings file " + m_file.getPath());
            }
        }
        m_prop = prop;
    }

    /**
     * Returns null when the file has no setting with this number.
     */
    public synchronized TFProperty getProperty(int id, boolean reload){
        if (reload){
            loadProperties();
        }
        // Keys are the setting numbers as decimal text; id 12 reads key "12".
        String value = m_prop.getProperty(String.valueOf(id));
        return value == null ? null : new TFProperty(value);
    }
}
