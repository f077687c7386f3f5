package BraviTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import SPITLibraryPackage.SPIT_Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 *  A SPIT client on 127.0.0.1 for the tests. It writes its datagrams itself, after the wire format of
 *  the README, and reads the server's with SPIT_Message.
 */
public class TestClient implements AutoCloseable
{
  public final DatagramSocket m_DatagramSocket;
  public final String m_ID = UUID.randomUUID().toString();
  public final int m_ServerPort;
  private int m_MessageNumber = 0;

  public TestClient(int p_ServerPort) throws IOException
  {
    m_ServerPort = p_ServerPort;
    m_DatagramSocket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    m_DatagramSocket.setSoTimeout(3000);
  }

  /**
   *  A client connected to the server on 15120, past its ConnectAnswer and ReportSPITProject.
   */
  public static TestClient connect() throws IOException
  {
    TestClient o_TestClient = new TestClient(15120);
    o_TestClient.sendConnect();
    o_TestClient.receive(SPIT_Message.OPFLAG_CONNECTANSWER);
    o_TestClient.receive(SPIT_Message.OPFLAG_REPORTSPITPROJECT);
    return o_TestClient;
  }

  public void sendConnect() throws IOException
  {
    sendNumbered(0, SPIT_Message.OPFLAG_CONNECT, "login", "password", "test computer", "test client", "127.0.0.1", m_ServerPort);
  }

  public SPITServer_Client getServerClient()
  { return (SPITServer_Client)SPITServer_Client.getSPIT_ClientInterface(m_ID); }

  /**
   *  Sends a message with the client's next message number; fields are String, Integer, Long or Boolean.
   */
  public void send(int p_OPFlag, Object... p_Fields) throws IOException
  {
    m_MessageNumber = m_MessageNumber % 255 + 1;
    sendNumbered(m_MessageNumber, p_OPFlag, p_Fields);
  }

  public void sendNumbered(int p_MessageNumber, int p_OPFlag, Object... p_Fields) throws IOException
  {
    ByteArrayOutputStream o_ByteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream o_DataOutputStream = new DataOutputStream(o_ByteArrayOutputStream);
    o_DataOutputStream.writeBytes("SPIT");
    o_DataOutputStream.writeByte(p_OPFlag);
    o_DataOutputStream.writeByte(p_MessageNumber);
    o_DataOutputStream.writeUTF("");
    o_DataOutputStream.writeUTF(m_ID);
    for (Object o_Field : p_Fields)
    {
      if (o_Field instanceof Integer)
      { o_DataOutputStream.writeInt((Integer)o_Field); }
      else if (o_Field instanceof Long)
      { o_DataOutputStream.writeLong((Long)o_Field); }
      else if (o_Field instanceof Boolean)
      { o_DataOutputStream.writeBoolean((Boolean)o_Field); }
      else
      { o_DataOutputStream.writeUTF((String)o_Field); }
    }
    sendBytes(o_ByteArrayOutputStream.toByteArray());
  }

  public void sendBytes(byte p_Bytes[]) throws IOException
  {
    m_DatagramSocket.send(new DatagramPacket(p_Bytes, p_Bytes.length, InetAddress.getByName("127.0.0.1"), m_ServerPort));
  }

  /**
   *  The next message from the server, null when none comes in time.
   */
  public SPIT_Message receiveAny() throws IOException
  {
    byte o_Bytes[] = new byte[512];
    DatagramPacket o_DatagramPacket = new DatagramPacket(o_Bytes, o_Bytes.length);
    try
    {
      m_DatagramSocket.receive(o_DatagramPacket);
    }
    catch (SocketTimeoutException e)
    {
      return null;
    }
    return SPIT_Message.createSPIT_Message(o_Bytes, o_DatagramPacket.getLength());
  }

  /**
   *  The next message from the server that is not a Watchdog, null when none comes in time.
   */
  public SPIT_Message receive() throws IOException
  {
    SPIT_Message o_SPIT_Message = receiveAny();
    while (o_SPIT_Message != null && o_SPIT_Message.getOPFlag() == SPIT_Message.OPFLAG_WATCHDOG)
    { o_SPIT_Message = receiveAny(); }
    return o_SPIT_Message;
  }

  /**
   *  The OP part of the next message, which must have that OPFlag.
   */
  public SPIT_Message.OPPart receive(int p_OPFlag) throws IOException
  {
    SPIT_Message o_SPIT_Message = receive();
    assertEquals(p_OPFlag, o_SPIT_Message == null ? 0 : o_SPIT_Message.getOPFlag());
    return o_SPIT_Message.getOPPart();
  }

  public void assertSilent(int p_Milliseconds) throws IOException
  {
    m_DatagramSocket.setSoTimeout(p_Milliseconds);
    SPIT_Message o_SPIT_Message = receive();
    m_DatagramSocket.setSoTimeout(3000);
    assertNull(o_SPIT_Message == null ? null : "OPFlag " + o_SPIT_Message.getOPFlag(), o_SPIT_Message);
  }

  public void close() throws IOException
  {
    send(SPIT_Message.OPFLAG_DISCONNECT);
    m_DatagramSocket.close();
  }

  /**
   *  The answer of the auto-detection on UDP 15110 to p_Text, null when none comes.
   */
  public static String search(String p_Text) throws Exception
  {
    try (DatagramSocket o_DatagramSocket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1")))
    {
      o_DatagramSocket.setSoTimeout(500);
      byte o_Bytes[] = p_Text.getBytes(StandardCharsets.UTF_8);
      o_DatagramSocket.send(new DatagramPacket(o_Bytes, o_Bytes.length, InetAddress.getByName("127.0.0.1"), 15110));
      DatagramPacket o_DatagramPacket = new DatagramPacket(new byte[512], 512);
      o_DatagramSocket.receive(o_DatagramPacket);
      return new String(o_DatagramPacket.getData(), 0, o_DatagramPacket.getLength(), StandardCharsets.UTF_8);
    }
    catch (SocketTimeoutException e)
    {
      return null;
    }
  }
}
