package PlayMediaPackage;

public class PlayMedia
{
  /**
   *  The length of one play step in milliseconds.
   */
  public static int BUFFER_MILLISECONDS = 40;
}
