/*
 * Answers UDP discovery datagrams for one server. startServerAutoDetect binds a socket with
 * address reuse, registers the instance in a static list and starts a daemon thread that receives
 * requests and replies to each sender while the socket stays open. stopServerAutoDetect removes
 * the instance and closes its socket, which ends that thread. A second start with the same server
 * ID first stops the earlier instance, and setServerProjectName changes the last field of every
 * later answer.
 */
package ServerAutoDetectPackage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 *  Lets clients find a running server: listens on the detect port (shared by the servers of one machine)
 *  and answers a datagram whose UTF-8 text is the task ID with one UTF-8 datagram to the sender:
 *  serverID;taskID;taskName;serverPort;projectName
 *  Other datagrams get no answer.
 */
public class ServerAutoDetect_Server
{
  /**
   * Shared by all instances and guarded by synchronizing on itself; lookups return the first entry
   * whose server ID equals the argument.
   */
  private static final ArrayList<ServerAutoDetect_Server> s_ServerAutoDetect_Servers = new ArrayList<ServerAutoDetect_Server>();

  private final String m_ServerID;
  private final String m_TaskID;
  private final String m_TaskName;
  private final int m_ServerPort;
  private volatile String m_ServerProjectName;
  private final DatagramSocket m_DatagramSocket;

  private ServerAutoDetect_Server(String p_ServerID, String p_TaskID, String p_TaskName, int p_DetectPort,
      int p_ServerPort, InetAddress p_DetectInetAddress, String p_ServerProjectName) throws SocketException
  {
    m_ServerID = p_ServerID;
    m_TaskID = p_TaskID;
    m_TaskName = p_TaskName;
    m_ServerPort = p_ServerPort;
    m_ServerProjectName = p_ServerProjectName;

    // The socket is created unbound because address reuse only takes effect when set before bind;
    // reuse is what lets the servers of one machine bind the same detect port.
    m_DatagramSocket = new DatagramSocket(null);
    m_DatagramSocket.setReuseAddress(true);
    m_DatagramSocket.bind(new InetSocketAddress(p_DetectInetAddress, p_DetectPort));
  }

  /**
   *  Starts answering searches on p_DetectPort of p_DetectInetAddress (null: every address of the
   *  machine). Gives null when the port cannot be opened.
   */
  public static ServerAutoDetect_Server startServerAutoDetect(String p_ServerID, String p_TaskID, String p_TaskName,
      int p_DetectPort, int p_ServerPort, InetAddress p_DetectInetAddress, String p_ServerProjectName)
  {
    // Closing any instance with this server ID first frees its binding and ends its thread before
    // the new socket binds.
    stopServerAutoDetect(p_ServerID);

    final ServerAutoDetect_Server o_ServerAutoDetect_Server;
    try
    {
      o_ServerAutoDetect_Server = new ServerAutoDetect_Server(p_ServerID, p_TaskID, p_TaskName, p_DetectPort,
          p_ServerPort, p_DetectInetAddress, p_ServerProjectName);
    }
    catch (SocketException e)
    {
      // On failure nothing is registered and no thread starts, so the caller's null means no
      // answers will be sent.
      System.out.println("ServerAutoDetect_Server port " + p_DetectPort + " Error: " + e.getMessage());
      return null;
    }

    synchronized (s_ServerAutoDetect_Servers)
    { s_ServerAutoDetect_Servers.add(o_ServerAutoDetect_Server); }

    // A daemon thread, so an unclosed detector never keeps the process alive.
    Thread o_Thread = new Thread(new Runnable()
    {
      public void run()
      {
        o_ServerAutoDetect_Server.answerSearches();
      }
    });
    o_Thread.setDaemon(true);
    o_Thread.start();
    return o_ServerAutoDetect_Server;
  }

  public static ServerAutoDetect_Server getServerAutoDetect_Server(String p_ServerID)
  {
    synchronized (s_ServerAutoDetect_Servers)
    {
      for (ServerAutoDetect_Server o_ServerAutoDetect_Server : s_ServerAutoDetect_Servers)
      {
        if (o_ServerAutoDetect_Server.m_ServerID.equals(p_ServerID))
        { return o_ServerAutoDetect_Server; }
      }
    }
    return null;
  }

  public static void stopServerAutoDetect(String p_ServerID)
  {
    // Lookup and removal take the lock separately; a missing ID is a no-op.
    ServerAutoDetect_Server o_ServerAutoDetect_Server = getServerAutoDetect_Server(p_ServerID);
    if (o_ServerAutoDetect_Server == null)
    { return; }

    synchronized (s_ServerAutoDetect_Servers)
    { s_ServerAutoDetect_Servers.remove(o_ServerAutoDetect_Server); }
    // A blocked receive throws and ends the answering thread.
    o_ServerAutoDetect_Server.m_DatagramSocket.close();
  }

  public void setServerProjectName(String p_ServerProjectName)
  { m_ServerProjectName = p_ServerProjectName; }

  private void answerSearches()
  {
    // One 512-byte buffer is reused for every receive; a longer request is cut to 512 bytes and so
    // cannot match a longer task ID.
    byte o_Bytes[] = new byte[512];
    DatagramPacket o_DatagramPacket = new DatagramPacket(o_Bytes, o_Bytes.length);
    // The loop ends only once the socket is closed; any other error just waits for the next
    // datagram.
    while (!m_DatagramSocket.isClosed())
    {
      // Every IOException, including the one a close raises inside a blocked receive, is swallowed
      // here and the loop test decides whether to go on.
      try
      {
        m_DatagramSocket.receive(o_DatagramPacket);
        // Only the received length is decoded: a request of exactly the task ID's bytes matches,
        // while the same text plus a trailing newline gets no answer.
        String stringSearch = new String(o_Bytes, 0, o_DatagramPacket.getLength(), StandardCharsets.UTF_8);
        if (!stringSearch.equals(m_TaskID))
        { continue; }

        // With task ID #spit#, task name N, server port 15120 and project Show A the answer reads
        // serverID;#spit#;N;15120;Show A, the name being read fresh for each answer.
        byte o_Answer[] = (m_ServerID + ";" + m_TaskID + ";" + m_TaskName + ";" + m_ServerPort + ";" + m_ServerProjectName)
            .getBytes(StandardCharsets.UTF_8);
        // The reply goes to the socket address the request came from, not to a fixed port.
        m_DatagramSocket.send(new DatagramPacket(o_Answer, o_Answer.length, o_DatagramPacket.getSocketAddress()));
      }
      catch (IOException e)
      {
      }
    }
  }
}
