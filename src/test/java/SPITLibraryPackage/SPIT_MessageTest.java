package SPITLibraryPackage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 *  The codec rules that the server's jobs rest on.
 */
public class SPIT_MessageTest
{
  @Test
  public void messageBytesFollowWireFormatAndReadBack() throws Exception
  {
    SPIT_Message o_SPIT_Message = SPIT_Message.createReportSPITProject("id", "Show", 25);
    o_SPIT_Message.getHeader().setServerID("server");
    o_SPIT_Message.getHeader().setClientID("client");
    o_SPIT_Message.getHeader().setMessageNumber((byte)255);

    ByteArrayOutputStream o_ByteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream o_DataOutputStream = new DataOutputStream(o_ByteArrayOutputStream);
    o_DataOutputStream.writeBytes("SPIT");
    o_DataOutputStream.write(new byte[] { 6, (byte)255 });
    for (String stringField : new String[] { "server", "client", "id", "Show" })
    { o_DataOutputStream.writeUTF(stringField); }
    o_DataOutputStream.writeInt(25);
    byte o_Bytes[] = o_ByteArrayOutputStream.toByteArray();
    assertArrayEquals(o_Bytes, o_SPIT_Message.getMessageBytes());

    // read from a longer, reused buffer: the message number is unsigned
    byte o_Buffer[] = new byte[512];
    System.arraycopy(o_Bytes, 0, o_Buffer, 0, o_Bytes.length);
    SPIT_Message o_Read = SPIT_Message.createSPIT_Message(o_Buffer, o_Bytes.length);
    o_Buffer[10] = 0;
    assertEquals(255, o_Read.getMessageNumber());
    assertEquals("server", o_Read.getHeader().getServerID());
    assertEquals("Show", ((SPIT_Message.ReportSPITProject)o_Read.getOPPart()).getProjectName());
  }

  @Test
  public void malformedDatagramsLoseHeaderOrOPPart()
  {
    byte o_NotSPIT[] = "SPAT\u0003\u0000\u0000\u0000\u0000\u0000".getBytes(StandardCharsets.US_ASCII);
    assertNull(SPIT_Message.createSPIT_Message(o_NotSPIT, o_NotSPIT.length));
    assertNull(SPIT_Message.createSPIT_Message("SPIT\u0003".getBytes(StandardCharsets.US_ASCII), 5));

    // IDs cut off: no header
    byte o_Bytes[] = "SPIT\u0003\u0000\u0000\u0009ab".getBytes(StandardCharsets.US_ASCII);
    assertNull(SPIT_Message.createSPIT_Message(o_Bytes, o_Bytes.length).getHeader());

    // unknown OPFlag, and fields cut off: a header without OP part
    for (byte byteOPFlag : new byte[] { 99, SPIT_Message.OPFLAG_REPORTSPITTYPE })
    {
      o_Bytes = ("SPIT" + (char)byteOPFlag + "\u0001\u0000\u0000\u0000\u0000").getBytes(StandardCharsets.US_ASCII);
      SPIT_Message o_SPIT_Message = SPIT_Message.createSPIT_Message(o_Bytes, o_Bytes.length);
      assertNotNull(o_SPIT_Message.getHeader());
      assertNull(o_SPIT_Message.getOPPart());
    }
  }

  @Test
  public void messageGivenBackTwiceIsHandedOutOnce()
  {
    SPIT_Message.poolClear();
    SPIT_Message o_SPIT_Message = SPIT_Message.createDisconnect();
    SPIT_Message.addEmpty(o_SPIT_Message);
    SPIT_Message.addEmpty(o_SPIT_Message);
    assertNotSame(SPIT_Message.createWatchdog(), SPIT_Message.createWatchdog());
  }
}
