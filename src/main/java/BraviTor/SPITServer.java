/*
 * Runs a UDP server for SPIT messages and keeps its ID and port in an ini file. One instance,
 * created when the class loads, reads the ini and builds a send worker and a receive worker, but
 * no thread starts until startServer opens the socket. The receive worker parses incoming
 * datagrams and passes valid messages to SPITServer_Client. Outgoing packets go into a queue that
 * the send worker drains; the socket, the queue and the stop flag are shared under s_SyncServer.
 * stopServer stops auto-detection, lets the send worker drain the queue, closes the socket and
 * writes the ini.
 */
package BraviTor;

import OS.OSChecker;

import SPITLibraryPackage.SPIT_ClientInterface;
import SPITLibraryPackage.SPIT_Message;

import SPITRemotePackage.SPITRemote;

import SPITToolsPackage.SinglePropertyChangeSupport;

import ServerAutoDetectPackage.ServerAutoDetect_Server;

import SoundPackage.SoundMixers;

import StartPackage.LiveShowMediaSystem;

import TimerPackage.JavaTimer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.UUID;

/**
 *  This class implements the open SPITProtocol-Server.
 *  The default server-port is 15120.
 *  The default frame rate is the frame rate of SoundMixers.DEFAULT_AUDIOFORMAT.
 *  
 */
public class SPITServer implements SPIT_ServerInterface
{
  
  /**
   * Pause passed to JavaTimer.sleep after each send. SEND_WAITTIME_NORMAL follows each regular
   * queued packet, and SEND_WAITTIME_MUCHMESSAGES follows each packet in the backlog that is
   * flushed at shutdown.
   */
  public static int SEND_WAITTIME_MUCHMESSAGES = 5;
  public static int SEND_WAITTIME_NORMAL = 1;
  
  /**
   * The file sits in OSChecker's user config directory, or in a subdirectory named by
   * getServer_Addition when that is non-empty.
   */
  public static String INIFILE_NAME = "LiveShow_SPITServer.ini";
  
  /**
   * Separates the name, the value and a trailing description in each ini line, as in
   * "ServerID=<id>=UUID of the SPITServer".
   */
  public static final String INIFILE_FIELDSEPERATOR = "=";
  
  public static final String INIFILE_REMARK = "//";
  
  /**
   * A fresh random ID on each run unless readIni finds a ServerID entry; writeIni saves it so
   * later runs reuse it. It is stamped into broadcast message headers and is the key for
   * auto-detection.
   */
  public static String s_ServerID = UUID.randomUUID().toString();
  public static String s_ServerComputerName = "";
  public static String s_ServerName = "liveSHOW"; 
  
  /**
   * UDP port that startServer binds; readIni may replace it with the ServerPort entry.
   */
  public static int s_LocalPort = 15120;
  
  public static final String SPITSERVER_TASKID = "#spit#";
  public static String SPITSERVER_TASKNAME = "liveShowSPIT";
 
  
  public static boolean s_ClosingProject = false;
  public static boolean s_ReportProjectSended = false;
  
  /**
   * Null while the server is stopped; it is assigned and nulled only under s_SyncServer.
   */
  private DatagramSocket m_DatagramSocket;

  private final Object m_SyncSendMessage = new Object();
  
  /**
   * True while stopped. Both worker loops run only while it is false, and it starts as true, so
   * nothing runs before startServer.
   */
  private boolean m_StopServer;
  /**
   * FIFO of outgoing packets, touched only under s_SyncServer; the send worker always takes index
   * 0.
   */
  private ArrayList<DatagramPacket> m_Send_DatagramPackets; 
  private Runnable m_Send_Runnable;
  private Thread m_SendThread;
  
  private Runnable m_RunnableReceive;
  private Thread m_ThreadReceive;

  /**
   * Guards the socket, the queue and the stop flag, and is the monitor for wait/notifyAll between
   * producers and the send worker.
   */
  private static final Object s_SyncServer = new Object();
  /**
   * The float frame rate is truncated to an int, e.g. 44100.0 becomes 44100; it is sent in project
   * report messages.
   */
  private static int s_FramesPerSecond = (int)SoundMixers.DEFAULT_AUDIOFORMAT.getFrameRate();
  
  
  private static SinglePropertyChangeSupport s_SinglePropertyChangeSupport = new SinglePropertyChangeSupport(SPITServer.class);
  public static SinglePropertyChangeSupport getPropertyChangeSupport() 
  {
    return s_SinglePropertyChangeSupport;
  }
  
  
  /**
   * Static initializers run in textual order, so this must stay below the static fields the
   * constructor reads and overwrites (s_ServerID, s_LocalPort, s_SyncServer).
   */
  public static SPITServer s_SelfReference=new SPITServer();
  
  /**
   * readIni runs before anything else uses s_ServerID or s_LocalPort, so the saved values take
   * effect. The initRunnable calls only build the workers; threads start in startServer.
   */
  public SPITServer()
  {
    initMembers();
    readIni();
    initRunnableSend();
    initRunnableReceive();
    SPITRemote.setSPIT_ServerInterface(this);
  }
  
  
  private void initMembers()
  {
    
    m_Send_DatagramPackets = new ArrayList<DatagramPacket>();
    
    m_StopServer = true;
    try
    {
      // Falls back to an empty name if the local host cannot be resolved.
      s_ServerComputerName = InetAddress.getLocalHost().getHostName();
    }
    catch (Exception e)
    {
      s_ServerComputerName = "";
    }
  }
  
  
  /**
   * Clients are closed while the socket is still open; stopServer then closes the socket and saves
   * the ini.
   */
  public void closeInstance()
  {
    SPITServer_Client.closeAll();
    stopServer();
  }
  
  private void initRunnableReceive()
  {
    m_RunnableReceive = new Runnable()
    {
      public void run()
      {
        // One 512-byte buffer is reused for every datagram; DatagramSocket truncates longer
        // datagrams to the buffer size.
        byte o_BytesReceived[]=new byte[ 512 ];
        DatagramPacket o_DatagramPacket = new DatagramPacket(o_BytesReceived, o_BytesReceived.length);
        
        SPIT_Message o_SPIT_Message = null;
        InetAddress o_ClientInetAddress = null;
        int intClientPort = -1;
        while(!m_StopServer)
        {
          synchronized(s_SyncServer)
          {
            // Checked under the lock because closeDatagramSocket nulls the socket from another
            // thread; a missing socket sets the stop flag so the loop exits.
            if (m_DatagramSocket == null ||
                m_DatagramSocket.isClosed())
            {
              m_StopServer = true;
              continue;
            }
          }
          
          try
          {
            // A SocketTimeoutException just retries. Any other exception, such as the one receive
            // throws once closeDatagramSocket closes the socket, stops the loop.
            m_DatagramSocket.receive(o_DatagramPacket);
          }
          catch (SocketTimeoutException e_SocketTimeoutException) 
          {
            continue;
          }
          catch (Exception e)
          {
            m_StopServer = true;
            continue;
          }
          
          // Only the received length is parsed. Messages that fail to parse, or lack a header or
          // an OP part, are dropped without reply.
          o_SPIT_Message = SPIT_Message.createSPIT_Message(o_DatagramPacket.getData(), o_DatagramPacket.getLength());
          
          if(o_SPIT_Message == null)
          {
            continue;
          }
          
          if(o_SPIT_Message.getHeader() == null)
          {
            o_SPIT_Message = null;
            continue;
          }
          
          if(o_SPIT_Message.getOPPart() == null)
          {
            o_SPIT_Message = null;
            continue;
          }
          
          o_ClientInetAddress = o_DatagramPacket.getAddress();
          intClientPort = o_DatagramPacket.getPort();
          
          // The sender's address and port go with the message so that SPITServer_Client can map it
          // to a client and answer it.
          SPITServer_Client.parseSPIT_Message(o_ClientInetAddress, intClientPort, o_SPIT_Message);

        }
      }
    };
  }
  
  public int getSPIT_ClientInterfaceCount()
  {
    return SPITServer_Client.s_SPITClientTableModel.size();
  }
  
  public boolean sendedReportProject()
  {
    return s_ReportProjectSended;
  }
  
  /**
   * Sends to every registered client except p_ExcludedClient; null excludes none. The shared
   * message's header is rewritten for each client, so afterwards it holds the last client's ID.
   * The result is true if at least one client send succeeded. The message is then passed to
   * SPIT_Message.addEmpty whether or not it was sent.
   */
  public boolean sendSPIT_Message(SPIT_Message p_SPIT_Message,SPIT_ClientInterface p_ExcludedClient)
  {
    boolean boolSended = false;
    SPIT_ClientInterface o_SPIT_ClientInterface = null;
    
    int intSPIT_ClientInterfaceCount = SPITServer_Client.s_SPITClientTableModel.size();
    for(int intClient=0;intClient<intSPIT_ClientInterfaceCount;intClient++)
    {
      o_SPIT_ClientInterface = SPITServer_Client.s_SPITClientTableModel.getSPIT_ClientInterface(intClient);
      
      if(   o_SPIT_ClientInterface != null
         && o_SPIT_ClientInterface != p_ExcludedClient)
      {
        p_SPIT_Message.getHeader().setServerID(s_ServerID);
        p_SPIT_Message.getHeader().setClientID(o_SPIT_ClientInterface.getID());
        
        if(o_SPIT_ClientInterface.sendSPIT_Message_ForAllClients(p_SPIT_Message))
        {
          boolSended = true;
        }
        
        
      }
    }
    
    SPIT_Message.addEmpty(p_SPIT_Message);
    
    return boolSended;
  }
  
  /**
   * Sends to one address through the shared instance's socket. Null input, a negative port or a
   * missing or closed socket gives false. True only means the packet was queued, not that it went
   * out.
   */
  public static boolean sendSPIT_Message(SPIT_Message p_SPIT_Message,
                                         InetAddress p_InetAddress,int p_Port)
  {
    if(p_SPIT_Message == null)
    {
      return false;
    }
    
    if(p_InetAddress == null)
    {
      return false;
    }
    
    if(p_Port < 0)
    {
      return false;
    }
    
    DatagramSocket o_DatagramSocket = s_SelfReference.getDatagramSocket();
    
    if(o_DatagramSocket == null)
    {
      return false;
    }
    
    if(o_DatagramSocket.isClosed())
    {
      return false;
    }
      
    
    byte o_MessageBytes[] = p_SPIT_Message.getMessageBytes();
    if(o_MessageBytes == null)
    {
      return false;
    }
    
    
    // The bytes are copied into a buffer from SPIT_Message.getDataBytes; the send worker passes
    // that buffer to SPIT_Message.addEmpty after sending.
    byte o_DataBytes[] = SPIT_Message.getDataBytes(o_MessageBytes.length);
    System.arraycopy(o_MessageBytes, 0, o_DataBytes, 0, o_DataBytes.length);
    
    
    DatagramPacket o_DatagramPacket = new DatagramPacket(o_DataBytes,
                                                         o_DataBytes.length,
                                                         p_InetAddress,
                                                         p_Port);
    
    return s_SelfReference.addDatagramPacketToSend(o_DatagramPacket);
  }

  

  
  /**
   * Queues the packet under the lock and wakes the send worker from its wait. It is rejected while
   * the server is stopped or has no open socket.
   */
  private boolean addDatagramPacketToSend(DatagramPacket p_DatagramPacket)
  {
    if(p_DatagramPacket == null)
    {
      return false;
    }

    synchronized(s_SyncServer)
    {
      if(m_StopServer)
      {
        return false;
      }
      
      if(m_DatagramSocket == null)
      {
        return false;
      }
          
      if(m_DatagramSocket.isClosed())
      {
        return false;
      }
      
      m_Send_DatagramPackets.add(p_DatagramPacket);
      s_SyncServer.notifyAll();
      
    }
    
    return true;
  }
  

    /**
     * The send worker waits for packets and sends them one at a time. On stop it takes what is
     * still queued as a backlog and flushes that after the loop.
     */
    private void initRunnableSend()
    {
      m_Send_Runnable = new Runnable()
      {
        public void run()
        {
          DatagramPacket o_DatagramPacket = null;

          ArrayList<DatagramPacket> o_Rest_DatagramPackets = null;
          
          // Supplies the pauses between sends and is closed when the worker ends.
          JavaTimer o_JavaTimer = new JavaTimer();
          
          while(!m_StopServer)
          {
            
            synchronized(s_SyncServer)
            {
              // Idles for at most 2000 ms. addDatagramPacketToSend or closeDatagramSocket wakes it
              // sooner through notifyAll.
              if(m_Send_DatagramPackets.size()<=0)
              {
                try
                {
                  s_SyncServer.wait(2000);
                }
                catch (Exception e) {}
                
                // If the socket is gone, the loop ends. What is still queued is taken as the backlog
                // below, where its sends fail.
                if (m_DatagramSocket == null ||
                    m_DatagramSocket.isClosed())
                {
                  break;
                }
              }
              
              // When stopping, the queue is copied as the backlog and cleared, and continue lets
              // the while condition end the loop.
              if(m_StopServer)
              {
                if(m_Send_DatagramPackets.size()>0)
                {
                  o_Rest_DatagramPackets = new ArrayList<DatagramPacket>(m_Send_DatagramPackets.size());
                  o_Rest_DatagramPackets.addAll(m_Send_DatagramPackets);
                }
                m_Send_DatagramPackets.clear();
                continue;
              }
              
              // Still empty after a timeout or a spurious wakeup, so wait again.
              if(m_Send_DatagramPackets.size()<=0)
              {
                continue;
              }
            }
            
            
            o_DatagramPacket = null;
            
            synchronized(s_SyncServer)
            {
            
              // The send and the pause both happen while holding the lock, so producers calling
              // addDatagramPacketToSend wait during them.
              if(m_Send_DatagramPackets.size()>0)
              {
                o_DatagramPacket = m_Send_DatagramPackets.get(0);
                
                try
                {
                  m_DatagramSocket.send(o_DatagramPacket);
                  o_JavaTimer.sleep(SEND_WAITTIME_NORMAL);
                }
                catch (Exception e)
                {
                  System.out.println("SPITServer m_Send_Runnable sendDatagramm to: " + o_DatagramPacket.getAddress() + " Error:");
                  System.out.println("     " + e.getMessage());
                  
                }

                // Removed even when the send threw, so a failing packet is not retried forever.
                m_Send_DatagramPackets.remove(0);
                
                // The packet's buffer, taken from SPIT_Message.getDataBytes, goes back through
                // addEmpty once it is sent.
                SPIT_Message.addEmpty(o_DatagramPacket.getData());
              }
            }
            
          } // while
          
          // The loop can also end at its condition, before the stop branch has copied the queue.
          synchronized(s_SyncServer)
          {
            if(o_Rest_DatagramPackets == null)
            {
              o_Rest_DatagramPackets = new ArrayList<DatagramPacket>(m_Send_DatagramPackets);
            }
          }
          
          // Flushes the backlog with the longer pause. The first exception, for example from a
          // socket that is already closed, drops the rest of the backlog.
          if(o_Rest_DatagramPackets != null)
          {
            try
            {
              for(int intMessage=0;intMessage<o_Rest_DatagramPackets.size();intMessage++)
              {
                o_DatagramPacket = o_Rest_DatagramPackets.get(intMessage);
                m_DatagramSocket.send(o_DatagramPacket);
                o_JavaTimer.sleep(SEND_WAITTIME_MUCHMESSAGES);

                SPIT_Message.addEmpty(o_DatagramPacket.getData());
              }
              o_Rest_DatagramPackets.clear();
            }
            catch (Exception e) {}
          }
          
          // Leaves the queue empty for the next startServer.
          synchronized(s_SyncServer)
          {
            m_Send_DatagramPackets.clear();
          }

          o_JavaTimer.close();
          
        }
      };
    }
    
    public static void close()
    {
      if (s_SelfReference!=null)
        s_SelfReference.closeInstance();
    }
    
    /**
     * Order: flag the close and clear the reported flag, notify SPITRemote, broadcast the close
     * message while the project name is still available, then reset the object and type state. The
     * message pool is cleared last, after the broadcast.
     */
    public static void closeProject()
    {
      s_ClosingProject=true;  
      s_ReportProjectSended = false;
      SPITRemote.parseCloseSPITProject_Server();
      
      SPIT_Message o_SPIT_Message = SPIT_Message.createCloseSPITProject(LiveShowMediaSystem.getLiveShowProjectDescription().getProjectName());
      SPITServer_Client.sendSPIT_Message(o_SPIT_Message,null);
      
      LiveShowSPITObject.parseCloseProject();
      SPIT_Type.parseCloseProject();
      SPIT_Message.poolClear();
      
    }
    
    /**
     * Starts the server if it is stopped, resets the project state, then broadcasts a project
     * report with the project name in both name fields and the current frame rate, and marks the
     * project as reported.
     */
    public static void newProject(boolean p_EmptyProject)
    {

      if (s_SelfReference!=null)
      {
        s_SelfReference.startServer();
      }
      
      s_ClosingProject=false;
      
      LiveShowSPITObject.parseNewProject();
      SPIT_Type.parseNewProject();

      
      SPIT_Message o_SPIT_Message = SPIT_Message.createReportSPITProject(LiveShowMediaSystem.getProjectName(),
                                                             LiveShowMediaSystem.getProjectName(),
                                                             getFramesPerSecond());
      SPITServer_Client.sendSPIT_Message(o_SPIT_Message,null);
      
      s_ReportProjectSended=true;
      
    }

    /**
     * Same as newProject without resetting objects and types: ensures the server runs and
     * re-broadcasts the project report.
     */
    public static void savedProject()
    {
      
      if (s_SelfReference!=null)
      {
        s_SelfReference.startServer();
      }
      
      s_ClosingProject=false;
      
      SPIT_Message o_SPIT_Message = SPIT_Message.createReportSPITProject(LiveShowMediaSystem.getProjectName(),
                                                             LiveShowMediaSystem.getProjectName(),
                                                             getFramesPerSecond());
      SPITServer_Client.sendSPIT_Message(o_SPIT_Message,null);

      s_ReportProjectSended=true;
      
    }
    
    public static boolean getClosingProject()
    {
      return s_ClosingProject;
    }
    
    /**
     * If the server already runs, only the project name announced by auto-detection is updated.
     */
    public void startServer()
    {
      if (m_StopServer==false)
      {
        ServerAutoDetect_Server o_ServerAutoDetect_Server=ServerAutoDetect_Server.getServerAutoDetect_Server(s_ServerID);
        if (o_ServerAutoDetect_Server!=null)
        {
          o_ServerAutoDetect_Server.setServerProjectName(LiveShowMediaSystem.getProjectName());
        }
              return;
          }
    
      // Cleared before the socket opens so the workers' loops run once started; if binding fails
      // it is set back to true.
      m_StopServer = false;
      
      synchronized (s_SyncServer)
      {
        try
        {
          m_DatagramSocket = new DatagramSocket(s_LocalPort);
          
          try
          {
            // Larger buffers are only a preference, so a failure here is ignored and the server
            // keeps running.
            m_DatagramSocket.setSendBufferSize(65024);
            m_DatagramSocket.setReceiveBufferSize(65024);
          }
          catch (Exception e) {}
        }
        catch (Exception e)
        {
          m_DatagramSocket = null;
          m_StopServer = true;
          return;
        }
      }
      
      // Both threads start only after the socket exists, so neither sees a null socket on its
      // first check.
      m_SendThread = new Thread(m_Send_Runnable);
      m_SendThread.start();
      
      Thread o_Thread = new Thread(m_RunnableReceive);
      o_Thread.start();
      
      // Announces this server by ID through ServerAutoDetect_Server, using 15110 as its port and
      // s_LocalPort as the SPIT port, along with the current project name.
      ServerAutoDetect_Server.startServerAutoDetect(s_ServerID,
                                                    SPITSERVER_TASKID,
                                                    SPITSERVER_TASKNAME,
                                                    15110, 
                                                    s_LocalPort, 
                                                    null, 
                                                    LiveShowMediaSystem.getProjectName());
    }
    /**
     * Sets the stop flag first so no new packets are queued, then stops auto-detection and closes
     * the socket. Writing the ini last saves the current ID and port.
     */
    public void stopServer()
    {
      m_StopServer = true;
      
      synchronized (s_SyncServer)
      {
        ServerAutoDetect_Server.stopServerAutoDetect(s_ServerID);
      }
      
      
      closeDatagramSocket();
      
      writeIni();

    }
    
    /**
     * Wakes the send worker and waits up to 2000 ms for it to flush its backlog while the socket
     * is still open, then closes the socket. Closing also makes the blocked receive throw, which
     * ends the receive worker.
     */
    private void closeDatagramSocket()
    {
      synchronized (s_SyncServer)
      {
        m_StopServer = true;
        s_SyncServer.notifyAll();
      }
      
      try
      {
        if(m_SendThread != null)
        {
          m_SendThread.join(2000);
        }
      }
      catch (Exception e) {}
      m_SendThread = null;
      
        
      
      synchronized (s_SyncServer)
      {
        try
        {
          if (m_DatagramSocket != null)
            m_DatagramSocket.close();
        }
        catch (Exception e) {}

        m_DatagramSocket = null;
      }
    }

    
    public String getComputerName()
    {
      return s_ServerComputerName;
    }

    /**
     * May return null while the server is stopped.
     */
    public DatagramSocket getDatagramSocket()
    {
      return m_DatagramSocket;
    }
    
    /**
     * Hands out the shared lock object m_SyncSendMessage.
     */
    public Object getSyncSendMessage()
    {
      return m_SyncSendMessage;
    }
    


    
    /**
     * Reads ServerID and ServerPort from the ini. Names are matched case-insensitively. Lines with
     * fewer than two fields or a blank value are skipped, and the third field is ignored. A
     * missing file returns false.
     */
    public boolean readIni()
     {

       String stringSPITServerAddition = getServer_Addition();
       
       String stringFileName;
       
       if(   stringSPITServerAddition != null
          && stringSPITServerAddition.length() > 0)
       {
         stringFileName = OSChecker.getPathUserHomeConfigDirectory() + "/" + stringSPITServerAddition + "/" + INIFILE_NAME;
       }
       else
       {
         stringFileName = OSChecker.getPathUserHomeConfigDirectory() + "/" + INIFILE_NAME;
       }
       
       File o_FileIni = new File(stringFileName);
       if(!o_FileIni.exists())
       {
         return false;
       }

       boolean boolIni = false;

       FileReader o_FileReaderIni = null;
       BufferedReader o_BufferedReader = null;
      
       String stringPropertyName, stringPropertyValue;
       
       try
       {
          o_FileReaderIni = new FileReader(o_FileIni);
          o_BufferedReader = new BufferedReader(o_FileReaderIni);
          
          
          String stringLine = o_BufferedReader.readLine();
          String stringPair[] = null;

          
          while(stringLine!=null)
          {
            // Only the text between the first and second separator is used as the value:
            // "ServerPort=15121=port of the SPITServer" splits into three parts and sets
            // s_LocalPort to 15121.
            stringPair = stringLine.split(INIFILE_FIELDSEPERATOR);
            if(stringPair == null)
            {
              stringLine =  o_BufferedReader.readLine();
              continue;
            }
            
            if(stringPair.length < 2)
            {
              stringLine =  o_BufferedReader.readLine();
              continue;
            }
            
            if(stringPair[1].trim().length() > 0)
            {
              stringPropertyName = stringPair[0].trim();
              stringPropertyValue = stringPair[1].trim();
                          
              if(stringPropertyName.trim().toLowerCase().equals("ServerID".toLowerCase()))
              {
                s_ServerID = stringPropertyValue;
              }
              
              if(stringPropertyName.trim().toLowerCase().equals("ServerPort".toLowerCase()))
              {
                try
                {
                  // A value that is not a number leaves the current port unchanged.
                  s_LocalPort = Integer.valueOf(stringPropertyValue);
                }
                catch (Exception e)
                {
                }
              }
                                   
            }
            
            stringLine =  o_BufferedReader.readLine();
            
          }
          
   
       }
       catch (IOException e)
       {
       }
       
       try
       {
         if(o_BufferedReader != null)
         {
           o_BufferedReader.close();
         }
         
         if(o_FileReaderIni != null)
         {
           o_FileReaderIni.close();
         }
         
       }
       catch (IOException e)
       {
       }

       return boolIni;
     }
     
     /**
      * Serializes writeIni calls so that two writers do not interleave their delete and rewrite of
      * the file.
      */
     public static final Object s_SyncWriteIni = new Object();
     
     /**
      * Deletes any existing file and rewrites it with two lines in the readIni format. It returns
      * false if the delete fails, and true only when both lines were written; flush and close run
      * even after a write error.
      */
     public boolean writeIni()
     {
       synchronized (s_SyncWriteIni)
       {
         String stringSPITServerAddition = getServer_Addition();
         File o_FileIni;
         
          try
          {
            boolean boolOK = true;
            String stringFileName;
            
            if(   stringSPITServerAddition != null
                && stringSPITServerAddition.length() > 0)
            {
              stringFileName = OSChecker.getPathUserHomeConfigDirectory() + "/" + stringSPITServerAddition + "/" + INIFILE_NAME;
            }
            else
            {
              stringFileName = OSChecker.getPathUserHomeConfigDirectory() + "/" + INIFILE_NAME;
            }
            
            o_FileIni = new File(stringFileName);
            if(o_FileIni.exists())
            {
              boolOK = o_FileIni.delete();
            }
            
            if(!boolOK)
            {
              return false;
            }
          }
         catch (Exception e)
         {
           return false;
         }
         
         boolean boolIni = false;
         FileWriter o_FileWriterIni = null;
         BufferedWriter o_BufferedWriter = null;
         
         try
         {
            o_FileWriterIni = new FileWriter(o_FileIni);
            o_BufferedWriter = new BufferedWriter(o_FileWriterIni);
            
            
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.delete(0,stringBuilder.length());
            stringBuilder.append("ServerID");
            stringBuilder.append(INIFILE_FIELDSEPERATOR);
            stringBuilder.append(s_ServerID);
            stringBuilder.append(INIFILE_FIELDSEPERATOR);
            stringBuilder.append("UUID of the SPITServer");
            o_BufferedWriter.append(stringBuilder.toString());
            o_BufferedWriter.newLine();
            
            stringBuilder.delete(0,stringBuilder.length());
            stringBuilder.append("ServerPort");
            stringBuilder.append(INIFILE_FIELDSEPERATOR);
            stringBuilder.append(s_LocalPort);
            stringBuilder.append(INIFILE_FIELDSEPERATOR);
            stringBuilder.append("port of the SPITServer");
            o_BufferedWriter.append(stringBuilder.toString());

           
            boolIni = true;
         }
         catch (IOException e)
         {
         }
         
         try
         {
           if(o_BufferedWriter != null)
           {
             o_BufferedWriter.flush();
             o_BufferedWriter.close();
           }
           if(o_FileWriterIni != null)
           {
             o_FileWriterIni.close();
           }
         }
         catch (IOException e)
         {
         }
         
         return boolIni;
       }
     }
    
    /**
     * Empty, so the ini path is the config directory root.
     */
    public String getServer_Addition()
    {
      return "";
    }
    
    /**
     * Values below 1 are clamped to 1 (0 becomes 1). The value is stored in the static field
     * shared by all project report messages.
     */
    public void setFramesPerSecond(int p_FramesPerSecond)
    {
      if (p_FramesPerSecond<1)
          p_FramesPerSecond=1;
      s_FramesPerSecond=p_FramesPerSecond;
    }
    
    public static int getFramesPerSecond()
    {
      return s_FramesPerSecond;
    }
}
