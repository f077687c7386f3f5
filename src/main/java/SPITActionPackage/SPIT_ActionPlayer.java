package SPITActionPackage;

import SPITLibraryPackage.SPIT_ClientInterface;
import SPITLibraryPackage.SPIT_Object_Interface;

import SPITRemotePackage.SPITRemote;

import java.util.ArrayList;

/**
 *  The player of a client, playing remote SPIT objects. A client sends one play step as PlaySPITStart,
 *  a PlaySPITObject for each object it plays now, and PlaySPITEnd. At the end of a step the objects of
 *  that step are playing and those of the previous step that are not in it are stopped; each change of
 *  play status is forwarded to the other clients.
 */
public class SPIT_ActionPlayer
{
  private static final ArrayList<SPIT_ActionPlayer> s_SPIT_ActionPlayers = new ArrayList<SPIT_ActionPlayer>();

  private final String m_PlayerID;
  private final String m_PlayerName;
  private final int m_PlayerType;

  private boolean m_PlayerIsRunning;
  private long m_Time;

  // The objects of the step being transferred, and those of the previous step
  private ArrayList<SPIT_PlayObject> m_PlayObjects = new ArrayList<SPIT_PlayObject>();
  private ArrayList<SPIT_PlayObject> m_PlayedObjects = new ArrayList<SPIT_PlayObject>();

  /**
   *  One object of a play step with its values.
   */
  private static class SPIT_PlayObject
  {
    private final SPIT_Object_Interface m_SPIT_Object_Interface;
    private final long m_PlayPrePosition;
    private final long m_FrameInsideObject;
    private final int m_Value;
    private final int m_ValueFlag;

    private SPIT_PlayObject(SPIT_Object_Interface p_SPIT_Object_Interface, long p_PlayPrePosition,
        long p_FrameInsideObject, int p_Value, int p_ValueFlag)
    {
      m_SPIT_Object_Interface = p_SPIT_Object_Interface;
      m_PlayPrePosition = p_PlayPrePosition;
      m_FrameInsideObject = p_FrameInsideObject;
      m_Value = p_Value;
      m_ValueFlag = p_ValueFlag;
    }
  }

  public SPIT_ActionPlayer(String p_PlayerID, String p_PlayerName, int p_PlayerType)
  {
    m_PlayerID = p_PlayerID;
    m_PlayerName = p_PlayerName;
    m_PlayerType = p_PlayerType;
  }

  public static SPIT_ActionPlayer getSPIT_ActionPlayer(String p_PlayerID)
  {
    synchronized (s_SPIT_ActionPlayers)
    {
      for (SPIT_ActionPlayer o_SPIT_ActionPlayer : s_SPIT_ActionPlayers)
      {
        if (o_SPIT_ActionPlayer.m_PlayerID.equals(p_PlayerID))
        { return o_SPIT_ActionPlayer; }
      }
    }
    return null;
  }

  public static void addSPIT_ActionPlayer(SPIT_ActionPlayer p_SPIT_ActionPlayer)
  {
    synchronized (s_SPIT_ActionPlayers)
    { s_SPIT_ActionPlayers.add(p_SPIT_ActionPlayer); }
  }

  /**
   *  Ends the play of every player: their playing objects stop, and the players are forgotten.
   */
  public static void endPlayAll()
  {
    ArrayList<SPIT_ActionPlayer> o_SPIT_ActionPlayers;
    synchronized (s_SPIT_ActionPlayers)
    {
      o_SPIT_ActionPlayers = new ArrayList<SPIT_ActionPlayer>(s_SPIT_ActionPlayers);
      s_SPIT_ActionPlayers.clear();
    }
    for (SPIT_ActionPlayer o_SPIT_ActionPlayer : o_SPIT_ActionPlayers)
    {
      o_SPIT_ActionPlayer.startPlayTransfer(null, false, o_SPIT_ActionPlayer.m_Time);
      o_SPIT_ActionPlayer.endPlayTransfer(null);
    }
  }

  public synchronized void startPlayTransfer(SPIT_ClientInterface p_SPIT_ClientInterface, boolean p_PlayerIsRunning, long p_Time)
  {
    m_PlayerIsRunning = p_PlayerIsRunning;
    m_Time = p_Time;
    m_PlayObjects.clear();
  }

  /**
   *  Adds an object to the step; an unknown object (null) changes nothing.
   */
  public synchronized void playObjectTransfer(SPIT_ClientInterface p_SPIT_ClientInterface, SPIT_Object_Interface p_SPIT_Object_Interface,
      long p_PlayPrePosition, long p_FrameInsideObject, int p_Value, int p_ValueFlag)
  {
    if (p_SPIT_Object_Interface == null)
    { return; }

    m_PlayObjects.add(new SPIT_PlayObject(p_SPIT_Object_Interface, p_PlayPrePosition, p_FrameInsideObject, p_Value, p_ValueFlag));
  }

  public synchronized void endPlayTransfer(SPIT_ClientInterface p_SPIT_ClientInterface)
  {
    for (SPIT_PlayObject o_PlayedObject : m_PlayedObjects)
    {
      if (!containsObject(m_PlayObjects, o_PlayedObject.m_SPIT_Object_Interface))
      { setPlayStatus(o_PlayedObject.m_SPIT_Object_Interface, SPIT_Object_Interface.PLAYSTATUS_STOPPED, p_SPIT_ClientInterface); }
    }
    for (SPIT_PlayObject o_PlayObject : m_PlayObjects)
    { setPlayStatus(o_PlayObject.m_SPIT_Object_Interface, SPIT_Object_Interface.PLAYSTATUS_PLAYING, p_SPIT_ClientInterface); }

    m_PlayedObjects = m_PlayObjects;
    m_PlayObjects = new ArrayList<SPIT_PlayObject>();
  }

  private static boolean containsObject(ArrayList<SPIT_PlayObject> p_PlayObjects, SPIT_Object_Interface p_SPIT_Object_Interface)
  {
    for (SPIT_PlayObject o_PlayObject : p_PlayObjects)
    {
      if (o_PlayObject.m_SPIT_Object_Interface == p_SPIT_Object_Interface)
      { return true; }
    }
    return false;
  }

  /**
   *  Sets the play status when it changes, and forwards the change to every client but the player's.
   */
  private static void setPlayStatus(SPIT_Object_Interface p_SPIT_Object_Interface, int p_PlayStatus, SPIT_ClientInterface p_SPIT_ClientInterface)
  {
    if (p_SPIT_Object_Interface.getPlayStatus() == p_PlayStatus)
    { return; }

    p_SPIT_Object_Interface.setPlayStatus(p_PlayStatus);
    SPITRemote.reportPlayStatus(p_SPIT_Object_Interface, p_SPIT_ClientInterface);
  }
}
