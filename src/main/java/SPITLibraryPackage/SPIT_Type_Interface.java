package SPITLibraryPackage;

/**
 *  A SPIT type, as ReportSPITType carries it.
 */
public interface SPIT_Type_Interface
{
  public String getID();
  public String getName();
}
