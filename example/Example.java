import lordano.utils.EvaluationManager;
import lordano.utils.Handler;

/**
 * A short use of the library: the look and feel, the log, the evaluation key and the registration,
 * then the outcome in a message. Run it from the installation folder (see README.md).
 */
public class Example
{
   public static void main(String[] args)
   {
      // The look and feel is set before any window is built, so the message below already uses it.
      Handler handler = Handler.instance();
      handler.setLookFeel();
      handler.configureLog();
      boolean valid = new EvaluationManager().checkIfValid();
      handler.checkRegistration();
      String[] message = {"Evaluation key valid: " + valid,
                          "Registered: " + handler.isRegisted(),
                          "Evaluation mode: " + handler.isEvaluation()};
      handler.popMessage(message, "Example", Handler.INFO_MSG);
      // The Swing event thread keeps the JVM alive after the message closes, so the program ends
      // here.
      System.exit(0);
   }
}
