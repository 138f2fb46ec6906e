/*
 * Reads, checks and rewrites the serialized Evaluation kept in init/evaluation under the working
 * directory. checkIfValid runs the steps in order: the file exists, it loads, the cut-off has not
 * passed, and the clock is consistent. Each failed step shows a message through Handler and
 * returns false; only a failed save at the end is reduced to a warning. The eval field holds
 * whatever was last loaded or created and is shared by all methods.
 */
package lordano.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Date;

import org.apache.log4j.Category;

public class EvaluationManager {

   /**
    * Built once from user.dir when the class loads, so later changes to the working directory are
    * not reflected.
    */
   static final File eval_file = new File(new StringBuffer()
            .append(System.getProperty("user.dir"))
            .append(File.separator)
            .append("init")
            .append(File.separator)
            .append("evaluation")
            .toString());
   private static Category m_cat =
         Category.getInstance("lordano.utils.EvaluationManager");

   private Evaluation eval;

   /**
    * Returns true only when all four checks pass. A failed save after them still returns true.
    */
   public boolean checkIfValid() {
      // 1 Check for the key file
      if (!eval_file.exists()) {
         String [] message = new String[7];
         message[0] = "Sorry - we have trouble locating evaluation key";
         message[1] = "The key- file 'evaluation' is not found";
         message[2] = "Please send email to evaluation@acmelabs.example";
         message[3] = "To request the key";
         message[4] = "The key should be placed in 'init' directory";
         message[5] = "Of TFCompanion installation on your computer";
         message[6] = "The program cannot start and will terminate now";
         Handler.instance().popMessage(message,"Evaluation key is not found","warning");
         return false;
      }
      // 2 Load evaluation object
      boolean ret_v = loadEvaluation();
      if (!ret_v) {
         String [] message = new String[5];
         message[0] = "Problem reading Evaluation key";
         message[1] = "Key appears to be invalid or corrupted";
         message[2] = "Please contact Acme Labs - send a message to ";
         message[3] = "evaluation@acmelabs.example";
         message[4] = "The program cannot start and will terminate now";
         Handler.instance().popMessage(message,"Problem Reading Evaluation Key","error");
         return false;
      }
      // Evaluation is loaded. Check the expiration
     ret_v = eval.checkTheEnd();
     if (!ret_v) {
          String [] message = new String[6];
         message[0] = "Your Evaluation Copy has Expired";
         message[1] = "If you would like to Purchase TFCompanion";
         message[2] = "Or need more time to Evaluate this Product";
         message[3] = "Please Contact Acme Labs";
         message[4] = "Acme Labs: send a message at evaluation@acmelabs.example";
         message[5] = "The program cannot start and will terminate now";
         Handler.instance().popMessage(message,"Evaluation Expired","error");
         return false;
     }
      // Check the consistency of the system clock
      ret_v = eval.checkConsistency();
      if (!ret_v) {
         String [] message = new String[6];
         message[0] = "There seems to be a Problem with";
         message[1] = "Your system clock. Please check the clock";
         message[2] = "And Reset it to Today's data as needed";
         message[3] = "If the Problem Persist please contact";
         message[4] = "Acme Labs: send a message at evaluation@acmelabs.example";
         message[5] = "The program cannot start and will terminate now";
         Handler.instance().popMessage(message,"Problem with System Clock","error");
         return false;
      }
      // Everything is ok - so save evaluation as object in the directory
      boolean test = saveEvaluation();
      if (!test) {
         String [] message = new String[5];
         message[0] = "There is a Problem with Updating the Key";
         message[1] = "The program will Ignore It this time";
         message[2] = "The Program may NOT function Properly next Time";
         message[3] = "Please contact Acme Labs to solve this Problem";
         message[4] = "Acme Labs: send a message at evaluation@acmelabs.example";
         Handler.instance().popMessage(message,"Update Problem","warning");
      }
      return ret_v;
   }

   /**
    * Returns false when the file is missing or when reading or casting fails; every exception is
    * logged. On failure, eval keeps its previous value.
    */
   private boolean loadEvaluation() {
      if (eval_file.exists()) {
         try {
            ObjectInputStream ois =
        new ObjectInputStream(new FileInputStream(eval_file)) {
           // Limits deserialization to Evaluation and Date. Any other class name stops the read
           // with InvalidClassException, which the IOException handler below logs and turns into
           // false.
           protected Class resolveClass(ObjectStreamClass desc)
                 throws IOException, ClassNotFoundException {
              String name = desc.getName();
              if (!name.equals(Evaluation.class.getName())
                    && !name.equals(Date.class.getName()))
                 throw new InvalidClassException(name, "Unexpected class in evaluation key");
              return super.resolveClass(desc);
           }
        };
            eval = (Evaluation)ois.readObject();
            ois.close();
            return true;
         } catch (IOException io) {
            m_cat.error("IOException reading evaluation ",io);
            return false;
         } catch (ClassNotFoundException cne) {
            m_cat.error("Exception reading evaluation ",cne);
            return false;
         } catch (Exception e) {
            m_cat.error("Exception reading evaluation ",e);
            return false;
         }
      }
      return false;
   }

   /**
    * Loads lazily and returns null if there is no stored key or it cannot be read.
    */
   public Evaluation getEvaluation() {
      if ( eval == null )
         loadEvaluation();
      return eval;
   }

   /**
    * Creates a default Evaluation when none is loaded, stamps lastUsed with the current time and
    * overwrites the key file.
    */
   private boolean saveEvaluation() {
      if (eval == null) eval = new Evaluation();
      eval.setLastDate();
      try {
         ObjectOutputStream oos =
             new ObjectOutputStream(new FileOutputStream(eval_file));
         oos.writeObject(eval);
         oos.close();
         return true;
      } catch (IOException io) {
            m_cat.error("IOException writing evaluation update",io);
         return false;
      } catch (Exception e) {
            m_cat.error("Exception writing evaluation update",e);
         return false;
      }
   }

   /**
    * Always discards any loaded object and writes a fresh default Evaluation, so the cut-off comes
    * from the Evaluation field defaults.
    */
   public boolean  saveInitEvaluation() {
      eval = new Evaluation();
      eval.setLastDate();
      try {
         ObjectOutputStream oos =
             new ObjectOutputStream(new FileOutputStream(eval_file));
         oos.writeObject(eval);
         oos.close();
         return true;
      } catch (IOException io) {
        m_cat.error("IOException writing evaluation",io);
         return false;
      } catch (Exception e) {
        m_cat.error("Exception writing evaluation",e);
         return false;
      }

   }

   /**
    * Logging is configured first so that write and read errors can be reported. It writes a new
    * key, then reads it back with loadEvaluation and prints it.
    */
   public static void main (String [] arg) {
      Handler.instance().configureLog();
      EvaluationManager em = new EvaluationManager();
      boolean success = em.saveInitEvaluation();
      if (success)
         System.out.println("Evaluation is saved successfully");
      System.out.println(em.getEvaluation().toString());
      System.out.println("Now Reading evalaution back and checking..");
      em.loadEvaluation();
      System.out.println(em.getEvaluation().toString());
   }


}
