/*
 * Builds the application's settings lookup by placing defaults for five keys in a backing
 * Properties table and then reading a settings file from the working directory's init folder over
 * them. Calls to getProperty fall back to the defaults for any key the file lacks, or for every
 * key when the file is absent. The file is read once, in the constructor, so an existing instance
 * does not see later edits to it.
 */
package lordano.utils.config;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class ApplicationConfig {
   
    public  static final String APPLICATION_NAME = "Name";
    public  static final String SPLASH_NAME = "Splash";
    public  static final String WEB_UPDATE = "web";
    public  static final String LOG_CONFIG = "log";
    public  static final String LICENSE = "license";
    /**
     * Resolved once when the class loads, from the JVM's working directory; a run started in
     * /opt/app reads /opt/app/init/TFC.properties.
     */
    private static final String PATH = System.getProperty("user.dir") + File.separator + "init" + File.separator + "TFC.properties";
    public  static final String INIT_DIR = System.getProperty("user.dir") + File.separator + "init" + File.separator;
    private static String defaultName = "TFCompanion";
    private static String defaultSplash = "splash.jpg";
    private static String defaultWeb = "http://www.vendor.example/html/download/update/update.zip";
    private static String defaultLOG_CONFIG= "log_config.properties";
    private static String defaultLicense = "TFLicense.htm";

    Properties m_prop;
    
    public ApplicationConfig(){
        Properties defProp = new Properties();
        defProp.setProperty(APPLICATION_NAME, defaultName);
        defProp.setProperty(SPLASH_NAME,defaultSplash);
        defProp.setProperty(WEB_UPDATE,defaultWeb);
        defProp.setProperty(LOG_CONFIG,defaultLOG_CONFIG);
        defProp.setProperty(LICENSE,defaultLicense);
        // Passing defProp as the defaults table lets file values override the defaults without
        // erasing them, so a key missing from the file still resolves to its default.
        m_prop = new Properties(defProp);
        loadProperties();
    }
    
    /**
     * Returns false only when opening or reading throws; a missing file still returns true. The
     * constructor ignores the result, and a read that fails partway may leave some keys already
     * loaded.
     */
    private boolean loadProperties(){
        boolean loaded = true;
        File file_ = new File(PATH);
        try{
            if (file_.exists()){
                // try-with-resources closes the stream even when load throws.
                try (FileInputStream in = new FileInputStream(file_)){
                    m_prop.load(in);
                }
                System.out.println("Properties are loaded");
            }else{
                System.out.println("File is not found");
            }
            
        }catch(Exception ex){
            loaded = false;
            System.out.println("Can NOT read Configuration file ");
         }
        return loaded; 
    }
    
   public String getProperty(String key){
       // Yields null for any key that is neither in the file nor among the five defaults.
       return m_prop.getProperty(key);
   }
   
    /**
     * Prints three resolved settings for a quick manual check of the file and its defaults.
     */
    public static void main(String[] arg){
       ApplicationConfig cnf = new ApplicationConfig();
        System.out.println("Application= " + cnf.getProperty(APPLICATION_NAME));
        System.out.println("Splash= " + cnf.getProperty(SPLASH_NAME));
        System.out.println("Web= " + cnf.getProperty(WEB_UPDATE));

    }
}
