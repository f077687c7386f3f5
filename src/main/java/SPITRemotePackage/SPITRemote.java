package SPITRemotePackage;

import BraviTor.LiveShowSPITObject;
import BraviTor.SPIT_ServerInterface;
import BraviTor.SPIT_Type;

import SPITActionPackage.SPIT_ActionPlayer;

import SPITLibraryPackage.SPIT_ClientInterface;
import SPITLibraryPackage.SPIT_Message;
import SPITLibraryPackage.SPIT_Object_Interface;

import java.util.ArrayList;

/**
 *  The SPIT types and objects that the connected clients reported, each knowing its client. Every
 *  change is forwarded through the server to the other clients, never back to the client it came from.
 */
public class SPITRemote
{
  private static SPIT_ServerInterface s_SPIT_ServerInterface;

  private static final ArrayList<SPIT_Type> s_RemoteSPIT_Types = new ArrayList<SPIT_Type>();
  private static final ArrayList<LiveShowSPITObject> s_RemoteSPIT_Objects = new ArrayList<LiveShowSPITObject>();

  public static void setSPIT_ServerInterface(SPIT_ServerInterface p_SPIT_ServerInterface)
  { s_SPIT_ServerInterface = p_SPIT_ServerInterface; }

  private static void forward(SPIT_Message p_SPIT_Message, SPIT_ClientInterface p_ExcludedClient)
  {
    SPIT_ServerInterface o_SPIT_ServerInterface = s_SPIT_ServerInterface;
    if (o_SPIT_ServerInterface != null)
    { o_SPIT_ServerInterface.sendSPIT_Message(p_SPIT_Message, p_ExcludedClient); }
  }

  // *** SPIT Types ********************************************************************************

  public static int getRemoteSPIT_TypeCount()
  {
    synchronized (s_RemoteSPIT_Types)
    { return s_RemoteSPIT_Types.size(); }
  }

  public static SPIT_Type getRemoteSPIT_Type(int p_Index)
  {
    synchronized (s_RemoteSPIT_Types)
    {
      if (p_Index < 0 || p_Index >= s_RemoteSPIT_Types.size())
      { return null; }
      return s_RemoteSPIT_Types.get(p_Index);
    }
  }

  /**
   *  The client's type with that ID; with a null ID the client's first type.
   */
  public static SPIT_Type getRemoteSPIT_Type(String p_ID, SPIT_ClientInterface p_SPIT_ClientInterface)
  {
    synchronized (s_RemoteSPIT_Types)
    {
      for (SPIT_Type o_SPIT_Type : s_RemoteSPIT_Types)
      {
        if (o_SPIT_Type.getSPIT_ClientInterface() == p_SPIT_ClientInterface &&
            (p_ID == null || p_ID.equals(o_SPIT_Type.getID())))
        { return o_SPIT_Type; }
      }
    }
    return null;
  }

  /**
   *  Adds the type when it is new, and forwards its report.
   */
  public static void reportRemoteSPIT_Type(SPIT_Type p_SPIT_Type)
  {
    synchronized (s_RemoteSPIT_Types)
    {
      if (!s_RemoteSPIT_Types.contains(p_SPIT_Type))
      { s_RemoteSPIT_Types.add(p_SPIT_Type); }
    }
    forward(SPIT_Message.createReportSPITType(p_SPIT_Type), p_SPIT_Type.getSPIT_ClientInterface());
  }

  public static boolean removeRemoteSPIT_Type(SPIT_Type p_SPIT_Type)
  {
    synchronized (s_RemoteSPIT_Types)
    {
      if (!s_RemoteSPIT_Types.remove(p_SPIT_Type))
      { return false; }
    }
    forward(SPIT_Message.createRemoveSPITType(p_SPIT_Type.getID()), p_SPIT_Type.getSPIT_ClientInterface());
    return true;
  }

  /**
   *  Empties the remote types without forwarding: the clients get the server's project instead.
   */
  public static void clearRemoteSPIT_Types()
  {
    synchronized (s_RemoteSPIT_Types)
    { s_RemoteSPIT_Types.clear(); }
  }

  // *** SPIT Objects ******************************************************************************

  public static int getRemoteSPIT_ObjectCount()
  {
    synchronized (s_RemoteSPIT_Objects)
    { return s_RemoteSPIT_Objects.size(); }
  }

  public static LiveShowSPITObject getRemoteSPIT_Object(int p_Index)
  {
    synchronized (s_RemoteSPIT_Objects)
    {
      if (p_Index < 0 || p_Index >= s_RemoteSPIT_Objects.size())
      { return null; }
      return s_RemoteSPIT_Objects.get(p_Index);
    }
  }

  /**
   *  The first remote object with that ID, of any client.
   */
  public static LiveShowSPITObject getRemoteSPIT_Object(String p_ID)
  {
    synchronized (s_RemoteSPIT_Objects)
    {
      for (LiveShowSPITObject o_LiveShowSPITObject : s_RemoteSPIT_Objects)
      {
        if (o_LiveShowSPITObject.getID().equals(p_ID))
        { return o_LiveShowSPITObject; }
      }
    }
    return null;
  }

  /**
   *  The client's object with that ID; with a null ID the client's first object.
   */
  public static LiveShowSPITObject getRemoteSPIT_Object(String p_ID, SPIT_ClientInterface p_SPIT_ClientInterface)
  {
    synchronized (s_RemoteSPIT_Objects)
    {
      for (LiveShowSPITObject o_LiveShowSPITObject : s_RemoteSPIT_Objects)
      {
        if (o_LiveShowSPITObject.getSPIT_ClientInterface() == p_SPIT_ClientInterface &&
            (p_ID == null || p_ID.equals(o_LiveShowSPITObject.getID())))
        { return o_LiveShowSPITObject; }
      }
    }
    return null;
  }

  /**
   *  Adds the object when it is new, and forwards its report.
   */
  public static void reportRemoteSPIT_Object(LiveShowSPITObject p_LiveShowSPITObject)
  {
    synchronized (s_RemoteSPIT_Objects)
    {
      if (!s_RemoteSPIT_Objects.contains(p_LiveShowSPITObject))
      { s_RemoteSPIT_Objects.add(p_LiveShowSPITObject); }
    }
    forward(SPIT_Message.createReportSPITObject(p_LiveShowSPITObject), p_LiveShowSPITObject.getSPIT_ClientInterface());
  }

  public static boolean removeRemoteSPIT_Object(LiveShowSPITObject p_LiveShowSPITObject)
  {
    synchronized (s_RemoteSPIT_Objects)
    {
      if (!s_RemoteSPIT_Objects.remove(p_LiveShowSPITObject))
      { return false; }
    }
    forward(SPIT_Message.createRemoveSPITObject(p_LiveShowSPITObject.getID()), p_LiveShowSPITObject.getSPIT_ClientInterface());
    return true;
  }

  /**
   *  Empties the remote objects without forwarding: the clients get the server's project instead.
   */
  public static void clearRemoteSPIT_Objects()
  {
    synchronized (s_RemoteSPIT_Objects)
    { s_RemoteSPIT_Objects.clear(); }
  }

  /**
   *  Forwards a changed play status to every client but the one the change came from.
   */
  public static void reportPlayStatus(SPIT_Object_Interface p_SPIT_Object_Interface, SPIT_ClientInterface p_ExcludedClient)
  {
    forward(SPIT_Message.createReportPlayStatus(p_SPIT_Object_Interface), p_ExcludedClient);
  }

  /**
   *  The server closed its project: the remote players' play ends.
   */
  public static void parseCloseSPITProject_Server()
  {
    SPIT_ActionPlayer.endPlayAll();
  }
}
