package OS;

import java.io.File;

/**
 *  Finds the folders of the operating system that the program uses.
 */
public class OSChecker
{
  /**
   *  The program's per-user settings folder below user.home, created when missing.
   */
  public static String getPathUserHomeConfigDirectory()
  {
    File o_Directory = new File(System.getProperty("user.home"), ".SPITServer");
    o_Directory.mkdirs();
    return o_Directory.getPath();
  }
}
