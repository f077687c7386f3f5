package BraviTor;

import SPITLibraryPackage.SPIT_ClientInterface;
import SPITLibraryPackage.SPIT_Message;
import SPITLibraryPackage.SPIT_Type_Interface;

import SPITRemotePackage.SPITRemote;

import java.util.ArrayList;

/**
 *  A SPIT type. The server's own types are in this class's list; the types that clients reported are in
 *  SPITRemote, each knowing its client.
 */
public class SPIT_Type implements SPIT_Type_Interface
{
  private static final ArrayList<SPIT_Type_Interface> s_SPIT_Types = new ArrayList<SPIT_Type_Interface>();

  private final String m_ID;
  private volatile String m_Name;
  private final SPIT_ClientInterface m_SPIT_ClientInterface;

  public SPIT_Type(String p_ID, String p_Name, SPIT_ClientInterface p_SPIT_ClientInterface)
  {
    m_ID = p_ID;
    m_Name = p_Name;
    m_SPIT_ClientInterface = p_SPIT_ClientInterface;
  }

  public String getID()
  { return m_ID; }

  public String getName()
  { return m_Name; }

  public SPIT_ClientInterface getSPIT_ClientInterface()
  { return m_SPIT_ClientInterface; }

  // *** The server's own types *******************************************************************

  public static int getSPIT_TypeCount()
  {
    synchronized (s_SPIT_Types)
    { return s_SPIT_Types.size(); }
  }

  public static SPIT_Type_Interface getSPIT_Type(int p_Index)
  {
    synchronized (s_SPIT_Types)
    {
      if (p_Index < 0 || p_Index >= s_SPIT_Types.size())
      { return null; }
      return s_SPIT_Types.get(p_Index);
    }
  }

  // *** Parse *************************************************************************************

  /**
   *  Adds the client's type, or renames the one with that ID that the client reported before. Reports
   *  inside and outside a project transfer are handled alike.
   */
  public static boolean parseReportSPITType(SPIT_Message.ReportSPITType p_ReportSPITType,
      SPIT_ClientInterface p_SPIT_ClientInterface, boolean p_TransferringProject)
  {
    if (p_ReportSPITType == null)
    { return false; }

    SPIT_Type o_SPIT_Type = SPITRemote.getRemoteSPIT_Type(p_ReportSPITType.getID(), p_SPIT_ClientInterface);
    if (o_SPIT_Type == null)
    { o_SPIT_Type = new SPIT_Type(p_ReportSPITType.getID(), p_ReportSPITType.getName(), p_SPIT_ClientInterface); }
    else
    { o_SPIT_Type.m_Name = p_ReportSPITType.getName(); }

    SPITRemote.reportRemoteSPIT_Type(o_SPIT_Type);
    return true;
  }

  public static boolean parseRemoveSPITType(SPIT_Message.RemoveSPITType p_RemoveSPITType, SPIT_ClientInterface p_SPIT_ClientInterface)
  {
    if (p_RemoveSPITType == null)
    { return false; }

    return SPITRemote.removeRemoteSPIT_Type(SPITRemote.getRemoteSPIT_Type(p_RemoveSPITType.getID(), p_SPIT_ClientInterface));
  }

  /**
   *  Removes all types of the client.
   */
  public static void parseCloseProject_Client(SPIT_ClientInterface p_SPIT_ClientInterface)
  {
    SPIT_Type o_SPIT_Type;
    while ((o_SPIT_Type = SPITRemote.getRemoteSPIT_Type(null, p_SPIT_ClientInterface)) != null)
    { SPITRemote.removeRemoteSPIT_Type(o_SPIT_Type); }
  }

  public static void parseNewProject()
  {
    synchronized (s_SPIT_Types)
    { s_SPIT_Types.clear(); }
    SPITRemote.clearRemoteSPIT_Types();
  }

  public static void parseCloseProject()
  {
    parseNewProject();
  }
}
