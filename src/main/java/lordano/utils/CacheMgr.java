/*
 * Creates one CacheMgr on the first call to instance and hands that same instance to every later
 * caller, so getCurrentCache always returns one shared Cache.
 */
package lordano.utils;

/**
 * Holds the program's one cache.
 */
public class CacheMgr
{
   private static CacheMgr instance_;
   private final Cache m_cache = new Cache();

   private CacheMgr()
   {
   }

   public static synchronized CacheMgr instance()
   {
      if (instance_ == null)
      {
         instance_ = new CacheMgr();
      }
      return instance_;
   }

   public Cache getCurrentCache()
   {
      return m_cache;
   }
}
