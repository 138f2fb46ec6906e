package lordano.utils.config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the settings files of the init folder under the working directory, each read once.
 */
public class TFPropMgr {

    public  static final String DEFAULT_CONFIG = "TFConfig.properties";
    private static TFPropMgr instance_;
    private final Map<String,TFProperties> m_configs = new HashMap<String,TFProperties>();

    private TFPropMgr(){
    }

    public static synchronized TFPropMgr instance(){
        if (instance_ == null){
            instance_ = new TFPropMgr();
        }
        return instance_;
    }

    /**
     * A null name gives the default settings file TFConfig.properties.
     */
    public synchronized TFProperties getConfig(String name){
        // A null name and the default name share one cached entry.
        if (name == null){
            name = DEFAULT_CONFIG;
        }
        // Each file is read once; later calls share one TFProperties, reread only through
        // getProperty with reload.
        TFProperties prop = m_configs.get(name);
        if (prop == null){
            prop = new TFProperties(new File(ApplicationConfig.INIT_DIR + name));
            m_configs.put(name, prop);
        }
        return prop;
    }
}
