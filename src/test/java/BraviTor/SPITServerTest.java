package BraviTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import SPITActionPackage.SPIT_ActionPlayer;

import SPITLibraryPackage.SPIT_Message;
import SPITLibraryPackage.SPIT_Watchdog;

import SPITRemotePackage.SPITRemote;

import StartPackage.LiveShowMediaSystem;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 *  The jobs of the server, run in this JVM through its start with the project "Show A" and UDP clients
 *  on 127.0.0.1.
 */
public class SPITServerTest
{
  /**
   * Runs once for the class; main calls System.exit when the port cannot be opened, so such a
   * failure ends the whole run instead of failing single tests.
   */
  @BeforeClass
  public static void startServer()
  {
    LiveShowMediaSystem.main(new String[] { "Show A" });
  }

  // *** Connection ********************************************************************************

  @Test
  public void connectGetsAnswerAndProject() throws Exception
  {
    // A raw client on 15120, the port the auto-detection answer reports for the server, that
    // connects by hand so the first two answers can be checked field by field.
    try (TestClient o_Client = new TestClient(15120))
    {
      o_Client.sendConnect();

      // The connect answer is numbered 1 and the project report 2, so the server numbers each
      // client's messages from 1.
      SPIT_Message o_Answer = o_Client.receive();
      SPIT_Message.ConnectAnswer o_ConnectAnswer = (SPIT_Message.ConnectAnswer)o_Answer.getOPPart();
      assertEquals(1, o_Answer.getMessageNumber());
      assertEquals(SPITServer.s_ServerID, o_Answer.getHeader().getServerID());
      assertEquals(o_Client.m_ID, o_Answer.getHeader().getClientID());
      assertTrue(o_ConnectAnswer.getConnectOK());
      assertEquals(SPITServer.s_ServerComputerName, o_ConnectAnswer.getServerComputerName());
      assertEquals(SPITServer.s_ServerName, o_ConnectAnswer.getServerName());
      assertEquals(PlayMediaPackage.PlayMedia.BUFFER_MILLISECONDS, o_ConnectAnswer.getServerStepTime());

      SPIT_Message o_Project = o_Client.receive();
      SPIT_Message.ReportSPITProject o_ReportSPITProject = (SPIT_Message.ReportSPITProject)o_Project.getOPPart();
      assertEquals(2, o_Project.getMessageNumber());
      assertEquals("Show A", o_ReportSPITProject.getProjectName());
      // 44100 is the default rate that framesPerSecondGoIntoNextProjectReport restores afterwards.
      assertEquals(44100, o_ReportSPITProject.getFramesPerSecond());

      // A non-null server-side client shows the server registered this connection.
      assertNotNull(o_Client.getServerClient());
    }
  }

  @Test
  public void watchdogAnswersAndDropsSilentClient() throws Exception
  {
    // The timings are public static fields read on every wait and check, so shrinking them makes
    // the server's watchdog for this client send every 100 ms and give up after 500 ms without a
    // sign of life; finally restores 2000 and 6000 for the other tests.
    SPIT_Watchdog.WATCHDOG_INTERVAL = 100;
    SPIT_Watchdog.WATCHDOG_TIMEOUT = 500;
    try (TestClient o_Client = TestClient.connect())
    {
      // One Watchdog from the client gets a WatchdogAnswer; afterwards the client stays silent, so
      // the server's first check that finds more than 500 ms without a sign of life ends with a
      // Disconnect and the client leaves the table.
      o_Client.send(SPIT_Message.OPFLAG_WATCHDOG);
      o_Client.receive(SPIT_Message.OPFLAG_WATCHDOGANSWER);

      // The server's own Watchdog, then the Disconnect of a client that stays silent
      assertEquals(SPIT_Message.OPFLAG_WATCHDOG, o_Client.receiveAny().getOPFlag());
      o_Client.receive(SPIT_Message.OPFLAG_DISCONNECT);
      assertNull(o_Client.getServerClient());
    }
    finally
    {
      SPIT_Watchdog.WATCHDOG_INTERVAL = 2000;
      SPIT_Watchdog.WATCHDOG_TIMEOUT = 6000;
    }
  }

  @Test
  public void disconnectClosesClient() throws Exception
  {
    TestClient o_Client = TestClient.connect();
    // A Disconnect from the client is answered with a Disconnect, after which the server no longer
    // knows the client.
    o_Client.send(SPIT_Message.OPFLAG_DISCONNECT);
    o_Client.receive(SPIT_Message.OPFLAG_DISCONNECT);
    assertNull(o_Client.getServerClient());
    o_Client.m_DatagramSocket.close();
  }

  @Test
  public void messagesAreParsedInNumberOrder() throws Exception
  {
    try (TestClient o_Client = TestClient.connect())
    {
      // Message 1 is parsed at once and sets the next expected number to 2.
      o_Client.sendNumbered(1, SPIT_Message.OPFLAG_WATCHDOG);
      o_Client.receive(SPIT_Message.OPFLAG_WATCHDOGANSWER);
      // 3 overtakes 2: it is held until 2 has been parsed
      o_Client.sendNumbered(3, SPIT_Message.OPFLAG_REPORTSPITPROJECT, "P", "Late", 25);
      // If order of arrival counted, Early would win; the expected name Late proves message 3 was
      // parsed after 2, and each report draws its own transfer request.
      o_Client.sendNumbered(2, SPIT_Message.OPFLAG_REPORTSPITPROJECT, "P", "Early", 25);
      o_Client.receive(SPIT_Message.OPFLAG_REQUESTPROJECTTRANSFER);
      o_Client.receive(SPIT_Message.OPFLAG_REQUESTPROJECTTRANSFER);
      assertEquals("Late", o_Client.getServerClient().getClientProjectName());
    }
  }

  @Test
  public void numberAfter255IsOneAndEleventhHeldMessageCloses() throws Exception
  {
    try (TestClient o_Client = TestClient.connect())
    {
      // Starting at 253 makes 254 the next expected number.
      o_Client.sendNumbered(253, SPIT_Message.OPFLAG_WATCHDOG);
      o_Client.receive(SPIT_Message.OPFLAG_WATCHDOGANSWER);
      // 1 and 255 overtake 254: they are held and parsed after it, across the wrap
      o_Client.sendNumbered(1, SPIT_Message.OPFLAG_WATCHDOG);
      o_Client.sendNumbered(255, SPIT_Message.OPFLAG_WATCHDOG);
      // After 254 the server parses the held 255, then 1, since the number after 255 is 1 and not
      // 0; hence three answers.
      o_Client.sendNumbered(254, SPIT_Message.OPFLAG_WATCHDOG);
      for (int intAnswer = 0; intAnswer < 3; intAnswer++)
      { o_Client.receive(SPIT_Message.OPFLAG_WATCHDOGANSWER); }

      // 2 never comes: ten messages are held, the eleventh closes the client
      for (int intMessage = 3; intMessage <= 12; intMessage++)
      { o_Client.sendNumbered(intMessage, SPIT_Message.OPFLAG_WATCHDOG); }
      // The next expected number is now 2, which never comes: 3 to 12 are ten held messages, and
      // 300 ms of silence with the client still registered show they are kept, not dropped.
      o_Client.assertSilent(300);
      assertNotNull(o_Client.getServerClient());
      // Message 13 would be the eleventh held message, so the server closes the client and sends a
      // Disconnect.
      o_Client.sendNumbered(13, SPIT_Message.OPFLAG_WATCHDOG);
      o_Client.receive(SPIT_Message.OPFLAG_DISCONNECT);
      assertNull(o_Client.getServerClient());
    }
  }

  @Test
  public void datagramWithoutSPITOrOPPartGetsNoAnswer() throws Exception
  {
    // o_Stranger shares the server port but never connects, so the server has no client for it.
    try (TestClient o_Client = TestClient.connect(); TestClient o_Stranger = new TestClient(15120))
    {
      // Three datagrams that must draw no reply: bytes that are not a SPIT message, an unknown OP
      // flag 99, and a project report with fewer fields than the other tests send.
      o_Client.sendBytes("HELLO SERVER".getBytes(StandardCharsets.US_ASCII));
      o_Client.sendNumbered(0, 99);
      o_Client.sendNumbered(0, SPIT_Message.OPFLAG_REPORTSPITPROJECT, "P", "Name");
      o_Client.assertSilent(300);
      // a client that never connected
      o_Stranger.send(SPIT_Message.OPFLAG_WATCHDOG);
      o_Stranger.assertSilent(300);
    }
  }

  @Test
  public void framesPerSecondGoIntoNextProjectReport() throws Exception
  {
    try
    {
      // The rate set here is not pushed to connected clients; each value is read back through the
      // report a fresh connection receives, and 0 comes back as 1.
      SPITServer.s_SelfReference.setFramesPerSecond(25);
      assertEquals(25, framesPerSecondAtConnect());
      SPITServer.s_SelfReference.setFramesPerSecond(0);
      assertEquals(1, framesPerSecondAtConnect());
    }
    finally
    {
      // Restores the default so later connections again report 44100.
      SPITServer.s_SelfReference.setFramesPerSecond(44100);
    }
  }

  private static int framesPerSecondAtConnect() throws Exception
  {
    // Connects a new client, skips its connect answer and returns the rate in the project report
    // that follows; the try closes the client afterwards.
    try (TestClient o_Client = new TestClient(15120))
    {
      o_Client.sendConnect();
      o_Client.receive(SPIT_Message.OPFLAG_CONNECTANSWER);
      return ((SPIT_Message.ReportSPITProject)o_Client.receive(SPIT_Message.OPFLAG_REPORTSPITPROJECT)).getFramesPerSecond();
    }
  }

  @Test
  public void clientProjectAndEventsReachListener() throws Exception
  {
    final LinkedBlockingQueue<PropertyChangeEvent> o_Events = new LinkedBlockingQueue<PropertyChangeEvent>();
    try (TestClient o_Client = TestClient.connect())
    {
      // The listener queues events from the server's network thread so the test can wait for them
      // with a timeout.
      o_Client.getServerClient().addPropertyChangeListener(new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent p_PropertyChangeEvent)
        { o_Events.add(p_PropertyChangeEvent); }
      });
      // The first event taken is indexed, named test client, with the client's local UDP port as
      // its index; a timeout yields null and the test fails.
      IndexedPropertyChangeEvent o_Initial = (IndexedPropertyChangeEvent)o_Events.poll(2, TimeUnit.SECONDS);
      assertEquals("test client", o_Initial.getPropertyName());
      assertEquals(o_Client.m_DatagramSocket.getLocalPort(), o_Initial.getIndex());

      // A project report from the client draws a transfer request and a PROP_CLIENTPROJECTNAME
      // event carrying the new name.
      o_Client.send(SPIT_Message.OPFLAG_REPORTSPITPROJECT, "P", "Client show", 25);
      o_Client.receive(SPIT_Message.OPFLAG_REQUESTPROJECTTRANSFER);
      PropertyChangeEvent o_Event = o_Events.poll(2, TimeUnit.SECONDS);
      assertEquals(SPITServer_Client.PROP_CLIENTPROJECTNAME, o_Event.getPropertyName());
      assertEquals("Client show", o_Event.getNewValue());

      // A Disconnect makes the server-side client fire PROP_CLIENTSPITPROJECTCLOSED.
      o_Client.send(SPIT_Message.OPFLAG_DISCONNECT);
      o_Event = o_Events.poll(2, TimeUnit.SECONDS);
      assertEquals(SPITServer_Client.PROP_CLIENTSPITPROJECTCLOSED, o_Event.getPropertyName());
    }
  }

  // *** Project content ***************************************************************************

  @Test
  public void uploadIsKeptAndForwardedToOtherClients() throws Exception
  {
    try (TestClient o_A = TestClient.connect(); TestClient o_B = TestClient.connect())
    {
      String stringType = "T-" + o_A.m_ID, stringObject = "O-" + o_A.m_ID;
      // A is the uploader and B a bystander: the type and object reported between
      // StartProjectTransfer and EndProjectTransfer are forwarded to B, and SPITRemote keeps A as
      // the object's owner.
      o_A.send(SPIT_Message.OPFLAG_STARTPROJECTTRANSFER);
      o_A.send(SPIT_Message.OPFLAG_REPORTSPITTYPE, stringType, "Type");
      o_A.send(SPIT_Message.OPFLAG_REPORTSPITOBJECT, stringObject, stringType, "Object");
      o_A.send(SPIT_Message.OPFLAG_ENDPROJECTTRANSFER);

      assertEquals("Type", ((SPIT_Message.ReportSPITType)o_B.receive(SPIT_Message.OPFLAG_REPORTSPITTYPE)).getName());
      SPIT_Message.ReportSPITObject o_ReportSPITObject = (SPIT_Message.ReportSPITObject)o_B.receive(SPIT_Message.OPFLAG_REPORTSPITOBJECT);
      assertEquals(stringObject, o_ReportSPITObject.getID());
      assertEquals(stringType, o_ReportSPITObject.getTypeID());
      assertEquals("Object", o_ReportSPITObject.getName());
      assertEquals(o_A.getServerClient(), SPITRemote.getRemoteSPIT_Object(stringObject).getSPIT_ClientInterface());

      // the same ID renames
      int intTypeCount = SPITRemote.getRemoteSPIT_TypeCount();
      // Reporting an existing type ID again renames it in place: the count is unchanged and B gets
      // the new name.
      o_A.send(SPIT_Message.OPFLAG_REPORTSPITTYPE, stringType, "Renamed");
      assertEquals("Renamed", ((SPIT_Message.ReportSPITType)o_B.receive(SPIT_Message.OPFLAG_REPORTSPITTYPE)).getName());
      assertEquals(intTypeCount, SPITRemote.getRemoteSPIT_TypeCount());
      assertEquals("Renamed", SPITRemote.getRemoteSPIT_Type(stringType, o_A.getServerClient()).getName());

      // A play status from A is forwarded to B and stored on the remote object.
      o_A.send(SPIT_Message.OPFLAG_REPORTPLAYSTATUS, stringObject, 1);
      assertEquals(1, ((SPIT_Message.ReportPlayStatus)o_B.receive(SPIT_Message.OPFLAG_REPORTPLAYSTATUS)).getPlayStatus());
      assertEquals(1, SPITRemote.getRemoteSPIT_Object(stringObject).getPlayStatus());

      // Each removal is forwarded to B and removes the entry from SPITRemote, the object before
      // the type it names.
      o_A.send(SPIT_Message.OPFLAG_REMOVESPITOBJECT, stringObject);
      assertEquals(stringObject, ((SPIT_Message.RemoveSPITObject)o_B.receive(SPIT_Message.OPFLAG_REMOVESPITOBJECT)).getID());
      assertNull(SPITRemote.getRemoteSPIT_Object(stringObject));
      o_A.send(SPIT_Message.OPFLAG_REMOVESPITTYPE, stringType);
      assertEquals(stringType, ((SPIT_Message.RemoveSPITType)o_B.receive(SPIT_Message.OPFLAG_REMOVESPITTYPE)).getID());
      assertNull(SPITRemote.getRemoteSPIT_Type(stringType, o_A.getServerClient()));

      // nothing goes back to the sender
      o_A.assertSilent(200);
    }
  }

  @Test
  public void closedProjectOrLeavingClientRemovesOnlyItsContent() throws Exception
  {
    try (TestClient o_A = TestClient.connect(); TestClient o_B = TestClient.connect())
    {
      // A's project report draws a transfer request; each client's object is then forwarded to the
      // other.
      o_A.send(SPIT_Message.OPFLAG_REPORTSPITPROJECT, "P", "A show", 25);
      o_A.receive(SPIT_Message.OPFLAG_REQUESTPROJECTTRANSFER);
      o_A.send(SPIT_Message.OPFLAG_REPORTSPITOBJECT, "O-" + o_A.m_ID, "T", "Object A");
      o_B.receive(SPIT_Message.OPFLAG_REPORTSPITOBJECT);
      o_B.send(SPIT_Message.OPFLAG_REPORTSPITOBJECT, "O-" + o_B.m_ID, "T", "Object B");
      o_A.receive(SPIT_Message.OPFLAG_REPORTSPITOBJECT);

      // Closing A's project removes only A's object, forwarded to B, and empties A's project name,
      // while B's object stays.
      o_A.send(SPIT_Message.OPFLAG_CLOSESPITPROJECT, "A show");
      assertEquals("O-" + o_A.m_ID, ((SPIT_Message.RemoveSPITObject)o_B.receive(SPIT_Message.OPFLAG_REMOVESPITOBJECT)).getID());
      assertEquals("", o_A.getServerClient().getClientProjectName());
      assertNull(SPITRemote.getRemoteSPIT_Object("O-" + o_A.m_ID));
      assertNotNull(SPITRemote.getRemoteSPIT_Object("O-" + o_B.m_ID));

      // B's leaving removes B's object the same way and tells A.
      o_B.send(SPIT_Message.OPFLAG_DISCONNECT);
      assertEquals("O-" + o_B.m_ID, ((SPIT_Message.RemoveSPITObject)o_A.receive(SPIT_Message.OPFLAG_REMOVESPITOBJECT)).getID());
      assertNull(SPITRemote.getRemoteSPIT_Object("O-" + o_B.m_ID));
    }
  }

  @Test
  public void transferSendsRemoteContentWithPlayStatus() throws Exception
  {
    try (TestClient o_A = TestClient.connect(); TestClient o_B = TestClient.connect())
    {
      // A's type, object and play status reach B as three forwarded messages, which B takes
      // unchecked before asking for a transfer.
      o_A.send(SPIT_Message.OPFLAG_REPORTSPITTYPE, "T-" + o_A.m_ID, "Type");
      o_A.send(SPIT_Message.OPFLAG_REPORTSPITOBJECT, "O-" + o_A.m_ID, "T-" + o_A.m_ID, "Object");
      o_A.send(SPIT_Message.OPFLAG_REPORTPLAYSTATUS, "O-" + o_A.m_ID, 1);
      for (int intMessage = 0; intMessage < 3; intMessage++)
      { o_B.receive(); }

      // The transfer B asks for is framed by StartProjectTransfer and EndProjectTransfer and
      // brings A's type, then the object, then its play status as a separate report.
      o_B.send(SPIT_Message.OPFLAG_REQUESTPROJECTTRANSFER);
      o_B.receive(SPIT_Message.OPFLAG_STARTPROJECTTRANSFER);
      assertEquals("T-" + o_A.m_ID, ((SPIT_Message.ReportSPITType)o_B.receive(SPIT_Message.OPFLAG_REPORTSPITTYPE)).getID());
      assertEquals("O-" + o_A.m_ID, ((SPIT_Message.ReportSPITObject)o_B.receive(SPIT_Message.OPFLAG_REPORTSPITOBJECT)).getID());
      assertEquals(1, ((SPIT_Message.ReportPlayStatus)o_B.receive(SPIT_Message.OPFLAG_REPORTPLAYSTATUS)).getPlayStatus());
      o_B.receive(SPIT_Message.OPFLAG_ENDPROJECTTRANSFER);
    }
  }

  @Test
  public void serverProjectReachesEveryClient() throws Exception
  {
    try (TestClient o_A = TestClient.connect(); TestClient o_B = TestClient.connect())
    {
      o_A.send(SPIT_Message.OPFLAG_REPORTSPITTYPE, "T-" + o_A.m_ID, "Type");
      o_B.receive(SPIT_Message.OPFLAG_REPORTSPITTYPE);

      // newProject(false) with a new name sends the project report to every client and empties the
      // remote types without forwarding any removal.
      LiveShowMediaSystem.getLiveShowProjectDescription().setProjectName("Show B");
      SPITServer.newProject(false);
      for (TestClient o_Client : new TestClient[] { o_A, o_B })
      { assertEquals("Show B", ((SPIT_Message.ReportSPITProject)o_Client.receive(SPIT_Message.OPFLAG_REPORTSPITPROJECT)).getProjectName()); }
      assertEquals(0, SPITRemote.getRemoteSPIT_TypeCount());

      // savedProject sends the same project report to every client again.
      SPITServer.savedProject();
      for (TestClient o_Client : new TestClient[] { o_A, o_B })
      { assertEquals("Show B", ((SPIT_Message.ReportSPITProject)o_Client.receive(SPIT_Message.OPFLAG_REPORTSPITPROJECT)).getProjectName()); }

      // a playing remote object stops when the server closes its project
      o_A.send(SPIT_Message.OPFLAG_REPORTSPITOBJECT, "O-" + o_A.m_ID, "T", "Object");
      o_B.receive(SPIT_Message.OPFLAG_REPORTSPITOBJECT);
      // One play step makes A's object play, which B sees as a play status.
      playStep(o_A, "P-" + o_A.m_ID, "O-" + o_A.m_ID);
      o_B.receive(SPIT_Message.OPFLAG_REPORTPLAYSTATUS);
      // Kept by reference, since closing the project removes the object from SPITRemote.
      LiveShowSPITObject o_Object = SPITRemote.getRemoteSPIT_Object("O-" + o_A.m_ID);

      // closeProject first stops the remote play, so B gets status 0 before CloseSPITProject with
      // the project name; the object ends at 0, the remote objects are emptied and the player is
      // gone.
      SPITServer.closeProject();
      assertEquals(0, ((SPIT_Message.ReportPlayStatus)o_B.receive(SPIT_Message.OPFLAG_REPORTPLAYSTATUS)).getPlayStatus());
      assertEquals("Show B", ((SPIT_Message.CloseSPITProject)o_B.receive(SPIT_Message.OPFLAG_CLOSESPITPROJECT)).getProjectName());
      assertEquals(0, o_Object.getPlayStatus());
      assertEquals(0, SPITRemote.getRemoteSPIT_ObjectCount());
      assertNull(SPIT_ActionPlayer.getSPIT_ActionPlayer("P-" + o_A.m_ID));
    }
    finally
    {
      LiveShowMediaSystem.getLiveShowProjectDescription().setProjectName("Show A");
      // Restores Show A the way main opens it, so later tests see the usual project.
      SPITServer.newProject(true);
    }
  }

  // *** Remote play *******************************************************************************

  private static void playStep(TestClient p_Client, String p_PlayerID, String p_ObjectID) throws Exception
  {
    // One step of a remote player: start the player, play one object, end the step.
    p_Client.send(SPIT_Message.OPFLAG_PLAYSPITSTART, p_PlayerID, "Player", 1, true, 0L);
    p_Client.send(SPIT_Message.OPFLAG_PLAYSPITOBJECT, p_PlayerID, p_ObjectID, 0L, 0L, 100, 0);
    p_Client.send(SPIT_Message.OPFLAG_PLAYSPITEND, p_PlayerID);
  }

  @Test
  public void playStepsPlayAndStopRemoteObjects() throws Exception
  {
    try (TestClient o_A = TestClient.connect(); TestClient o_B = TestClient.connect())
    {
      String stringX = "X-" + o_A.m_ID, stringY = "Y-" + o_A.m_ID, stringPlayer = "P-" + o_A.m_ID;
      o_A.send(SPIT_Message.OPFLAG_REPORTSPITOBJECT, stringX, "T", "X");
      o_A.send(SPIT_Message.OPFLAG_REPORTSPITOBJECT, stringY, "T", "Y");
      o_B.receive(SPIT_Message.OPFLAG_REPORTSPITOBJECT);
      o_B.receive(SPIT_Message.OPFLAG_REPORTSPITOBJECT);

      // The first step plays X; B sees X at 1 and the server now holds a player with that ID.
      playStep(o_A, stringPlayer, stringX);
      SPIT_Message.ReportPlayStatus o_ReportPlayStatus = (SPIT_Message.ReportPlayStatus)o_B.receive(SPIT_Message.OPFLAG_REPORTPLAYSTATUS);
      assertEquals(stringX, o_ReportPlayStatus.getID());
      assertEquals(1, o_ReportPlayStatus.getPlayStatus());
      assertNotNull(SPIT_ActionPlayer.getSPIT_ActionPlayer(stringPlayer));

      // A second step of the same player on Y stops X first: B gets X 0 before Y 1, and both
      // objects keep those statuses.
      playStep(o_A, stringPlayer, stringY);
      o_ReportPlayStatus = (SPIT_Message.ReportPlayStatus)o_B.receive(SPIT_Message.OPFLAG_REPORTPLAYSTATUS);
      // ID and status are joined into one string so one assertion checks both and shows both on
      // failure.
      assertEquals(stringX + " 0", o_ReportPlayStatus.getID() + " " + o_ReportPlayStatus.getPlayStatus());
      o_ReportPlayStatus = (SPIT_Message.ReportPlayStatus)o_B.receive(SPIT_Message.OPFLAG_REPORTPLAYSTATUS);
      assertEquals(stringY + " 1", o_ReportPlayStatus.getID() + " " + o_ReportPlayStatus.getPlayStatus());
      assertEquals(0, SPITRemote.getRemoteSPIT_Object(stringX).getPlayStatus());
      assertEquals(1, SPITRemote.getRemoteSPIT_Object(stringY).getPlayStatus());
      // Play statuses caused by A's steps go only to the other clients.
      o_A.assertSilent(200);
    }
  }

  // *** Auto-detection ****************************************************************************

  @Test
  public void autoDetectionAnswersWithProjectUntilClose() throws Exception
  {
    // The expected answer without its project name: server ID, the task ID as searched, task name,
    // port 15120 and the separator before the name.
    String stringAnswer = SPITServer.s_ServerID + ";#spit#;" + SPITServer.SPITSERVER_TASKNAME + ";15120;";
    assertEquals(stringAnswer + "Show A", TestClient.search(SPITServer.SPITSERVER_TASKID));
    // A search for another task ID gets no datagram, so the search gives null.
    assertNull(TestClient.search("#other#"));
    try
    {
      LiveShowMediaSystem.getLiveShowProjectDescription().setProjectName("Show C");
      // After savedProject the answer carries the new name Show C.
      SPITServer.savedProject();
      assertEquals(stringAnswer + "Show C", TestClient.search(SPITServer.SPITSERVER_TASKID));
      // After close the detector no longer answers, so the search gives null.
      SPITServer.close();
      assertNull(TestClient.search(SPITServer.SPITSERVER_TASKID));
    }
    finally
    {
      // the search's wait has let the closed server's threads end: it starts anew for the other tests
      LiveShowMediaSystem.getLiveShowProjectDescription().setProjectName("Show A");
      SPITServer.newProject(true);
    }
  }
}
