package lordano.utils;

/**
 * Unchecked exception carrying an id, a message and extra info. The superclass message is left
 * unset, so getMessage returns null; callers read getMsg instead.
 */
public class LordaNoException extends RuntimeException {
   private String id_;
   private String msg_;
   private String info_;

   public LordaNoException(String argId, String argMsg, String argInfo) {
      id_   = argId;
      msg_  = argMsg;
      info_ = argInfo;
   }

   public String getId()   { return id_;}
   public String getMsg()  { return msg_;}
   public String getInfo() { return info_;}

}
