package SPITLibraryPackage;

/**
 *  A SPIT object, as ReportSPITObject and ReportPlayStatus carry it.
 */
public interface SPIT_Object_Interface
{
  public static final int PLAYSTATUS_STOPPED = 0;
  public static final int PLAYSTATUS_PLAYING = 1;

  public String getID();
  public String getTypeID();
  public String getName();

  public int getPlayStatus();
  public void setPlayStatus(int p_PlayStatus);
}
