package lordano.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for the running program, filed by record group and key. Handler uses group 7 for
 * directories, 8 for colours and line weight, 9 for reminders and 10 for ranges.
 */
public class Cache
{
   /**
    * Every access takes the instance lock, since the maps are plain HashMaps.
    */
   private final Map<Integer,Map<String,Object>> m_groups = new HashMap<Integer,Map<String,Object>>();

   /**
    * Stores the value under the key of its group, replacing any value stored there before.
    */
   public synchronized void addCacheRecord(int group, String key, Object value)
   {
      // A group is created on its first store; a group never stored reads as empty.
      Map<String,Object> records = m_groups.get(Integer.valueOf(group));
      if (records == null)
      {
         records = new HashMap<String,Object>();
         m_groups.put(Integer.valueOf(group),records);
      }
      // A null value may be stored, and getRecord cannot tell it from a missing key.
      records.put(key,value);
   }

   /**
    * Returns null when nothing is stored under the key in that group.
    */
   public synchronized Object getRecord(int group, String key)
   {
      Map<String,Object> records = m_groups.get(Integer.valueOf(group));
      if (records == null)
      {
         return null;
      }
      return records.get(key);
   }
}
