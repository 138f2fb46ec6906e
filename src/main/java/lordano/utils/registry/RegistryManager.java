/*
 * Keeps the program's licence state, read either from encrypted files in an init directory or from
 * a hardware key reached through HardwareKeyConnector. checkRegistration picks the source. When
 * both the registry and licence_key files exist, it decrypts the registry with the key stored in
 * licence_key. Otherwise, if the hardware library is present, it builds a Registration from fields
 * read off the key and sets the hardware flag. That flag routes later calls (subscription date,
 * registry updates, ping) to the key or to the files. Activation and patching write to the key and
 * then delete the licence files, so the next start falls through to the hardware source.
 */
package lordano.utils.registry;

import com.sun.crypto.provider.SunJCE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.apache.log4j.Category;

import rainbow.HardwareKeyConnector;
import rainbow.SentinelSuperpro;

import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import lordano.utils.Version;

public class RegistryManager
{
    private static Category m_cat=Category.getInstance("lordano.utils.registry.RegistryManager");
    /**
     * Volatile so that the double-checked locking in instance() never hands another thread a
     * reference to a half-built object.
     */
    private static volatile RegistryManager instance_=null;
    /**
     * Current registration, filled by readRegistry, readHdwKeyRegistration or readBackRegistry; it
     * stays null until one of them assigns it, and activateHdwKey refuses to run while it is null.
     */
    private Registration m_reg = null;
    /**
     * Set only at the end of readHdwKeyRegistration when no exception occurred; it switches
     * getSubscriptionDate, updateRegistry, pingHdwKey and activateHdwKey into hardware mode.
     */
    private boolean hardware_key = false;
    /**
     * Created lazily by getHdwConnector, activateHdwKey or readHdwKeyRegistration and then reused
     * by every hardware read and write in this class.
     */
    private HardwareKeyConnector m_hdwConnector=null;
    /**
     * The directory string ends with a separator, so the file names below are appended directly.
     * These fields are static and not final: readBackRegistry reassigns this one and three derived
     * paths, which changes lookups for every instance.
     */
    private static String FILES_DIR = System.getProperty("user.dir")+File.separator+"init"+File.separator;
    private static String REGISTRY_FILE_PATH = FILES_DIR+"registry";
    private static String LICENCE_FILE_PATH = FILES_DIR+"licence_key";
    private static String SUBSCRIPTION_FILE_PATH=FILES_DIR+"maintenance.lic";
    /**
     * readBackRegistry does not rebuild this path, so it keeps pointing at the directory derived
     * from user.dir.
     */
    private static String PATCH_FILE_PATH = FILES_DIR+"patch.tfc";
    /**
     * Private so callers go through instance(); only main in this class builds a separate object.
     */
    private RegistryManager()
    {
    }

    /**
     * Double-checked locking: the unsynchronized test skips the lock once the singleton exists,
     * and the second test inside the lock stops two racing threads from each creating one.
     */
    public static RegistryManager instance()
    {
	if (instance_==null)
	{
	    synchronized (RegistryManager.class)
	    {
		if (instance_==null)
		instance_=new RegistryManager();
	    }
	}
	return instance_;
    }


    /**
     * Stamps the registration with the OS user name, the same value readRegistry later compares
     * against, then persists it; the result is exactly saveProfile's result.
     */
    public boolean createProfile(Registration reg)
    {
	reg.setComputerName(System.getProperty("user.name"));
	if (!saveProfile(reg))
	    return false;
	else
	    return true;
    }


    /**
     * Writes the registration unencrypted with Java serialization to a file named profile directly
     * in the working directory, not in the init directory. Any exception is logged and turned into
     * false.
     */
    private boolean saveProfile(Registration reg)
    {
	File prof = new File(System.getProperty("user.dir")+File.separator+"profile");
	try
	{
	    ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(prof));
	    oos.writeObject(reg);
	    oos.close();
	    return true;
	}
	catch (IOException io)
	{
	    m_cat.error("Problem saveProfile",io);
	    return false;
	}
	catch (Exception e)
	{
	    m_cat.error("Problem saveProfile",e);
	    return false;
	}
    }

    /**
     * Deserializes a SecretKey from dir plus licence_key, so dir must end with a separator. A
     * missing file shows a warning dialog. I/O or class-loading errors are only logged. In each
     * failure case the caller gets null and must check for it.
     */
    private SecretKey getKey(String dir)
    {
	SecretKey key=null;
	File keyFile = new File(dir+"licence_key");
	if (keyFile.exists())
	{
	    try
	    {
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(keyFile));
		key = (SecretKey)ois.readObject();
		ois.close();
		if (key==null)
		    m_cat.error("key is NULL");
		return key;
	    }
	    catch (IOException io)
	    {
		m_cat.error("getKey",io);
		return null;
	    }
	    catch (ClassNotFoundException cne)
	    {
		m_cat.error("getKey",cne);
		return null;
	    }
	}
	else
	{
	    String[] message={"File licence_key  is not found",
	    "It should be located in the init","Directory of TFCompanion installation",
	    "You have to register to receive a license key","If you are updating license or subscription- please contact  Example Vendor"};
	    
	    Handler.instance().popMessage(message,"Licence Key is Not Found","warning");
	    return null;
	}
    }
    public boolean patchHdwLicenseKey()
    {
	boolean ret_v=true;
	String[] message={"This utility will allow you update information in the Hardware key",
    	"To use this utility you must receive special patch.tfc file","This file is encrypted and requires license_key file",
    	"Both files should be placed in the init directory, please check instructions","You will be asked to enter security code to complete the operation",
    	"This code is unique to this patch file","If you have any questions please contact Example Vendor (info@vendor.example)"};
	String[] options={"Proceed","Cancel"};
	int confirm=Handler.instance().popOptionDialog(message,"Hardware key update","info",options,options[0]);
	// Index 1 is the Cancel option; any other result continues with the patch.
	if (confirm==1)
	    return false;
	// Security.addProvider returns without adding when a provider of the same name is already
	// installed, so calling this on every patch attempt does not stack providers.
	Security.addProvider(new SunJCE());
	SecretKey key = getKey(FILES_DIR);
	// A missing key does not stop here: ret_v becomes false, the patch file is still opened but
	// never unsealed, and the user sees the read-problem message below.
	if (key==null)
	    ret_v=false;
	File patchFile = new File(PATCH_FILE_PATH);
	LKeyPatch patch=null;
	if (patchFile.exists())
	{
	    try
	    {
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(patchFile));
		SealedObject so = (SealedObject)ois.readObject();
		if (so==null)
		{
		    m_cat.error("patchHdwLicenseKey:object is NULL");
		    ret_v=false;
		}
		// SealedObject.getObject(key) decrypts with the algorithm recorded when the object was
		// sealed; a wrong key type surfaces as InvalidKeyException.
		if (ret_v) 
		    patch = (LKeyPatch)so.getObject(key);
	    }
	    catch (IOException io)
	    {
		m_cat.error("read Patch problem",io);
		ret_v=false;
	    }
	    catch (ClassNotFoundException cne)
	    {
		m_cat.error("read Patch problem",cne);
		ret_v=false;
	    }
	    catch (NoSuchAlgorithmException nce)
	    {
		m_cat.error("read Patch problem",nce);
		ret_v=false;
	    }
	    catch (InvalidKeyException ike)
	    {
		m_cat.error("read Patch problem",ike);
		ret_v=false;
	    }
	    // Reached with a null patch when the key was missing or unsealing failed, which leads to
	    // the read-problem message at the end of this branch.
	    if (ret_v && patch!=null)
	    {
		message=new String[3];
		message[0]="Please enter Security code provided by Example Vendor";
		message[1]="The code is case sensitive, please enter exactly";
		message[2]="You maybe able to copy and paste the code";
		String ret=Handler.instance().popInputDialog(message,"Security Code","info");
		// A cancelled or empty entry fails. Only a non-empty entry is trimmed, and the comparison
		// below is exact and case sensitive.
		if (ret==null||ret.equals(""))
		    ret_v=false;
		else
		    ret=ret.trim();
		// ret can be null only when ret_v is already false, so the short-circuit keeps equals from
		// being called on null.
		if (ret_v && ret.equals(patch.getIdString()))
		{
		    String[] pass={"847C"};
		    String[] password={"847C","F466","0544"};
		    // If the library is missing the connector stays null; the first write below then
		    // throws, and the general catch turns that into a false result.
		    getHdwConnector();
		    int result=0;
		    // Collects one line per hardware step. A write or init returning 0 is reported as
		    // success and anything else as failed, but a failed step does not stop the ones after
		    // it.
		    ArrayList messageList=new ArrayList();
		    try
		    {
			// Group 1 clears the fields that readHdwKeyRegistration reads as the password flag
			// (2), password (4) and hint (5).
			if (patch.needChange(1))
			{
			    m_cat.info("Patching hardware key: deactivating password status ");
			    result=m_hdwConnector.writeData(2,"0",pass);
			    m_cat.info("Psw deactivation Result= "+result);
			    if (result==0)
				messageList.add("Password status deactivated... success");
			    else
				messageList.add("Password status deactivated... failed");
			    m_cat.info("Patching hardware key: initializing  password fields ");
			    result=m_hdwConnector.initSpecificData(4);
			    m_cat.info("Password init Result= "+result);
			    if (result==0)
				messageList.add("Password fileds initialized... success");
			    else
				messageList.add("Password fields initialized... failed");
			    m_cat.info("Patching hardware key: initializing  hint fields ");
			    result=m_hdwConnector.initSpecificData(5);
			    m_cat.info("Hint init Result= "+result);
			    if (result==0)
				messageList.add("Hint fields initialized... success");
			    else
				messageList.add("Hint fields initialized... failed");
			}
			// Group 2 first clears field 7, which readHdwKeyRegistration reads as the company
			// name, then writes the patch value; a null value skips both steps.
			if (patch.needChange(2))
			{
			    String comp=patch.getValue(2);
			    if (comp!=null)
			    {
				m_cat.info("Patching hardware key: initializing  company fields ");
				result=m_hdwConnector.initSpecificData(7);
				m_cat.info("Company init Result= "+result);
				if (result==0)
				    messageList.add("Company fields initialized... success");
				else
				    messageList.add("Company fields initialized... failed");
				m_cat.info("Patching hardware key: writing to company fields: "+comp);
				result=m_hdwConnector.writeData(7,comp,password);
				m_cat.info("Company update Result= "+result);
				if (result==0)
				    messageList.add("Company updated--> "+comp+" ...success");
				else
				    messageList.add("Company updated... failed");
			    }
			}
			// Group 3 does the same for field 6, the user name, using the same password set as the
			// company write.
			if (patch.needChange(3))
			{
			    String user=patch.getValue(3);
			    if (user!=null)
			    {
				m_cat.info("Patching hardware key: initializing  user fields ");
				result=m_hdwConnector.initSpecificData(6);
				m_cat.info("User init Result= "+result);
				if (result==0)
				    messageList.add("User fields initilized ...success");
				else
				    messageList.add("User fields initilized ... failed");
				m_cat.info("Patching hardware key: writing to user fields: "+user);
				result=m_hdwConnector.writeData(6,user,password);
				m_cat.info("User update Result= "+result);
				if (result==0)
				    messageList.add("User updated--> "+user+" ...success");
				else
				    messageList.add("User updated... failed");
			    }
			}
			// An empty list means no group was selected or every selected value was null; this
			// counts as failure, so no files are deleted.
			if (!messageList.isEmpty())
			{
			    String[] mes= new String[messageList.size()];
			    messageList.toArray(mes);
			    Handler.instance().popMessage(mes,"Patch actions performed","info");
			}
			else
			{
			    message=new String[2];
			    message[0]="No patch actions were performed";
			    message[1]="Please check the log file for problems";
			    Handler.instance().popMessage(message,"No actions","warning");
			    ret_v=false;  
			}
		    }
		    catch (Exception ex)
		    {
			m_cat.error("Problem performing update hardware key operation",ex);
			ret_v=false;
		    }
		}
		else
		{
		    message=new String[2];
		    message[0]="The code you have entered is incorrect";
		    message[1]="Please check and try again";
		    Handler.instance().popMessage(message,"Incorrect code","error");
		    ret_v=false;
		}
	    }
	    else
	    {
		message=new String[2];
		message[0]="There was a problem reading patch file";
		message[1]="Please check the log file for more details";
		Handler.instance().popMessage(message,"Problem reading file","warning");
	    }
	}
	else
	{
	    ret_v=false;
	    
	    message=new String[3];
	    message[0]="Patch file - patch.tfc - is NOT found";
	    message[1]="It should be located in the following directory:";
	    message[2]=FILES_DIR;
	    Handler.instance().popMessage(message,"NO Patch file","warning");
	}
	// Deleting now, rather than at exit, means checkRegistration no longer finds both registry
	// files and takes the hardware path on the next start.
	if (ret_v) // if patch was successful
	    removeRegistryFiles(false);
	return ret_v;
    }
    /**
     * Handles the registry, licence_key and maintenance.lic files but not the patch file. With
     * onExit the deletion is deferred to JVM shutdown, so the files stay readable for the rest of
     * the run. Returns true when at least one file existed, whether or not its deletion succeeded.
     */
    private boolean removeRegistryFiles(boolean onExit)
    {
	boolean hasRemoved=false;
	File regF = new File(REGISTRY_FILE_PATH);
	if (regF.exists())
	{
	    hasRemoved=true;
	    if (onExit)
		regF.deleteOnExit();
	    else
		regF.delete();
	}
	File licF = new File(LICENCE_FILE_PATH);
	if (licF.exists())
	{
	    hasRemoved=true;
	    if (onExit)
		licF.deleteOnExit();
	    else
		licF.delete();
	}
	File subF = new File(SUBSCRIPTION_FILE_PATH);
	if (subF.exists())
	{
	    hasRemoved=true;
	    if (onExit)
		subF.deleteOnExit();
	    else
		subF.delete();
	}
	return hasRemoved;
    }


    /**
     * Decrypts the registry file into m_reg with the licence key, then requires the stored
     * computer name to equal the current OS user name. On a mismatch it marks the handler
     * unregistered and returns false, but m_reg keeps the decrypted registration.
     */
    private boolean readRegistry()
    {
	boolean ret_v=true;
	Security.addProvider(new SunJCE());
	String filePathLoc=System.getProperty("user.dir")+File.separator+"init"+File.separator;	
	SecretKey key = getKey(FILES_DIR);
	if (key==null)
	   return false;
	File regFile = new File(REGISTRY_FILE_PATH);
	if (regFile.exists())
	{
	    m_cat.info("readRegistry:file exist");
	    try
	    {
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(regFile));
		SealedObject so = (SealedObject)ois.readObject();
		if (so==null)
		    m_cat.error("readRegistry:object is NULL");
		m_reg = (Registration)so.getObject(key);
		if (m_reg==null)
		    m_cat.error("readRegistry:Registration is NULL");
		ois.close();
		m_cat.info("registry is read successfully");
	    }
	    catch (IOException io)
	    {
		m_cat.error("readRegistry problem",io);
		ret_v=false;
	    }
	    catch (ClassNotFoundException cne)
	    {
		m_cat.error("readRegistry problem",cne);
		ret_v=false;
	    }
	    catch (NoSuchAlgorithmException nce)
	    {
		m_cat.error("readRegistry problem",nce);
		ret_v=false;
	    }
	    catch (InvalidKeyException ike)
	    {
		m_cat.error("readRegistry problem",ike);
		ret_v=false;
	    }
	}
	else
	{
	    String[] message={"File registry  is not found","It should be located in the init",
	    "Directory of TFCompanion installation","You to register to receive this file and the license key"};
	   
	    Handler.instance().popMessage(message,"Registry is Not Found","warning");
	    
	    ret_v=false;
	}
	// ret_v is still true only when the file existed and none of the caught exceptions occurred.
	if (ret_v)
	{
	    // The comparison ignores case, so a stored name ADMIN matches a user.name of admin.
	    if (!m_reg.getComputerName().equalsIgnoreCase(System.getProperty("user.name")))
	    {
		Handler.instance().setRegisted(false);
		String[] message={"Registration is NOT Valid on this Computer","You Can use TFCompanion only on the Computer","For which the licence key was generated",
	    	"You need to Register TFCompanion on This","Computer and Receive a Specific Licence Key","From Example Vendor. Please contact us at ",
	    	"support@vendor.example","Currently, TFCompanion will be started in Evaluation","Mode. Saving and printing operation are restricted"};
		Handler.instance().popMessage(message,"Registration is NOT Valid","warning");
		ret_v=false;
	    }
	}
	return ret_v;
    }

    public boolean isHdwDongle()
    {
	return hardware_key;
    }

    /**
     * Creates the connector once, and only when SentinelSuperpro reports its library. Otherwise it
     * shows an error on every call and returns null. A LordaNoException from the constructor is
     * shown to the user, not rethrown.
     */
    public HardwareKeyConnector getHdwConnector()
    {
	String[] message=null;
	try
	{
	    if (m_hdwConnector==null)
	    {
		if (SentinelSuperpro.hasLibrary())
		    m_hdwConnector=new HardwareKeyConnector();
		else
		{
		    message= new String[5];
		    message[0]="Hardware Key library is NOT found";
		    message[1]="You need to install hardware key driver";
		    message[2]="And place communication library in /library directory";
		    message[3]="Before using hardware key. ";
		    message[4]="Please follow the installation instructions and try again";
		    Handler.instance().popMessage(message,"Library NOT found","error");
		}
	    }
	}
	catch (LordaNoException te)
	{
	    message=new String[3];
	    message[0]="Problem reading hardware license key:";
	    message[1]=te.getMsg();
	    message[2]= te.getInfo()+" "+te.getId();
	    Handler.instance().popMessage(message,"Problem reading","error");
	}
	return m_hdwConnector;
    }

    /**
     * The subscription covers one year from its stored date, so a date in year Y stays valid until
     * the same day in Y+1. Date.setYear is lenient, so a 29 February date rolls to 1 March. A null
     * date or any exception gives false.
     */
    public boolean isSubscriptionValid()
    {
	boolean ret_v=false;
	String[] message=null;
	try
	{
	    Date sub_date = getSubscriptionDate();
	    if (sub_date!=null)
	    {
		int year =sub_date.getYear();
		year++;
		sub_date.setYear(year);
		
		ret_v=(new Date()).before(sub_date);
	    }
	}
	catch (Exception ex)
	{
	    ret_v=false;
	    m_cat.error("Problem reading subscription iformation",ex);
	}
	return ret_v;
    }
    /**
     * Passes when the build date of the running version falls before the subscription date plus
     * one year. When it does not, it shows both dates. A null date returns false without a second
     * dialog, because getSubscriptionDate already showed its own.
     */
    public boolean isVersionMatchSubscription()
    {
	boolean ret_v=false;
	String[] message=null;
	try
	{
	    Date sub_date = getSubscriptionDate();
	    if (sub_date!=null)
	    {
		int year =sub_date.getYear();
		year++;
		sub_date.setYear(year);
		
		ret_v=Version.getBuildDate().before(sub_date);
		if (!ret_v)
		{
			message=new String[6];
		    message[0]="It appears that your update subscription expired on";
		    message[1]=sub_date.toLocaleString();
		    message[2]="However, software version you are currently using is released";
		    message[3]=Version.getBuildDate().toLocaleString();
		    message[4]="Sorry, you have to update subscription in order to continue";
		    message[5]="Using this version of software- please contact Example Vendor";
		    Handler.instance().popMessage(message,"Subscription information","warning");
		}
	    }
	}
	catch (Exception ex)
	{
	    ret_v=false;
	    m_cat.error("Problem reading subscription information",ex);
	}
	return ret_v;
    }
    /**
     * The file source wins only when both the registry and licence_key files exist. Otherwise the
     * hardware key is tried if its library is present. With neither source available the result is
     * false.
     */
    public boolean checkRegistration()
    {
    	boolean success=false;
    	if ((new File(REGISTRY_FILE_PATH).exists())&&(new File(LICENCE_FILE_PATH).exists()))
    	    success=readRegistry();
    	else if (SentinelSuperpro.hasLibrary())
    	    success=readHdwKeyRegistration();   
    	return success;
    }
    
    /**
     * Decodes the company and user fields read from the key and compares them case-insensitively
     * with m_reg. If the decoded company is longer than the registered one, it is cut to the
     * registered length minus one before comparing. The user name is compared only when its length
     * differs from the registered one, after the same cut. For example, with a registered length
     * of 4 and a decoded length of 6, the first 3 decoded characters are compared.
     */
    private boolean validateKeyMatch(int[] companyName,int[] userName)
    {
    	boolean ret_v=false;
    	String cName=m_hdwConnector.decodeIntArray(companyName);
		if (cName.length()>m_reg.getCompanyName().length())
		{
		    int length=m_reg.getCompanyName().length();
		    String realName=cName.substring(0,length-1);
		    cName=realName;
		}
		if (cName.equalsIgnoreCase(m_reg.getCompanyName()))
		{
		    String uName=m_hdwConnector.decodeIntArray(userName);
		    if (uName.length()!=m_reg.getUserName().length())
		    {
			int length=m_reg.getUserName().length();
			String realName=uName.substring(0,length-1);
			if (realName.equalsIgnoreCase(m_reg.getUserName()))
			    ret_v=true;
		    }
		}
		return ret_v;
    }
    
    /**
     * This method activates hardware key and writes
     * today's date to it as the subscription date
     */
    public boolean activateHdwKey()
    {
	// Requires a file-based registration in m_reg, no active hardware mode, and the hardware
	// library. A key whose field 3 reads 0 is treated as not yet activated.
	boolean success=true;
	String[] message=null;
	// Already running from the key, so there is nothing to activate; the method reports this and
	// returns false.
	if (hardware_key)
	{
	    message= new String[2];
	    message[0]="Hardware key is already ACTIVATED";
	    message[1]="No action required";   
	    Handler.instance().popMessage(message,"Activated","info");
	    return false;
	}
	// success is always true at this point. A null m_reg means no registry file was decrypted in
	// this run.
	if (success&&m_reg==null)
	{
	    message= new String[4];
	    message[0]="Hardware key can be activated only on the computer";
	    message[1]="That was used to register software";
	    message[2]="Software license keys are NOT found in this installation";
	    message[3]="They should be located in the /init directory";
	    Handler.instance().popMessage(message,"NO registration found","warning");
	    return false;
	}
	if (SentinelSuperpro.hasLibrary())
	{
	    try
	    {
		if (m_hdwConnector==null)
		    m_hdwConnector = new HardwareKeyConnector();
		int[] result=m_hdwConnector.readData(3);
		// parseInt throws on a non-numeric decode, and that exception is caught at the end of this
		// block as a read problem.
		if (Integer.parseInt(m_hdwConnector.decodeIntArray(result))==0)
		{
		    int[] companyName=m_hdwConnector.readData(7);
		    int[] userName=m_hdwConnector.readData(6);
		    // A true result here shows the match-problem warning and sets success to false, which
		    // blocks the activation write below.
		    if (validateKeyMatch(companyName,userName))
		    {
			message= new String[3];
			message[0]="It appears that registration data and hardware key";
			message[1]="Do NOT match. There maybe a problem in reading or programming";
			message[2]="Hardware key. Please contact Example Vendor, Inc.";
			Handler.instance().popMessage(message,"Match problem","warning");  
			success=false;
		    }
		    String[] pass={"847C"};
		    // With success already false the write is skipped, so the writing-problem message in
		    // the else branch follows the match warning.
		    if (success&&m_hdwConnector.writeData(3,"1",pass)==0)
		    {
			// After activation, field 8 receives today's date string, and the licence files are
			// only scheduled for deletion at exit.
			message=new String[5];
			message[0]="Hardware key is activated successfully";
			message[1]="You can now use this Hardware key";
			message[2]="On any other computer where TFCompanion installed";
			message[3]="Please note that the key is supported on following OS:";
			message[4]="Windows (Win32), Linux, MacOS";
			Handler.instance().popMessage(message,"Activated successfully","info");
			//here we apply subscription key
			if (m_hdwConnector.writeData(8,UtilsLeo.getDateString(new Date()),pass)==0)
			{
			    message=new String[5];
			    message[0]="Subscription information is updated";
			    message[1]="You can use the software maintainance services";
			    message[2]="For one calendar year starting today";
			    message[3]="Maintainance service include software updates and technical support";
			    message[4]="This service is included with the purchase of the software";
			    Handler.instance().popMessage(message," Subscription updated","info");
			}
			//remove license files here
			removeRegistryFiles(true);
		    }
		    else
		    {
			message=new String[4];
			message[0]="Problem writing activation code to Hardware key";
			message[1]="Please check that the key is plugged in the USB port";
			message[2]="And the light indicator on the is illuminated";
			message[3]="If the problem persist pleae contact Example Vendor, Inc.";
			Handler.instance().popMessage(message,"Problem writing to hardware","error");
		    }
		}
		else
		{   
		    // The key is already active. Success is reported only when there were licence files
		    // left to schedule for deletion.
		    if (removeRegistryFiles(true))
		    {
			message= new String[3];
			message[0]="Hardware key is already ACTIVATED";
			message[1]="Your old license files will be removed";   
			message[2]="The hardware key will be used the next time you start application";
			Handler.instance().popMessage(message,"Activated","info");
			success=true;
		    }
		    else
		    {
			message= new String[2];
			message[0]="Hardware key is already ACTIVATED";
			message[1]="No action is required";   
			Handler.instance().popMessage(message,"Activated","info");
			success=false;
		    }
		}
	    }
	    catch (Exception ex)
	    {
		m_cat.error("Problem reading hardware key",ex);
		success=false;
	    }
	}
	else
	{
	    message= new String[5];
	    message[0]="Hardware Key library is NOT found";
	    message[1]="You need to install hardware key driver";
	    message[2]="And place communication library in /library directory";
	    message[3]="Before using hardware key. ";
	    message[4]="Please follow the installation instructions and try again";
	    Handler.instance().popMessage(message,"Library NOT found","warning");
	    success=false;
	}
	return success;
    }
    
    
    /**
     * In file mode no probe is made and the result is always true. In hardware mode a null read or
     * any exception gives false.
     */
    public boolean pingHdwKey()
    {
	boolean ret_v=true;
	if (hardware_key)
	{
	    try
	    {
		if (m_hdwConnector.readData(3)==null)
		    ret_v=false;
	    }
	    catch (Exception ex)
	    {
		ret_v=false;
		m_cat.error("Problem reading hardware key",ex);
	    }
	}
	return ret_v;
    }


    /**
     * Builds m_reg from key fields: 0 is the version, 1 the level, 6 the user, 7 the company, and
     * 2 the password flag, with 4 and 5 holding the password and hint. The computer name is set to
     * the current user name.
     */
    private boolean readHdwKeyRegistration()
    {
	boolean ret_v=true;
	try
	{
	    if (m_hdwConnector==null)
	    m_hdwConnector = new HardwareKeyConnector();
	}
	catch (Exception ex)
	{
	    ret_v=false;
	    m_cat.error("Problem creating Hardware Connector: "+ex.getMessage());
	}
	if (m_hdwConnector!=null)
	{
	    try
	    {
		int[] result=m_hdwConnector.readData(3);
		// A null read skips building the registration but leaves ret_v true, so hardware mode is
		// still switched on.
		if (result!=null)
		{
		    // Field 3 decoding to 0 means the key was never activated. Returning here leaves
		    // hardware_key false.
		    if (Integer.parseInt(m_hdwConnector.decodeIntArray(result))==0)
		    {
			String[] message=new String[6];
			message[0]="Hardware key is NOT activated";
			message[1]="Before the first use of Hardware key it has to be activated";
			message[2]="You need to acivate it on the computer that has software license key";
			message[3]="Provided by Example Vendor, Inc.";
			message[4]="Hardware key need to be activated only once";
			message[5]="Please read the instructions about activation details";
			Handler.instance().popMessage(message,"Key NOT activated","warning");
			return false;
		    }
		    m_reg=new Registration();
		    m_reg.setComputerName(System.getProperty("user.name"));
		    result=m_hdwConnector.readData(0);
		    m_reg.setVersion(Integer.parseInt(m_hdwConnector.decodeIntArray(result)));
		    result=m_hdwConnector.readData(1);
		    m_reg.setLevel(Integer.parseInt(m_hdwConnector.decodeIntArray(result)));
		    result=m_hdwConnector.readData(6);
		    m_reg.setUserName(m_hdwConnector.decodeIntArray(result));
		    result=m_hdwConnector.readData(7);
		    m_reg.setCompanyName(m_hdwConnector.decodeIntArray(result));
		    result=m_hdwConnector.readData(2);
		    // Any non-zero flag enables the password; fields 4 and 5 are read only in that case.
		    if (Integer.parseInt(m_hdwConnector.decodeIntArray(result))!=0)
		    {
			m_reg.setPasswordEnabled(true);
			result=m_hdwConnector.readData(4);
			m_reg.setPassword(m_hdwConnector.decodeIntArray(result));
			result=m_hdwConnector.readData(5);
			m_reg.setHint(m_hdwConnector.decodeIntArray(result));
		    }
		    else
			m_reg.setPasswordEnabled(false);
		}
	    }
	    catch(Exception ex)
	    {
		m_cat.error("Problem reading the key",ex);
		ret_v=false;
	    }
	}
	if (ret_v)
	    hardware_key=true;
	return ret_v;
    }

    public Registration getRegistry()
    {
	return m_reg;
    }


    /**
     * In hardware mode the date comes from field 8, falling back to maintenance.lic when that
     * field is missing or does not parse. In file mode only maintenance.lic is used. Each path
     * that ends without a date shows a warning and returns null.
     */
    public Date getSubscriptionDate()
    {
	Date ret_v=null;
	String[] message=null;
	if (hardware_key)
	{ 
	    // Also creates the connector if none exists, so this call can show the library-missing
	    // dialog.
	    if (getHdwConnector()!=null)
	    {  
		int[] result=m_hdwConnector.readData(8);
		if (result!=null)
		    ret_v=UtilsLeo.convertStringToDate(m_hdwConnector.decodeIntArray(result));
		if (ret_v==null)
		{
		    Subscription sub=getSubscription();
		    if (sub!=null)
			ret_v = sub.getDate();
		    else
		    {
			message=new String[4];
			message[0]="Sorry, There is a problem reading subscription information";
			message[1]="From your hardware key. Attempt to read information from the file";
			message[2]="Was NOT successful - could not find or read file maintainance.lic";
			message[3]="Please contact Example Vendor";
			Handler.instance().popMessage(message,"No subscription information","warning");
		    }
		}
	    }
	    else
		m_cat.error("Problem creating connection to hardware key");
	}
	else
	{
	    Subscription sub=getSubscription();
	    if (sub!=null)
		ret_v = sub.getDate();
	    else
	    {
		message=new String[4];
		message[0]="Sorry, can NOT find or read file 'maintenance.lic' ";
		message[1]="It should be located in the init directory";
		message[2]="This file is required to verify your software version or install update";
		message[3]="Please contact Example Vendor, Inc.";
		Handler.instance().popMessage(message,"NO file found","warning");
	    }
	}
	return ret_v;
    }

    /**
     * Unseals maintenance.lic with the licence key. A missing file or a decoding error returns
     * null after logging only; the key lookup itself may show its own dialog.
     */
    public Subscription getSubscription()
    {
	Subscription sub =null;
	String[] message=null;
	SecretKey key = getKey(FILES_DIR);
	if (key==null)
	    return sub;
	File subFile = new File(SUBSCRIPTION_FILE_PATH);
	if (subFile.exists())
	{
	    try
	    {
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(subFile));
		SealedObject so = (SealedObject)ois.readObject();
		if (so==null)
		    m_cat.error("readRegistry:object is NULL");
		sub = (Subscription)so.getObject(key);
		if (sub==null)
		    m_cat.error("updateSubscription:Subscription is NULL");
		ois.close();
		m_cat.info("Subscription is read successfully");
	    }
	    catch (IOException io)
	    {
		m_cat.error("Subscription problem",io);
	    }
	    catch (ClassNotFoundException cne)
	    {
		m_cat.error("readRegistry problem",cne);
	    }
	    catch (NoSuchAlgorithmException nce)
	    {
		m_cat.error("readRegistry problem",nce);
	    }
	    catch (InvalidKeyException ike)
	    {
		m_cat.error("Subscription problem",ike);
	    }
	}
	return sub;
    }

    /**
     * Copies the date from maintenance.lic into hardware field 8. The file is deleted only when
     * that write returned 0. A missing connector gives false with no message beyond the one from
     * getHdwConnector.
     */
    public boolean updateSubscription()
    {
	boolean ret_v=false;
	String[] message=null;
	Subscription sub=getSubscription();
	if (sub!=null)
	{
	    Date date = sub.getDate(); 
	    String date_st=UtilsLeo.getDateString(date);
	    m_cat.info("Subscription Date string= "+date_st);
	    if (getHdwConnector()!=null)
	    {
		try
		{
		    String[] password={"847C"};
		    if (m_hdwConnector.writeData(8,date_st,password)==0)
			ret_v=true;
		}
		catch (Exception ex)
		{
		    m_cat.error("Problem witing date to Hardware key",ex);
		    message=new String[2];
		    message[0]="Problem updating Hardware key";
		    message[1]="With subscription information";
		    Handler.instance().popMessage(message,"Problem updating","error");
		    ret_v=false;
		}
	    }  
	}  
	else
	{
	    message= new String[4];
	    message[0]="Can NOT find or load  file 'maintenance.lic'";
	    message[1]="This file should be located in the 'init' directory of you software installation ";
	    message[2]="Can NOT update subscription";
	    message[3]="Please contact Example Vendor, Inc.";
	    Handler.instance().popMessage(message,"Reading subscription problem" ,"warning");
	}
	if (ret_v)
	{
	    File subFile=new File(SUBSCRIPTION_FILE_PATH);
	    if (subFile.exists())
		subFile.delete();
	}
	return ret_v;
    }
    /**
     * Writes 1 or 0 to field 2 from the password flag. Password and hint are written to fields 4
     * and 5 only when the flag is on and that first write returned 0. success ends false if an
     * exception is thrown or the last write made returns non-zero.
     */
    private boolean updateHdwRegistry()
    {
	int ret_v=0;
	boolean success=true;
	try
	{
	    
	    String[] pass={"847C"};
	    String data="0";
	    if (m_reg.isPasswordEnabled())
		data="1";
	    ret_v=m_hdwConnector.writeData(2,data,pass);
	    if (m_reg.isPasswordEnabled()&&ret_v==0)//going for password
	    {
		ret_v=m_hdwConnector.writeData(4,m_reg.getPassword(),pass);
		ret_v=m_hdwConnector.writeData(5,m_reg.getHint(),pass);
	    }
	}
	catch (Exception ex)
	{
	    success=false;
	    m_cat.error("Problem updating hardware key",ex);
	}
	if (ret_v!=0)
	    success=false;
	return success;
    }

    /**
     * In hardware mode this delegates to updateHdwRegistry. Otherwise it reseals m_reg with DES
     * under the licence key and overwrites the registry file. The failures caught here print their
     * stack traces instead of going to the logger.
     */
    public boolean updateRegistry()
    {
	if (hardware_key)
	    return updateHdwRegistry();
	SecretKey key = getKey(FILES_DIR);
	if (key==null)
	    return false;

	try {
	    Cipher c = Cipher.getInstance("DES");
	    c.init(Cipher.ENCRYPT_MODE, key);
	    SealedObject so = new SealedObject(m_reg, c);
	    File regFile = new File(REGISTRY_FILE_PATH);
	    ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(regFile));
	    oos.writeObject(so);
	    oos.close();
	    m_cat.info("updateRegistry:Successful");
	    return true;
	} catch (NoSuchAlgorithmException nsa) {
	    nsa.printStackTrace();
	    return false;
	} catch (InvalidKeyException ike) {
	    ike.printStackTrace();
	    return false;
	} catch (IOException io) {
	    io.printStackTrace();
	    return false;
	} catch (NoSuchPaddingException nsp) {
	    nsp.printStackTrace();
	    return false;
	} catch (IllegalBlockSizeException ibs) {
	    ibs.printStackTrace();
	    return false;
	}
    }

    /**
     * Diagnostic dump: points the static paths at dir, which must end with a separator, then logs
     * the decrypted registration fields and the subscription date. The password itself is never
     * logged, only whether it is set.
     */
    public void readBackRegistry(String dir)
    {
	Security.addProvider(new SunJCE());
	// The paths are static, so this redirects later lookups by the singleton too, not just by this
	// object.
	FILES_DIR=dir;
	REGISTRY_FILE_PATH = FILES_DIR+"registry";
	LICENCE_FILE_PATH = FILES_DIR+"licence_key";
	SUBSCRIPTION_FILE_PATH=FILES_DIR+"maintenance.lic";
	SecretKey key = getKey(dir);
	if (key==null)
	{
	    m_cat.info("Problem: canno for the key in the specified directory");
	    return;
	}
	File regFile = new File(REGISTRY_FILE_PATH);
	if (regFile.exists())
	{
	    m_cat.info("readRegistry:file exist");
	    try
	    {
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(regFile));
		SealedObject so = (SealedObject)ois.readObject();
		if (so==null)
		    m_cat.error("readRegistry:object is NULL");
		m_reg = (Registration)so.getObject(key);
		if (m_reg==null)
		    m_cat.error("readRegistry:Registration is NULL");
		ois.close();
		m_cat.info("registry is read successfully");
	    }
	    catch (IOException io)
	    {
		m_cat.error("readRegistry problem",io);
	    }
	    catch (ClassNotFoundException cne)
	    {
		m_cat.error("readRegistry problem",cne);
	    }
	    catch (NoSuchAlgorithmException nce)
	    {
		m_cat.error("readRegistry problem",nce);
	    }
	    catch (InvalidKeyException ike)
	    {
		m_cat.error("readRegistry problem",ike);
	    }
	}
	// A failed decryption leaves m_reg as it was, so this logs whatever registration the object
	// already held.
	if (m_reg!=null)
	{
	    m_cat.info("Name= "+m_reg.getUserName());
	    m_cat.info("Level= "+m_reg.getLevel()+": 0- Reflectance only "+", 1- Ellipsometry only"+" ,2- Reflectance_Ellipsometry");
	    m_cat.info("Version= "+m_reg.getVersion()+": 0-basic"+" ,1-standard"+" ,2-advanced"+" ,3-enterprise");
	    m_cat.info("Company name= "+m_reg.getCompanyName());
	    m_cat.info("Computer Name= "+m_reg.getComputerName());
	    if (m_reg.isPasswordEnabled())
		m_cat.info("Password= (set)");
	}
	Subscription sub= getSubscription();
	if (sub!=null)
	    m_cat.info("Subscription Date: "+sub.getDate().toLocaleString());
    }
    /**
     * Command-line entry taking the directory as its first argument; with no arguments, arg[0]
     * throws ArrayIndexOutOfBoundsException. It builds its own instance but shares the static
     * paths.
     */
    public static void main(String[] arg)
    {
	Handler.instance().configureLog();
	RegistryManager rm = new RegistryManager();
	rm.readBackRegistry(arg[0]);
    }
}
