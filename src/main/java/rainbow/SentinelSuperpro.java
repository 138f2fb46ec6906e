package rainbow;

import java.io.File;

import org.apache.commons.lang.SystemUtils;

import lordano.utils.Handler;

public class SentinelSuperpro
{
    public static final  String LIBRARY_NAME_WINDOWS ="Sxjdk.dll";
    public static final String LIBRARY_NAME_LINUX = "libsxjdk.so";
    public static final String LIBRARY_NAME_MAC = "libsxjdk.jnilib";
    /**
     * Computed once, when the class loads, from the working directory at that moment. Changing
     * user.dir afterwards does not move it. Example: /opt/app/library/ when started in /opt/app.
     */
    public static final String PATH = System.getProperty("user.dir") + File.separator + "library" + File.separator;
    /**
     * Mutable, and starts as the Windows name. isLibraryExist and hasLibrary overwrite it with the
     * name for the running OS, so PATH+LIBRARY_NAME is only right for that OS after one of them
     * has run.
     */
    public static  String LIBRARY_NAME ="Sxjdk.dll";

    /**
     * Protocol values are single bits and can be ORed together, for example 0x1 | 0x4 for TCP plus
     * NetBEUI.
     */
    public final int NSPRO_TCP_PROTOCOL          = 0x00000001;
    public final int NSPRO_IPX_PROTOCOL          = 0x00000002;
    public final int NSPRO_NETBEUI_PROTOCOL      = 0x00000004;
    public final int NSPRO_SAP_PROTOCOL          = 0x00000008;
    /**
     * Search mode flags are separate bits as well, but they share values with the protocol bits,
     * so the two sets must not be mixed.
     */
    public final int NSPRO_RET_ON_FIRST            = 0x00000001;
    public final int NSPRO_GET_ALL_SERVERS         = 0x00000002;
    public final int NSPRO_RET_ON_FIRST_AVAILABLE  = 0x00000004;
    /**
     * Heartbeat bounds are in seconds: 2592000 s is 30 days and 60 s is one minute. -1 means no
     * time limit.
     */
    public final long MAX_HEARTBEAT       = 2592000;
    public final long MIN_HEARTBEAT       = 60;
    public final long INFINITE_HEARTBEAT  = -1;
    public static final String RNBO_STANDALONE  = "RNBO_STANDALONE";
    public final static String RNBO_SPN_LOCAL        = "RNBO_SPN_LOCAL";
    public final static String RNBO_SPN_DRIVER       = "RNBO_SPN_DRIVER";
    public final static String RNBO_SPN_BROADCAST    = "RNBO_SPN_BROADCAST";
    public final static String RNBO_SPN_ALL_MODES    = "RNBO_SPN_ALL_MODES";
    public final static String RNBO_SPN_SERVER_MODES = "RNBO_SPN_SERVER_MODES";

    public final static int MAX_ADDR_LEN               = 32;      /* max length of server IP address */
    public final static int MAX_NAME_LEN               = 64;      /* max size of protected air name */
    /**
     * 0x1010 is 4112 bytes. Packet buffers passed to the native calls are sized against this.
     */
    public final static int API_PACKET_SZ              = 0x1010;  /* max size of packet */

    /**
     * Every native method takes the same packet buffer. The arrays in each signature let the
     * native side write results back to the caller.
     */
    public native int RNBOsproFormatPacket(byte [] mypacket, int size_of_packet);

    /*
        verifies that we can access the chip
    */
    public native int RNBOsproInitialize(byte [] outResponse);

    /*
        tries to find the chip.
    */
    public native int RNBOsproFindFirstUnit( byte [] mypacket, int unit_type);

    /*
    	Calls succesively to this to find further units
    */
    public native int RNBOsproFindNextUnit(byte [] mypacket);         // this will find additional units

    // these functions read and write from the cells.
    public native int RNBOsproRead(byte [] mypacket, int addr,int [] data);

    public native int RNBOsproExtendedRead(byte [] mypacket, int addr,int [] data, byte [] add_data);

    public native int RNBOsproWrite(byte [] mypacket, int addr,int data, int checksum, byte grabPort);

    public native int RNBOsproOverwrite(byte [] mypacket, int addr, int data, int ovwrite, int new_rd, int new_wrt, byte grabPort);

    public native int RNBOsproDecrement(byte [] mypacket, int addr, int dec_kept_cnt);

    public native int RNBOsproActivate(byte [] mypacket,int addr, int ovwrite, int new_rd, int new_wrt);

    // querys the key using a query type.
    public native int RNBOsproQuery(byte [] mypacket,
                                         	int    query_len,
                                         	char  [] query,
                                         	char  [] answer,
                                         	long [] lval,
                                         	int    qtype);

    // obtains the whole set  of data from the key
    public native int RNBOsproGetFullStatus(byte [] mypacket);

    // obtains the major and minor version of the version info
    public native int RNBOsproGetVersion(byte [] mypacket,
                                              byte [] prod_major,
                                              byte [] prod_min,
                                              byte [] driver_major,
                                              byte [] driver_min);

    /////////////////////////////////
    //   functions to deal with the license manager.
    ////////////////////////////////

    /*
        set which server a client will contact when that client looks for the Protected Air.
    */
    public native int RNBOsproSetContactServer(byte [] mypacket, String machinename);

    /*
        gets the server a client will contact.
    */
    public native int RNBOsproGetContactServer(byte [] mypacket, StringBuffer answer, int answersize);

    /*
        this function is used to allocate (or check the status of)
        a license from the assigned machine to a specific client.
        See also RNBOsproReleaseLicense.
    */
    public native int RNBOsproGetSubLicense(byte [] mypacket, int sesskey);

/*  The complement to  RNBOsproGetSubLicense.
    Used when the software is closed to tell the license manager that it is unused.
*/
    public native int RNBOsproReleaseLicense(byte [] mypacket, int sesskey, int [] mod_sess_key);

    /*
     * this function will return the maximum number of licenses permitted by
     * the physical key.
     */
    public native int RNBOsproGetHardLimit(byte [] mypacket, int [] hardlimit);



    /////////////////////////////////
    //   Below are properties used to set and run the network Key.
    //////////////////////


    /*
     * this	function will set the time limit for sessions, in seconds between
     * MIN_HEARTBEAT and MAX_HEARTBEAT, or INFINITE_HEARTBEAT.
     */
    public native int RNBOsproSetHeartBeat(byte [] mypacket, int heartBeat);

    /*
     * this	function will set the protocol used to look for units.
     * this function should be called before finding units, etc.
     */
    public native int RNBOsproSetProtocol(byte [] mypacket, int stype);

    // get the public data from the key
    public native int RNBOsproGetKeyInfo(byte [] mypacket,
                                          int sesskey,
                                          int keynumber,
                                          JKeyInfo keyinfo);

    /**
     * The library is looked up for the current OS first. Only when the file is there is
     * System.load attempted. Any Exception, or the UnsatisfiedLinkError that System.load throws
     * for a damaged library, is reported to the user and gives false.
     */
    public static boolean loadLibrary()
    {
        boolean loadSuccessfully = true;
        if(isLibraryExist())
        {
            try
            {
                // System.load needs an absolute path, so PATH is prefixed rather than relying on
                // the library search path.
                System.load(PATH+LIBRARY_NAME);
            }
            catch (Exception | UnsatisfiedLinkError e)
            {
                String [] message = new String[4];
                message[0] = "Can NOT load the library: " + LIBRARY_NAME;
                message[1] = "From "+ PATH;
                message[2] = "The library maybe corrupted or missing";
                message[3] = "Please check and try again";
                Handler.instance().popMessage(message, "NO Library","error");
                loadSuccessfully = false;
            }
        }
        return loadSuccessfully;
    }

    /**
     * Picks the library name for the current OS and checks that the file exists. The user is told
     * about a missing file or an unsupported OS. Returns false in either case.
     */
    private static boolean isLibraryExist()
    {
        boolean isSupported = true;

        // Windows is tested first. Any OS other than Windows, Linux or macOS is reported as
        // unsupported.
        if(SystemUtils.IS_OS_WINDOWS)
        {
            LIBRARY_NAME = LIBRARY_NAME_WINDOWS;

        }
        else if(SystemUtils.IS_OS_LINUX)
        {
            LIBRARY_NAME = LIBRARY_NAME_LINUX;
        }
        else if(SystemUtils.IS_OS_MAC)
        {
            LIBRARY_NAME = LIBRARY_NAME_MAC;
        }
        else

        {
            isSupported = false;
        }
        if(isSupported)
        {
            // This only checks that the file is present, not that it can be loaded.
            if(new File(PATH+LIBRARY_NAME).exists())
            {
                // file exist
            }
            else
            {
                isSupported = false;
                String [] message = new String[5];
                message[0] = "The library file: "+LIBRARY_NAME+" is NOT found";
                message[1] = "This file should be located in /library directory:";
                message[2] = PATH+LIBRARY_NAME;
                message[3] = "Please place this library in the correct directory";
                message[4] = "You can download the library for your OS from www.keyvendor.example";
                Handler.instance().popMessage(message, "NO library","error");

            }

        }
        else
        {
            String [] message = new String[5];
            message[0] = "Hardware key is supported on Windows, Linux and MacOS";
            message[1] = "You OS: "+SystemUtils.OS_NAME+SystemUtils.OS_VERSION;
            message[2] = "Is NOT supported on this OS";
            message[3] = "You can still use software key provided by KeyVendor, Inc.";
            Handler.instance().popMessage(message, "OS NOT supported","error");

        }

        return isSupported;
    }

    /**
     * Same OS detection and file check as isLibraryExist, but no message is shown. This makes it
     * usable as a silent probe. It also updates LIBRARY_NAME.
     */
    public static boolean hasLibrary()
    {
        boolean isSupported = true;

        if(SystemUtils.IS_OS_WINDOWS)
        {
            LIBRARY_NAME = LIBRARY_NAME_WINDOWS;

        }
        else if(SystemUtils.IS_OS_LINUX)
        {
            LIBRARY_NAME = LIBRARY_NAME_LINUX;
        }
        else if(SystemUtils.IS_OS_MAC)
        {
            LIBRARY_NAME = LIBRARY_NAME_MAC;
        }
        else

        {
            isSupported = false;
        }
        if(isSupported)
        {
            if(new File(PATH+LIBRARY_NAME).exists())
            {
                // file exist
            }
            else
            {
                isSupported = false;

            }

        }

        return isSupported;
    }
    public void SentinelSuperpro()
    {
    }


    /**
     * Sets the look and feel and configures logging before loading, so any error dialog raised by
     * loadLibrary uses them.
     */
    public static void main(String [] arg)
    {
        Handler.instance().setLookFeel();
        Handler.instance().configureLog();
        loadLibrary();
    }

}
