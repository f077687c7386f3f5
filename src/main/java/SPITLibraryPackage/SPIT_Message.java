/*
 * Encodes and decodes SPIT datagrams. createSPIT_Message checks the prefix, reads OPFlag and
 * message number from fixed offsets, and reads two UTF IDs. It then reads the OP part fields in
 * the order OPPART_FIELDS gives for that flag, into an Object array that the typed OPPart
 * subclasses read by index. The static create methods build outgoing messages the same way from
 * varargs, and getMessageBytes writes them back in that layout. Messages and byte buffers go round
 * through two synchronized pools: takeEmpty hands one out cleared, and addEmpty takes it back.
 */
package SPITLibraryPackage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 *  One datagram of the open SPIT protocol:
 *  "SPIT" (4 bytes), OPFlag (1 byte), MessageNumber (1 byte, unsigned), ServerID (UTF), ClientID (UTF)
 *  and the fields of the OP part (OPPART_FIELDS).
 *  Used messages and send buffers are kept in pools and handed out again.
 */
public class SPIT_Message
{
  /**
   * Each OPFlag value is also the index of its entry in OPPART_FIELDS; index 0 is unused. For
   * example, 13 (ReportSPITObject) maps to "SSS" for ID, type ID and name. Received flags only
   * reach that array after createOPPart has accepted them.
   */
  public static final byte OPFLAG_CONNECT = 1;
  public static final byte OPFLAG_CONNECTANSWER = 2;
  public static final byte OPFLAG_DISCONNECT = 3;
  public static final byte OPFLAG_WATCHDOG = 4;
  public static final byte OPFLAG_WATCHDOGANSWER = 5;
  public static final byte OPFLAG_REPORTSPITPROJECT = 6;
  public static final byte OPFLAG_CLOSESPITPROJECT = 7;
  public static final byte OPFLAG_REQUESTPROJECTTRANSFER = 8;
  public static final byte OPFLAG_STARTPROJECTTRANSFER = 9;
  public static final byte OPFLAG_ENDPROJECTTRANSFER = 10;
  public static final byte OPFLAG_REPORTSPITTYPE = 11;
  public static final byte OPFLAG_REMOVESPITTYPE = 12;
  public static final byte OPFLAG_REPORTSPITOBJECT = 13;
  public static final byte OPFLAG_REMOVESPITOBJECT = 14;
  public static final byte OPFLAG_PLAYSPITSTART = 15;
  public static final byte OPFLAG_PLAYSPITOBJECT = 16;
  public static final byte OPFLAG_PLAYSPITEND = 17;
  public static final byte OPFLAG_REPORTPLAYSTATUS = 18;

  // The fields of each OP part in wire order, indexed by OPFlag.
  // S = UTF (DataOutputStream.writeUTF), I = int, L = long, B = boolean
  private static final String OPPART_FIELDS[] = { "",
      "SSSSSI", "BSSI", "", "", "", "SSI", "S", "", "", "", "SS", "S", "SSS", "S", "SSIBL", "SSLLII", "S", "SI" };

  /**
   * Compared against bytes 0 to 3 of every received datagram.
   */
  private static final byte SPIT_PREFIX[] = { 'S', 'P', 'I', 'T' };
  /**
   * Four prefix bytes, then the OPFlag at byte 4 and the message number at byte 5, so the UTF
   * fields start at offset 6.
   */
  private static final int HEADER_START = 6;

  /**
   * Both pools are used last in, first out, and each is guarded by locking on the list itself.
   */
  private static final ArrayList<SPIT_Message> s_EmptySPIT_Messages = new ArrayList<SPIT_Message>();
  private static final ArrayList<byte[]> s_EmptyDataBytes = new ArrayList<byte[]>();

  /**
   * In a received message, m_Header is null when the IDs could not be read. m_OPPart is null for
   * an unknown flag or unreadable fields, and it is only set once m_Header is.
   */
  private byte m_OPFlag;
  private Header m_Header;
  private OPPart m_OPPart;

  /**
   * Private, so instances only come from takeEmpty.
   */
  private SPIT_Message()
  {
  }

  // *** Header and OP parts ***********************************************************************

  public static class Header
  {
    /**
     * These defaults let a freshly created Header be written before the sender fills in its IDs.
     */
    private String m_ServerID = "";
    private String m_ClientID = "";
    /**
     * Stored as a signed byte, exactly as it is sent.
     */
    private byte m_MessageNumber = 0;

    public String getServerID()
    { return m_ServerID; }
    public void setServerID(String p_ServerID)
    { m_ServerID = p_ServerID; }

    public String getClientID()
    { return m_ClientID; }
    public void setClientID(String p_ClientID)
    { m_ClientID = p_ClientID; }

    // 0 = not counted, else 1..255
    public int getMessageNumber()
    { return m_MessageNumber & 0xFF; }
    /**
     * Values 128 to 255 arrive as negative bytes: (byte)200 is stored as -56, and getMessageNumber
     * turns it back into -56 & 0xFF = 200.
     */
    public void setMessageNumber(byte p_MessageNumber)
    { m_MessageNumber = p_MessageNumber; }
  }

  /**
   * An inner, non-static class, so getHeader returns the header of the message that created this
   * part.
   */
  public abstract class OPPart
  {
    /**
     * Boxed values, one per letter of the flag's OPPART_FIELDS entry: String for S, Integer for I,
     * Long for L, Boolean for B.
     */
    private Object m_Fields[];

    public Header getHeader()
    { return m_Header; }

    protected String getString(int p_Field)
    { return (String)m_Fields[p_Field]; }
    /**
     * Unboxing casts: a value of the wrong type throws ClassCastException, and a null value throws
     * NullPointerException.
     */
    protected int getInt(int p_Field)
    { return (Integer)m_Fields[p_Field]; }
    protected long getLong(int p_Field)
    { return (Long)m_Fields[p_Field]; }
    protected boolean getBoolean(int p_Field)
    { return (Boolean)m_Fields[p_Field]; }
  }

  /**
   * Wire order "SSSSSI": five strings, then the port as an int at index 5.
   */
  public class Connect extends OPPart
  {
    public String getLoginName()
    { return getString(0); }
    public String getLoginPassword()
    { return getString(1); }
    public String getClientComputerName()
    { return getString(2); }
    public String getClientName()
    { return getString(3); }
    public String getServerIP()
    { return getString(4); }
    public int getServerPort()
    { return getInt(5); }
  }

  /**
   * Wire order "BSSI", matching the argument order of createConnectAnswer.
   */
  public class ConnectAnswer extends OPPart
  {
    public boolean getConnectOK()
    { return getBoolean(0); }
    public String getServerComputerName()
    { return getString(1); }
    public String getServerName()
    { return getString(2); }
    public int getServerStepTime()
    { return getInt(3); }
  }

  /**
   * The field strings for Disconnect, Watchdog, WatchdogAnswer and the three transfer flags are
   * empty, so these datagrams end after the two IDs.
   */
  public class Disconnect extends OPPart
  {
  }

  public class Watchdog extends OPPart
  {
  }

  public class WatchdogAnswer extends OPPart
  {
  }

  public class ReportSPITProject extends OPPart
  {
    public String getProjectID()
    { return getString(0); }
    public String getProjectName()
    { return getString(1); }
    public int getFramesPerSecond()
    { return getInt(2); }
  }

  public class CloseSPITProject extends OPPart
  {
    public String getProjectName()
    { return getString(0); }
  }

  public class RequestProjectTransfer extends OPPart
  {
  }

  public class StartProjectTransfer extends OPPart
  {
  }

  public class EndProjectTransfer extends OPPart
  {
  }

  public class ReportSPITType extends OPPart
  {
    public String getID()
    { return getString(0); }
    public String getName()
    { return getString(1); }
  }

  public class RemoveSPITType extends OPPart
  {
    public String getID()
    { return getString(0); }
  }

  public class ReportSPITObject extends OPPart
  {
    public String getID()
    { return getString(0); }
    public String getTypeID()
    { return getString(1); }
    public String getName()
    { return getString(2); }
  }

  public class RemoveSPITObject extends OPPart
  {
    public String getID()
    { return getString(0); }
  }

  /**
   * Wire order "SSSIBL" is wrong; it is "SSIBL": player ID, player name, int type, boolean running
   * flag, then long time.
   */
  public class PlaySPITStart extends OPPart
  {
    public String getPlayerID()
    { return getString(0); }
    public String getPlayerName()
    { return getString(1); }
    public int getPlayerType()
    { return getInt(2); }
    public boolean getPlayerIsRunning()
    { return getBoolean(3); }
    public long getTime()
    { return getLong(4); }
  }

  /**
   * Wire order "SSLLII": player ID, object ID, two longs, then two ints.
   */
  public class PlaySPITObject extends OPPart
  {
    public String getPlayerID()
    { return getString(0); }
    public String getID()
    { return getString(1); }
    public long getPlayPrePosition()
    { return getLong(2); }
    public long getFrameInsideObject()
    { return getLong(3); }
    public int getValue()
    { return getInt(4); }
    public int getValueFlag()
    { return getInt(5); }
  }

  public class PlaySPITEnd extends OPPart
  {
    public String getPlayerID()
    { return getString(0); }
  }

  /**
   * Wire order "SI": object ID, then the play status as an int.
   */
  public class ReportPlayStatus extends OPPart
  {
    public String getID()
    { return getString(0); }
    public int getPlayStatus()
    { return getInt(1); }
  }

  /**
   *  The OP part of an OPFlag, null for an unknown OPFlag.
   */
  private OPPart createOPPart(byte p_OPFlag)
  {
    // The switch takes the signed byte, so 0, negative values and anything above 18 fall through
    // to null.
    switch (p_OPFlag)
    {
      case OPFLAG_CONNECT: return new Connect();
      case OPFLAG_CONNECTANSWER: return new ConnectAnswer();
      case OPFLAG_DISCONNECT: return new Disconnect();
      case OPFLAG_WATCHDOG: return new Watchdog();
      case OPFLAG_WATCHDOGANSWER: return new WatchdogAnswer();
      case OPFLAG_REPORTSPITPROJECT: return new ReportSPITProject();
      case OPFLAG_CLOSESPITPROJECT: return new CloseSPITProject();
      case OPFLAG_REQUESTPROJECTTRANSFER: return new RequestProjectTransfer();
      case OPFLAG_STARTPROJECTTRANSFER: return new StartProjectTransfer();
      case OPFLAG_ENDPROJECTTRANSFER: return new EndProjectTransfer();
      case OPFLAG_REPORTSPITTYPE: return new ReportSPITType();
      case OPFLAG_REMOVESPITTYPE: return new RemoveSPITType();
      case OPFLAG_REPORTSPITOBJECT: return new ReportSPITObject();
      case OPFLAG_REMOVESPITOBJECT: return new RemoveSPITObject();
      case OPFLAG_PLAYSPITSTART: return new PlaySPITStart();
      case OPFLAG_PLAYSPITOBJECT: return new PlaySPITObject();
      case OPFLAG_PLAYSPITEND: return new PlaySPITEnd();
      case OPFLAG_REPORTPLAYSTATUS: return new ReportPlayStatus();
      default: return null;
    }
  }

  // *** Message ***********************************************************************************

  public Header getHeader()
  { return m_Header; }

  public OPPart getOPPart()
  { return m_OPPart; }

  /**
   * The byte is widened with its sign, unlike the message number.
   */
  public int getOPFlag()
  { return m_OPFlag; }

  public int getMessageNumber()
  {
    // A message whose IDs could not be read reports 0, the same as "not counted".
    if (m_Header == null)
    { return 0; }
    return m_Header.getMessageNumber();
  }

  /**
   *  The datagram of this message, null when it has no header or no OP part.
   */
  public byte[] getMessageBytes()
  {
    // Both parts are needed: the header supplies the IDs and message number, and the OP part
    // supplies the fields.
    if (m_Header == null || m_OPPart == null)
    { return null; }

    ByteArrayOutputStream o_ByteArrayOutputStream = new ByteArrayOutputStream(64);
    DataOutputStream o_DataOutputStream = new DataOutputStream(o_ByteArrayOutputStream);
    try
    {
      o_DataOutputStream.write(SPIT_PREFIX);
      o_DataOutputStream.writeByte(m_OPFlag);
      // Writes the signed byte unchanged, so a reader masking with 0xFF gets back 1 to 255.
      o_DataOutputStream.writeByte(m_Header.m_MessageNumber);
      writeField(o_DataOutputStream, 'S', m_Header.m_ServerID);
      writeField(o_DataOutputStream, 'S', m_Header.m_ClientID);

      // The loop reads as many entries from m_Fields as the field string has letters; for outgoing
      // messages, that array is the varargs array of createMessage.
      String stringFields = OPPART_FIELDS[m_OPFlag];
      for (int intField = 0; intField < stringFields.length(); intField++)
      {
        writeField(o_DataOutputStream, stringFields.charAt(intField), m_OPPart.m_Fields[intField]);
      }
    }
    catch (IOException e)
    {
      // The ByteArrayOutputStream itself never fails, but writeUTF throws UTFDataFormatException
      // for a string longer than 65535 encoded bytes, and that case ends up here as null.
      return null;
    }
    return o_ByteArrayOutputStream.toByteArray();
  }

  /**
   * Any letter other than I, L or B is written as UTF. A null string is written as an empty one,
   * so it reads back as empty rather than null.
   */
  private static void writeField(DataOutputStream p_DataOutputStream, char p_FieldType, Object p_Field) throws IOException
  {
    switch (p_FieldType)
    {
      case 'I': p_DataOutputStream.writeInt((Integer)p_Field); break;
      case 'L': p_DataOutputStream.writeLong((Long)p_Field); break;
      case 'B': p_DataOutputStream.writeBoolean((Boolean)p_Field); break;
      default: p_DataOutputStream.writeUTF(p_Field == null ? "" : (String)p_Field);
    }
  }

  /**
   * Mirrors writeField letter by letter. Autoboxing gives the Integer, Long or Boolean that the
   * OPPart getters cast to, and a datagram that ends early throws EOFException.
   */
  private static Object readField(DataInputStream p_DataInputStream, char p_FieldType) throws IOException
  {
    switch (p_FieldType)
    {
      case 'I': return p_DataInputStream.readInt();
      case 'L': return p_DataInputStream.readLong();
      case 'B': return p_DataInputStream.readBoolean();
      default: return p_DataInputStream.readUTF();
    }
  }

  /**
   *  Reads a received datagram. Every value is copied out of p_Bytes, so the buffer may be reused.
   *  Gives null when the datagram does not start with "SPIT" or is shorter than 6 bytes. A message whose
   *  IDs cannot be read has no header; one with an unknown OPFlag or unreadable fields has no OP part.
   */
  public static SPIT_Message createSPIT_Message(byte p_Bytes[], int p_Length)
  {
    // Rejecting a length beyond the array means the stream below never reads past p_Bytes.
    if (p_Bytes == null || p_Length < HEADER_START || p_Length > p_Bytes.length)
    { return null; }

    // p_Length is at least 6 here, so bytes 0 to 5 lie inside the received data.
    for (int intByte = 0; intByte < SPIT_PREFIX.length; intByte++)
    {
      if (p_Bytes[intByte] != SPIT_PREFIX[intByte])
      { return null; }
    }

    // A pooled message comes back with header and OP part already null, so early returns below
    // leave both unset.
    SPIT_Message o_SPIT_Message = takeEmpty();
    // Stored before any parsing, so even a message without a header keeps its flag.
    o_SPIT_Message.m_OPFlag = p_Bytes[4];

    // The stream covers only offsets 6 to p_Length minus 1, so stale bytes in a reused buffer are
    // never read; bytes after the last field are ignored.
    DataInputStream o_DataInputStream = new DataInputStream(
        new ByteArrayInputStream(p_Bytes, HEADER_START, p_Length - HEADER_START));
    Header o_Header = new Header();
    o_Header.m_MessageNumber = p_Bytes[5];
    try
    {
      o_Header.m_ServerID = o_DataInputStream.readUTF();
      o_Header.m_ClientID = o_DataInputStream.readUTF();
    }
    catch (IOException e)
    {
      // Returns with neither header nor OP part.
      return o_SPIT_Message;
    }
    o_SPIT_Message.m_Header = o_Header;

    OPPart o_OPPart = o_SPIT_Message.createOPPart(o_SPIT_Message.m_OPFlag);
    if (o_OPPart == null)
    { return o_SPIT_Message; }

    String stringFields = OPPART_FIELDS[o_SPIT_Message.m_OPFlag];
    // For flag 18 ("SI"), the array has length 2: index 0 gets readUTF (the ID), and index 1 gets
    // readInt (the play status).
    o_OPPart.m_Fields = new Object[stringFields.length()];
    try
    {
      for (int intField = 0; intField < stringFields.length(); intField++)
      {
        o_OPPart.m_Fields[intField] = readField(o_DataInputStream, stringFields.charAt(intField));
      }
    }
    catch (IOException e)
    {
      // The partly filled array is dropped and m_OPPart stays null, so getters never see unread
      // null fields.
      return o_SPIT_Message;
    }
    o_SPIT_Message.m_OPPart = o_OPPart;
    return o_SPIT_Message;
  }

  /**
   *  A message to send, with an empty header: the sender sets IDs and message number.
   */
  private static SPIT_Message createMessage(byte p_OPFlag, Object... p_Fields)
  {
    // Outgoing messages are only built with the OPFLAG constants, so createOPPart never gives null
    // here.
    SPIT_Message o_SPIT_Message = takeEmpty();
    o_SPIT_Message.m_OPFlag = p_OPFlag;
    o_SPIT_Message.m_Header = new Header();
    o_SPIT_Message.m_OPPart = o_SPIT_Message.createOPPart(p_OPFlag);
    // The varargs array becomes the field array as it is. Callers must pass values in wire order
    // with the boxed type of each letter; for example, createConnectAnswer passes boolean, String,
    // String, int for "BSSI".
    o_SPIT_Message.m_OPPart.m_Fields = p_Fields;
    return o_SPIT_Message;
  }

  public static SPIT_Message createConnectAnswer(boolean p_ConnectOK, String p_ServerComputerName, String p_ServerName, int p_ServerStepTime)
  { return createMessage(OPFLAG_CONNECTANSWER, p_ConnectOK, p_ServerComputerName, p_ServerName, p_ServerStepTime); }

  public static SPIT_Message createDisconnect()
  { return createMessage(OPFLAG_DISCONNECT); }

  public static SPIT_Message createWatchdog()
  { return createMessage(OPFLAG_WATCHDOG); }

  public static SPIT_Message createWatchdogAnswer()
  { return createMessage(OPFLAG_WATCHDOGANSWER); }

  public static SPIT_Message createReportSPITProject(String p_ProjectID, String p_ProjectName, int p_FramesPerSecond)
  { return createMessage(OPFLAG_REPORTSPITPROJECT, p_ProjectID, p_ProjectName, p_FramesPerSecond); }

  public static SPIT_Message createCloseSPITProject(String p_ProjectName)
  { return createMessage(OPFLAG_CLOSESPITPROJECT, p_ProjectName); }

  public static SPIT_Message createRequestProjectTransfer()
  { return createMessage(OPFLAG_REQUESTPROJECTTRANSFER); }

  public static SPIT_Message createStartProjectTransfer()
  { return createMessage(OPFLAG_STARTPROJECTTRANSFER); }

  public static SPIT_Message createEndProjectTransfer()
  { return createMessage(OPFLAG_ENDPROJECTTRANSFER); }

  /**
   * ID and name are read once, when the message is created.
   */
  public static SPIT_Message createReportSPITType(SPIT_Type_Interface p_SPIT_Type_Interface)
  { return createMessage(OPFLAG_REPORTSPITTYPE, p_SPIT_Type_Interface.getID(), p_SPIT_Type_Interface.getName()); }

  public static SPIT_Message createRemoveSPITType(String p_ID)
  { return createMessage(OPFLAG_REMOVESPITTYPE, p_ID); }

  public static SPIT_Message createReportSPITObject(SPIT_Object_Interface p_SPIT_Object_Interface)
  {
    return createMessage(OPFLAG_REPORTSPITOBJECT, p_SPIT_Object_Interface.getID(),
        p_SPIT_Object_Interface.getTypeID(), p_SPIT_Object_Interface.getName());
  }

  public static SPIT_Message createRemoveSPITObject(String p_ID)
  { return createMessage(OPFLAG_REMOVESPITOBJECT, p_ID); }

  public static SPIT_Message createReportPlayStatus(SPIT_Object_Interface p_SPIT_Object_Interface)
  { return createMessage(OPFLAG_REPORTPLAYSTATUS, p_SPIT_Object_Interface.getID(), p_SPIT_Object_Interface.getPlayStatus()); }

  // *** Pools *************************************************************************************

  private static SPIT_Message takeEmpty()
  {
    // Reuses the most recently returned message, and creates a new one only when the pool is
    // empty.
    synchronized (s_EmptySPIT_Messages)
    {
      if (s_EmptySPIT_Messages.isEmpty())
      { return new SPIT_Message(); }
      SPIT_Message o_SPIT_Message = s_EmptySPIT_Messages.remove(s_EmptySPIT_Messages.size() - 1);
      // Clearing header and OP part keeps a reused message from carrying data of its previous use;
      // both callers set m_OPFlag themselves.
      o_SPIT_Message.m_Header = null;
      o_SPIT_Message.m_OPPart = null;
      return o_SPIT_Message;
    }
  }

  /**
   *  Takes back a used message, which a create method hands out again.
   */
  public static void addEmpty(SPIT_Message p_SPIT_Message)
  { addEmpty(s_EmptySPIT_Messages, p_SPIT_Message); }

  /**
   *  Takes back a buffer of getDataBytes.
   */
  public static void addEmpty(byte p_DataBytes[])
  { addEmpty(s_EmptyDataBytes, p_DataBytes); }

  // A pool holds each object once, so that one given back twice is not handed out twice.
  private static <T> void addEmpty(ArrayList<T> p_Pool, T p_Empty)
  {
    // A null is ignored.
    if (p_Empty == null)
    { return; }
    synchronized (p_Pool)
    {
      // contains uses equals, which for these messages and arrays is identity, so two distinct
      // buffers of equal content can both be pooled.
      if (!p_Pool.contains(p_Empty))
      { p_Pool.add(p_Empty); }
    }
  }

  /**
   *  A buffer of exactly p_Length bytes, from the pool when one of that size is there.
   */
  public static byte[] getDataBytes(int p_Length)
  {
    // Searches from the end and accepts only an exact length, so a request for 100 bytes never
    // gets a 200-byte buffer.
    synchronized (s_EmptyDataBytes)
    {
      for (int intBytes = s_EmptyDataBytes.size() - 1; intBytes >= 0; intBytes--)
      {
        if (s_EmptyDataBytes.get(intBytes).length == p_Length)
        { return s_EmptyDataBytes.remove(intBytes); }
      }
    }
    // Allocates outside the lock when no pooled buffer fits.
    return new byte[p_Length];
  }

  /**
   * Only drops what is pooled; messages and buffers already handed out stay usable. The two locks
   * are taken one after the other, never both at once.
   */
  public static void poolClear()
  {
    synchronized (s_EmptySPIT_Messages)
    { s_EmptySPIT_Messages.clear(); }
    synchronized (s_EmptyDataBytes)
    { s_EmptyDataBytes.clear(); }
  }
}
