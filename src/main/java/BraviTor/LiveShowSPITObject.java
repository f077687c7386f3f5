/*
 * Turns client messages about SPIT objects into changes of the remote object store in SPITRemote.
 * A report looks the object up by ID and client, then either creates it or updates its type and
 * name in place, and hands it to SPITRemote in both cases. A removal looks the object up the same
 * way and removes it. A play-status report looks the object up by ID alone and forwards the new
 * status along with the sending client. Project-wide calls clear every remote object, while a
 * per-client close removes that client's objects one at a time.
 */
package BraviTor;

import LiveShowObjectPackage.LiveShowObjectInterface;

import SPITLibraryPackage.SPIT_ClientInterface;
import SPITLibraryPackage.SPIT_Message;
import SPITLibraryPackage.SPIT_Object_Interface;

import SPITRemotePackage.SPITRemote;

/**
 *  A SPIT object that a client reported, kept in SPITRemote with its client and its play status.
 */
public class LiveShowSPITObject implements LiveShowObjectInterface, SPIT_Object_Interface
{
  /**
   * The ID and the owning client never change after construction, and lookups in SPITRemote go by
   * these two.
   */
  private final String m_ID;
  /**
   * Volatile because parseReportSPITObject rewrites type and name on an existing instance, and
   * volatile makes each write visible to other threads.
   */
  private volatile String m_TypeID;
  private volatile String m_Name;
  /**
   * Starts stopped; both parseReportPlayStatus and the player's setPlayStatus change it later.
   */
  private volatile int m_PlayStatus;
  private final SPIT_ClientInterface m_SPIT_ClientInterface;

  public LiveShowSPITObject(String p_ID, String p_TypeID, String p_Name, SPIT_ClientInterface p_SPIT_ClientInterface)
  {
    m_ID = p_ID;
    m_TypeID = p_TypeID;
    m_Name = p_Name;
    m_PlayStatus = PLAYSTATUS_STOPPED;
    m_SPIT_ClientInterface = p_SPIT_ClientInterface;
  }

  public String getID()
  { return m_ID; }

  public String getTypeID()
  { return m_TypeID; }

  public String getName()
  { return m_Name; }

  public int getPlayStatus()
  { return m_PlayStatus; }

  public void setPlayStatus(int p_PlayStatus)
  { m_PlayStatus = p_PlayStatus; }

  public SPIT_ClientInterface getSPIT_ClientInterface()
  { return m_SPIT_ClientInterface; }

  // *** Parse *************************************************************************************

  /**
   *  Adds the client's object, or renames the one with that ID that the client reported before.
   *  Reports inside and outside a project transfer are handled alike.
   */
  public static boolean parseReportSPITObject(SPIT_Message.ReportSPITObject p_ReportSPITObject,
      SPIT_ClientInterface p_SPIT_ClientInterface, boolean p_TransferringProject)
  {
    if (p_ReportSPITObject == null)
    { return false; }

    // The lookup passes the client as well as the ID.
    LiveShowSPITObject o_LiveShowSPITObject = SPITRemote.getRemoteSPIT_Object(p_ReportSPITObject.getID(), p_SPIT_ClientInterface);
    if (o_LiveShowSPITObject == null)
    {
      o_LiveShowSPITObject = new LiveShowSPITObject(p_ReportSPITObject.getID(), p_ReportSPITObject.getTypeID(),
          p_ReportSPITObject.getName(), p_SPIT_ClientInterface);
    }
    else
    {
      // An existing object keeps its play status; only its type and name change.
      o_LiveShowSPITObject.m_TypeID = p_ReportSPITObject.getTypeID();
      o_LiveShowSPITObject.m_Name = p_ReportSPITObject.getName();
    }

    // Called in both branches, so SPITRemote also learns of renames, not just of new objects.
    SPITRemote.reportRemoteSPIT_Object(o_LiveShowSPITObject);
    return true;
  }

  public static boolean parseRemoveSPITObject(SPIT_Message.RemoveSPITObject p_RemoveSPITObject, SPIT_ClientInterface p_SPIT_ClientInterface)
  {
    if (p_RemoveSPITObject == null)
    { return false; }

    // The lookup gives null for an ID this client never reported; that null is passed on
    // unchanged, and the removal's result is returned.
    return SPITRemote.removeRemoteSPIT_Object(SPITRemote.getRemoteSPIT_Object(p_RemoveSPITObject.getID(), p_SPIT_ClientInterface));
  }

  /**
   *  Sets the play status of the remote object with that ID and forwards it to the other clients.
   */
  public static boolean parseReportPlayStatus(SPIT_Message.ReportPlayStatus p_ReportPlayStatus)
  {
    if (p_ReportPlayStatus == null)
    { return false; }

    // No client is passed here, so a report from any client can change any object with that ID.
    LiveShowSPITObject o_LiveShowSPITObject = SPITRemote.getRemoteSPIT_Object(p_ReportPlayStatus.getID());
    if (o_LiveShowSPITObject == null)
    { return false; }

    o_LiveShowSPITObject.setPlayStatus(p_ReportPlayStatus.getPlayStatus());
    // The header cannot be null here, because a parsed message only gets an OP part after its
    // header was read.
    SPITRemote.reportPlayStatus(o_LiveShowSPITObject,
        SPITServer_Client.getSPIT_ClientInterface(p_ReportPlayStatus.getHeader().getClientID()));
    return true;
  }

  /**
   *  Removes all objects of the client.
   */
  public static void parseCloseProject_Client(SPIT_ClientInterface p_SPIT_ClientInterface)
  {
    LiveShowSPITObject o_LiveShowSPITObject;
    // With a null ID, each lookup fetches an object of this client, and the loop removes it; the
    // loop ends as soon as the lookup gives null.
    while ((o_LiveShowSPITObject = SPITRemote.getRemoteSPIT_Object(null, p_SPIT_ClientInterface)) != null)
    { SPITRemote.removeRemoteSPIT_Object(o_LiveShowSPITObject); }
  }

  public static void parseNewProject()
  {
    SPITRemote.clearRemoteSPIT_Objects();
  }

  public static void parseCloseProject()
  {
    // Closing a project clears the same state as starting a new one.
    parseNewProject();
  }
}
