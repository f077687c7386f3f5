package GUID;

import java.util.UUID;

public class LiveGUID
{
  /**
   *  A new random GUID.
   */
  public static String getGUID()
  {
    return UUID.randomUUID().toString();
  }
}
