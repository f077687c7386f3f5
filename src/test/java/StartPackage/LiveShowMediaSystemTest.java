/*
 * Runs the main class in its own JVM with user.home set to a temporary folder that holds a
 * prepared ini. The test then checks the startup line, lets forty clients connect and see the
 * ini's ServerID, and ends the process. Each client must then get a Disconnect, the exit code must
 * be 143 and the ini must be rewritten with the same ID.
 */
package StartPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import BraviTor.TestClient;

import SPITLibraryPackage.SPIT_Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 *  The start as a process of its own, with its settings in a temporary home folder.
 */
public class LiveShowMediaSystemTest
{
  @Rule
  public TemporaryFolder m_TemporaryFolder = new TemporaryFolder();

  @Test
  public void startServesSettingsPortAndEndKeepsServerID() throws Exception
  {
    File o_Home = m_TemporaryFolder.getRoot();
    File o_Ini = new File(o_Home, ".SPITServer/LiveShow_SPITServer.ini");
    o_Ini.getParentFile().mkdirs();
    // Port 15121 differs from the 15120 that TestClient.connect uses.
    Files.write(o_Ini.toPath(), "ServerID=kept-id\nServerPort=15121\n".getBytes(StandardCharsets.UTF_8));

    Process o_Process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Duser.home=" + o_Home, "-cp", "target/classes", "StartPackage.LiveShowMediaSystem", "Show A")
        .redirectErrorStream(true).start();
    // Slots stay null until their client is built, so a failure partway leaves nulls that the
    // cleanup skips.
    TestClient o_Clients[] = new TestClient[40];
    try
    {
      BufferedReader o_Output = new BufferedReader(new InputStreamReader(o_Process.getInputStream(), StandardCharsets.UTF_8));
      assertEquals("SPITServer serves project \"Show A\" on UDP port 15121", o_Output.readLine());

      for (int intClient = 0; intClient < o_Clients.length; intClient++)
      {
        o_Clients[intClient] = new TestClient(15121);
        o_Clients[intClient].sendConnect();
        // The first non-Watchdog reply is the ConnectAnswer; only its header's ServerID, which
        // must come from the ini, is checked.
        assertEquals("kept-id", o_Clients[intClient].receive().getHeader().getServerID());
        o_Clients[intClient].receive(SPIT_Message.OPFLAG_REPORTSPITPROJECT);
      }

      // the end of the process disconnects every client, also while Disconnects are still queued, and
      // writes the settings
      o_Process.destroy();
      for (TestClient o_Client : o_Clients)
      { o_Client.receive(SPIT_Message.OPFLAG_DISCONNECT); }
      // 143 is 128 plus SIGTERM's 15, the JVM's exit status after destroy on Unix-like systems.
      assertEquals(143, o_Process.waitFor());
      String stringIni = new String(Files.readAllBytes(o_Ini.toPath()), StandardCharsets.UTF_8);
      assertTrue(stringIni, stringIni.startsWith("ServerID=kept-id=UUID of the SPITServer"));
    }
    finally
    {
      // Kills the process if an assertion failed before waitFor returned.
      o_Process.destroyForcibly();
      for (TestClient o_Client : o_Clients)
      {
        // Each close sends a Disconnect, so this runs only on clients that were built.
        if (o_Client != null)
        { o_Client.close(); }
      }
    }
  }
}
