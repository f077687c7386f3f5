/*
 * Keeps one object per remote client connected to this server and routes every datagram message
 * between the server and that client. The static parseSPIT_Message finds the sender in the shared
 * client table by ID, address and port; a Connect creates and registers a new client. Any other
 * message goes to that client's checkParseSPIT_Message, which restores the order of numbers 1 to
 * 255 and passes each message to parseSPIT_Message. That method hands it to a handler, and most
 * handlers feed the watchdog before forwarding to SPIT_Type, LiveShowSPITObject or
 * SPIT_ActionPlayer. Outgoing messages are numbered under a lock and then returned to the message
 * pool, and close() tears everything down once.
 */
package BraviTor;

import GUID.LiveGUID;

import LiveShowObjectPackage.LiveShowObjectInterface;

import MediaVirtualPackage.LiveShowMediaVIP;

import PlayMediaPackage.PlayMedia;

import SPITActionPackage.SPIT_ActionPlayer;

import SPITLibraryPackage.SPIT_ClientInterface;
import SPITLibraryPackage.SPIT_Message;
import SPITLibraryPackage.SPIT_Object_Interface;
import SPITLibraryPackage.SPIT_Type_Interface;
import SPITLibraryPackage.SPIT_Watchdog;

import SPITModelPackage.SPITClientTableModel;

import SPITRemotePackage.SPITRemote;

import SPITToolsPackage.SinglePropertyChangeSupport;

import StartPackage.LiveShowMediaSystem;

import TimerPackage.JavaTimer;

import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Each instance holds one client's address, both message counters and its watchdog; the static
 * members manage the table of all instances.
 */
public class SPITServer_Client implements SPIT_ClientInterface
{
    /**
     * Reads the size without taking s_SyncObject, so the count can change while other threads add
     * or remove clients.
     */
    public static int getSPITClientsCount()
    { return s_SPITClientTableModel.size(); }

    // size of m_OvertakingSPIT_Messages
    public static int s_MAX_OVERTAKING_SPIT_MESSAGES = 10;

    // Class members and methodes
    public static SPITClientTableModel s_SPITClientTableModel = new SPITClientTableModel();
    /**
     * Lock guarding s_SPITClientTableModel when clients are added in parseConnect, removed in
     * close(), read by closeAll() or searched by address.
     */
    private static final Object s_SyncObject = new Object();

    // PropertyChagne
    public final static String PROP_CLIENTPROJECTNAME = "clientProjectName";
    /**
     * Fired by close() with this client as the old value and null as the new one, so listeners
     * learn which client went away.
     */
    public final static String PROP_CLIENTSPITPROJECTCLOSED = "clientClosed";

    // Class specivics
    private InetAddress m_InetAddress;
    /**
     * UDP port of the client; with m_InetAddress and m_ID it must match for an incoming message to
     * reach this object.
     */
    private int m_Port;

    // MessageNumber_Send -> client has chance to check if it has lost a message
    private int m_MessageNumber_Send;
    // MessageNumber_Received -> server has chance to check if it has lost a message
    private int m_MessageNumber_Received;
    /**
     * Serialises numbering and sending, so the receive thread and the project-transfer thread
     * never stamp the same number or send out of number order.
     */
    private final Object m_SyncMessageNumber = new Object();

    // Client identifications
    private String m_ID;
    private String m_Name;
    private String m_ClientComputerName;
    /**
     * Never null: setClientProjectID turns null into an empty string.
     */
    private String m_ClientSPITProjectID;
    /**
     * Never null: starts empty, and setClientProjectName ignores null.
     */
    private String m_ClientSPITProjectName;
    // If added MessageNumber_Received is out of sequence, messages
    // accumulate here until in right sequence
    private ArrayList<SPIT_Message> m_OvertakingSPIT_Messages;

    /**
     * Server address and port as reported by the client in its Connect message, not as read from
     * the socket.
     */
    private String m_ServerIP;
    private int m_ServerPort;

    // Client is transfering its SPIT Project
    private boolean m_TransferringProject;

    // Watchdog checks if client is lost
    private SPIT_Watchdog m_SPIT_Watchdog;

    /**
     * Used only by sleepSend to pause between the many messages of a project transfer.
     */
    private JavaTimer m_JavaTimer;

    // is closing or closed
    private boolean m_Closed;

    // SPITClientChange change project name
    private SinglePropertyChangeSupport m_SinglePropertyChangeSupport;

    /**
     * Builds a client from a Connect message; parseConnect calls resetMessageNumberReceived and
     * registers it in the table right after.
     */
    public SPITServer_Client(
        String p_ID,
        String p_ClientComputerName,
        String p_Name,
        InetAddress p_InetAddress,
        int p_Port,
        String p_ServerIP,
        int p_ServerPort)
    {
        // Must run first: it gives defaults to every field, and the assignments below then
        // overwrite ID, names, address and port, so the GUID made there is replaced by p_ID.
        initMembers();
        m_ID = p_ID;
        m_ClientComputerName = p_ClientComputerName;
        m_Name = p_Name;
        m_InetAddress = p_InetAddress;
        m_Port = p_Port;

        m_ServerIP = p_ServerIP;
        m_ServerPort = p_ServerPort;
    }
    private void initMembers()
    {
        m_Closed = false;

        m_ID = LiveGUID.getGUID();
        m_InetAddress = null;
        m_Name = "";
        m_ClientComputerName = "";
        m_ClientSPITProjectID = "";
        m_ClientSPITProjectName = "";
        // Passes this client as the source, so each property event names the client it came from.
        m_SinglePropertyChangeSupport = new SinglePropertyChangeSupport(this);

        // Watchdog checks if client is lost
        m_SPIT_Watchdog = new SPIT_Watchdog(this);

        m_OvertakingSPIT_Messages = new ArrayList<SPIT_Message>();

        m_TransferringProject = false;

        // Outgoing numbers run from 1 to 255 and skip 0, which checkParseSPIT_Message treats as
        // outside the sequence.
        m_MessageNumber_Send = 1;
        // A negative value means no message has been counted yet, so the next numbered message is
        // taken as the new starting point.
        m_MessageNumber_Received = -1;

        m_JavaTimer = new JavaTimer();
    }
    // *** SPIT_Client Interface implementation *****************************************************

    public void close()
    {
        // Makes close() run only once, even when it is reached again from parseDisconnect,
        // watchdogMissed, a full overtaking queue or closeAll.
        if (m_Closed)
        { return; }

        // Set before teardown, so checkParseSPIT_Message rejects anything that arrives while
        // closing.
        m_Closed = true;

        // Watchdog checks if client is lost
        m_SPIT_Watchdog.close();

        // Drops the types and objects this client reported, just as a CloseSPITProject message
        // does.
        SPIT_Type.parseCloseProject_Client(this);
        LiveShowSPITObject.parseCloseProject_Client(this);

        // Taking the shared lock keeps the removal from clashing with a lookup or an add on
        // another thread.
        synchronized(s_SyncObject)
        {
            s_SPITClientTableModel.removeSPIT_ClientInterface(this);
        }

        // Listeners are told before the Disconnect is sent; they see this client as the old value.
        m_SinglePropertyChangeSupport.firePropertyChange(PROP_CLIENTSPITPROJECTCLOSED, this, null);
        m_TransferringProject = false;

        // Sending still works after m_Closed is set, because sendSPIT_Message does not check that
        // flag, so the client is told it was dropped.
        SPIT_Message o_SPIT_Message = SPIT_Message.createDisconnect();
        sendSPIT_Message(o_SPIT_Message);
        System.out.println("SPITServer_Client DISCONNECT Address: " + m_InetAddress);
    }

    public String getID()
    { return m_ID; }

    public String getServerID()
    { return SPITServer.s_ServerID; }

    public String getName()
    { return m_Name; }

    public String getClientComputerName()
    { return m_ClientComputerName; }

    public String getServerIP()
    { return m_ServerIP; }

    public int getServerPort()
    { return m_ServerPort; }

    public String getServerComputerName()
    { return SPITServer.s_ServerComputerName; }

    public String getServerName()
    { return SPITServer.s_ServerName; }

    /**
     * Does nothing; the server's project name always comes from LiveShowMediaSystem in
     * getServerProjectName.
     */
    public void setServerProjectName(String p_ServerProjectName)
    { }

    public String getServerProjectName()
    { return LiveShowMediaSystem.getLiveShowProjectDescription().getProjectName(); }

    /**
     * The buffer length of the media player is used as the step time; parseConnect sends it in the
     * ConnectAnswer to new clients.
     */
    public int getServerStepTime()
    { return PlayMedia.BUFFER_MILLISECONDS; }

    public int getServerFramesPerSecond()
    { return SPITServer.getFramesPerSecond(); }

    public void setClientProjectID(String p_ClientProjectID)
    {
        // Null and an empty ID are treated the same, keeping the field non-null for the equals
        // below.
        if (p_ClientProjectID == null)
        { p_ClientProjectID = ""; }

        // Unlike setClientProjectName, a change of ID fires no property event.
        if (p_ClientProjectID.equals(m_ClientSPITProjectID))
        { return; }

        m_ClientSPITProjectID = p_ClientProjectID;
    }
    public String getClientProjectID()
    { return m_ClientSPITProjectID; }

    public void setClientProjectName(String p_ClientProjectName)
    {
        // Null is ignored rather than cleared; parseCloseSPITProject passes an empty string to
        // clear the name.
        if (p_ClientProjectName == null)
        { return; }
        // An unchanged name fires nothing, so repeated ReportSPITProject or Connect messages do
        // not flood listeners.
        if (m_ClientSPITProjectName.equals(p_ClientProjectName))
        { return; }
        String oldValue = m_ClientSPITProjectName;
        m_ClientSPITProjectName = p_ClientProjectName;

        // Reaches listeners through m_SinglePropertyChangeSupport under PROP_CLIENTPROJECTNAME,
        // with the old and new names.
        firePropertyChange(PROP_CLIENTPROJECTNAME, oldValue, m_ClientSPITProjectName);
    }
    public String getClientProjectName()
    { return m_ClientSPITProjectName; }

    public InetAddress getInetAddress()
    { return m_InetAddress; }
    public String getIPAddress()
    {
        // Reads the field once into a local, so the null check and the call below use the same
        // reference.
        InetAddress o_InetAddress = m_InetAddress;
        if (o_InetAddress == null)
        { return ""; }
        return o_InetAddress.getHostAddress();
    }

    public int getPort()
    { return m_Port; }

    public int getMessageNumberSend()
    { return m_MessageNumber_Send; }
    /**
     * 0 is ignored, any other value outside 1 to 255 restarts the counter at 1, for example 300
     * becomes 1.
     */
    public void setMessageNumberSend(int p_MessageNumber)
    {
        if (p_MessageNumber == 0)
        { return; }
        if (p_MessageNumber <= 255 &&
            p_MessageNumber >= 1)
        { m_MessageNumber_Send = p_MessageNumber; }
        else
        { m_MessageNumber_Send = 1; }
    }
    /**
     * Called on every Connect, so a client that reconnects starts a fresh incoming sequence; held
     * messages from the old sequence are dropped, since their numbers would no longer fit.
     */
    public void resetMessageNumberReceived()
    {
        m_MessageNumber_Received = -1;
        m_OvertakingSPIT_Messages.clear();
    }
    public int getMessageNumberReceived()
    { return m_MessageNumber_Received; }
    /**
     * Same clamping as setMessageNumberSend: 0 leaves the value alone, anything outside 1 to 255
     * becomes 1.
     */
    public void setMessageNumberReceived(int p_MessageNumber)
    {
        if (p_MessageNumber == 0)
        { return; }
        if (p_MessageNumber <= 255 &&
            p_MessageNumber >= 1)
        { m_MessageNumber_Received = p_MessageNumber; }
        else
        { m_MessageNumber_Received = 1; }
    }


    /**
     * Restores message order on top of UDP. A message with the expected next number is parsed at
     * once, followed by any held messages that now fit. Any other number, a repeat included, is
     * held until its turn comes. If the hold queue is full, the client is closed. The result is
     * false when a parse failed or the message was refused.
     */
    public boolean checkParseSPIT_Message(SPIT_Message p_SPIT_Message)
    {
        if (p_SPIT_Message == null)
        { return false; }
        // A closed client has already left the table; late datagrams for it are dropped here.
        if (m_Closed)
        { return false; }

        SPIT_Message.Header o_Header = p_SPIT_Message.getHeader();
        SPIT_Message.OPPart o_OPPart = p_SPIT_Message.getOPPart();
        if (o_Header == null || o_OPPart == null)
        {
            System.out.println("SPITServer_Client parseSPIT_Message Header or OPPart wrong");
            return false;
        }
        // UDP can lose or change message numbers
        // UDP can change message order

        // check if any message is loosed until now
        int intActualMessageNumber = p_SPIT_Message.getMessageNumber();

        // MessageNumber 0 --> accepted
        if (intActualMessageNumber == 0)
        {
            // Number 0 bypasses ordering and leaves m_MessageNumber_Received untouched.
            return parseSPIT_Message(p_SPIT_Message);
        }

        // First numbered message after a connect or reset: whatever number it carries becomes the
        // start of the sequence, for example 37, and the next expected is 38.
        if (m_MessageNumber_Received < 0)
        {
            setMessageNumberReceived(intActualMessageNumber);
            return parseSPIT_Message(p_SPIT_Message);
        }

        // The expected number wraps past 255 to 1: if 255 was the last received, 1 comes next.
        int intNextMessageNumber = m_MessageNumber_Received + 1;
        if (intNextMessageNumber > 255 ||
            intNextMessageNumber < 1)
        { intNextMessageNumber = 1; }

        if (intActualMessageNumber == intNextMessageNumber)
        {
            boolean boolParsed = true;
            // The counter is raised before parsing, so a handler that reads it, or that calls
            // resetMessageNumberReceived, sees the new value.
            setMessageNumberReceived(intActualMessageNumber);
            if (!parseSPIT_Message(p_SPIT_Message))
            { boolParsed = false; }
            // if waiting messages can now parsed inclrease lastmessagenumber
            while (m_OvertakingSPIT_Messages.size() > 0)
            {
                // Recomputed for each pass, because every held message that is parsed moves the
                // expected number on by one.
                intNextMessageNumber = m_MessageNumber_Received + 1;
                if (intNextMessageNumber > 255 ||
                    intNextMessageNumber < 1)
                { intNextMessageNumber = 1; }

                // The queue is kept sorted by addOvertakingSPIT_Message, so only its head can be
                // the next expected message.
                SPIT_Message o_OvertakingSPIT_Message = m_OvertakingSPIT_Messages.get(0);
                int intOvertakingMessageNumber = o_OvertakingSPIT_Message.getMessageNumber();
                // A gap stays open: if 40 is expected and the head is 41, the loop stops and 41
                // waits for 40.
                if (intOvertakingMessageNumber == intNextMessageNumber)
                {
                    System.out.println("        SPITServer_Client checkParseSPIT_Message SPIT_Message parse overtaking message: " +
                        intOvertakingMessageNumber + "   OPFlag: " + o_OvertakingSPIT_Message.getOPFlag());
                    setMessageNumberReceived(intOvertakingMessageNumber);
                    if (!parseSPIT_Message(o_OvertakingSPIT_Message))
                    { boolParsed = false; }
                    // Removed only after parsing; the queue cannot change meanwhile, because a
                    // parse that calls close() leaves the list untouched.
                    m_OvertakingSPIT_Messages.remove(0);
                }
                else
                { break; }
            }
            // False if any parse in this call failed, even when later held messages succeeded.
            return boolParsed;
        }
        else    // overtaken
        {
            System.out.println("SPITServer_Client Client: " + m_ClientComputerName +
                " checkParseSPIT_Message SPIT_Message " + intActualMessageNumber + " has overtaken " + intNextMessageNumber);
            // True means the message is held and not lost, so the caller counts it as handled.
            if (addOvertakingSPIT_Message(p_SPIT_Message))
            { return true; }
            // overtaken more than s_MAX_OVERTAKING_SPIT_MESSAGES
            // close this client
            close();
        }
        return false;
    }
    /**
     * Inserts a held message into the queue by distance from the last received number. With
     * m_MessageNumber_Received at 254, message 255 gets (255+255-254)%255 = 1 and message 1 gets
     * 2, so 255 stays ahead of 1 across the wrap. A null message counts as handled, and a full
     * queue returns false.
     */
    private boolean addOvertakingSPIT_Message(SPIT_Message p_SPIT_Message)
    {
        if (p_SPIT_Message == null)
        { return true; }

        // The limit is read from the public static field each time, so changing it affects every
        // client at once.
        if (m_OvertakingSPIT_Messages.size() >= s_MAX_OVERTAKING_SPIT_MESSAGES)
        {
            System.err.println("SPITServer_Client --------------------------------------------- SPITMessage overtaking more than " +
                s_MAX_OVERTAKING_SPIT_MESSAGES + " messages");
            return false;
        }
        // held messages are ordered by their distance from the last parsed number, so 1 follows 255
        int intMessageNumber = (p_SPIT_Message.getHeader().getMessageNumber() + 255 - m_MessageNumber_Received) % 255;
        // Equal distances insert after the existing entry, so a repeated number sits behind the
        // first copy.
        for (int intMessage = 0; intMessage < m_OvertakingSPIT_Messages.size(); intMessage++)
        {
            SPIT_Message o_OvertakingSPIT_Message = m_OvertakingSPIT_Messages.get(intMessage);
            int intOvertakingMessageNumber = (o_OvertakingSPIT_Message.getHeader().getMessageNumber() + 255 - m_MessageNumber_Received) % 255;
            if (intMessageNumber < intOvertakingMessageNumber)
            {
                m_OvertakingSPIT_Messages.add(intMessage, p_SPIT_Message);
                return true;
            }
        }
        // No held message is further away, so the new one goes to the tail.
        m_OvertakingSPIT_Messages.add(p_SPIT_Message);
        return true;
    }


    /**
     * Picks the handler from the concrete type of the OP part and returns its result; types with
     * no handler give false. The message object is given back to the pool on every path past the
     * header check, so callers must not use it after this returns.
     */
    public boolean parseSPIT_Message(SPIT_Message p_SPIT_Message)
    {
        if (p_SPIT_Message == null)
        { return false; }

        boolean boolOK = false;

        SPIT_Message.Header o_Header = p_SPIT_Message.getHeader();
        SPIT_Message.OPPart o_OPPart = p_SPIT_Message.getOPPart();

        // A message missing its header or OP part is not returned to the pool here.
        if (o_Header == null || o_OPPart == null)
        { return false; }

        // Messages that can used server client
        if (o_OPPart instanceof SPIT_Message.Disconnect)
        { boolOK = parseDisconnect((SPIT_Message.Disconnect)o_OPPart); }
        else if (o_OPPart instanceof SPIT_Message.Watchdog)
        { boolOK = parseWatchdog((SPIT_Message.Watchdog)o_OPPart); }
        else if (o_OPPart instanceof SPIT_Message.WatchdogAnswer)
        { boolOK = parseWatchdogAnswer((SPIT_Message.WatchdogAnswer)o_OPPart); }

        // Messages from client to server
        if (o_OPPart instanceof SPIT_Message.ReportSPITProject)
        { boolOK = parseReportSPITProject((SPIT_Message.ReportSPITProject)o_OPPart); }

        // This if starts a second chain apart from the ReportSPITProject check above it, so a
        // ReportSPITProject goes through both checks and only its own handler matches.
        if (o_OPPart instanceof SPIT_Message.CloseSPITProject)
        { boolOK = parseCloseSPITProject((SPIT_Message.CloseSPITProject)o_OPPart); }
        else if (o_OPPart instanceof SPIT_Message.RequestProjectTransfer)
        { boolOK = parseRequestProjectTransfer((SPIT_Message.RequestProjectTransfer)o_OPPart); }

        else if (o_OPPart instanceof SPIT_Message.StartProjectTransfer)
        { boolOK = parseStartProjectTransfer((SPIT_Message.StartProjectTransfer)o_OPPart); }
        else if (o_OPPart instanceof SPIT_Message.EndProjectTransfer)
        { boolOK = parseEndProjectTransfer((SPIT_Message.EndProjectTransfer)o_OPPart); }

        else if (o_OPPart instanceof SPIT_Message.ReportSPITType)
        { boolOK = parseReportSPITType((SPIT_Message.ReportSPITType)o_OPPart); }
        else if (o_OPPart instanceof SPIT_Message.RemoveSPITType)
        { boolOK = parseRemoveSPITType((SPIT_Message.RemoveSPITType)o_OPPart); }

        else if (o_OPPart instanceof SPIT_Message.ReportSPITObject)
        { boolOK = parseReportSPITObject((SPIT_Message.ReportSPITObject)o_OPPart); }
        else if (o_OPPart instanceof SPIT_Message.RemoveSPITObject)
        { boolOK = parseRemoveSPITObject((SPIT_Message.RemoveSPITObject)o_OPPart); }

        else if (o_OPPart instanceof SPIT_Message.PlaySPITStart)
        { boolOK = parsePlaySPITStart_Remote((SPIT_Message.PlaySPITStart)o_OPPart); }
        else if (o_OPPart instanceof SPIT_Message.PlaySPITObject)
        { boolOK = parsePlaySPITObject_Remote((SPIT_Message.PlaySPITObject)o_OPPart); }
        else if (o_OPPart instanceof SPIT_Message.PlaySPITEnd)
        { boolOK = parsePlaySPITEnd_Remote((SPIT_Message.PlaySPITEnd)o_OPPart); }
        else if (o_OPPart instanceof SPIT_Message.ReportPlayStatus)
        { boolOK = parseReportPlayStatus((SPIT_Message.ReportPlayStatus)o_OPPart); }
        // set used empty SPIT_Messages
        // no recreation will occure at operation
        SPIT_Message.addEmpty(p_SPIT_Message);
        // addEmpty above has handed the object back to the pool; only the boolean result is still
        // valid.
        return boolOK;
    }

    /**
     * Used by the static broadcast sendSPIT_Message: it numbers and sends like sendSPIT_Message
     * but does not give the message back to the pool. The same object is sent to the next client,
     * and the broadcaster recycles it once at the end.
     */
    public boolean sendSPIT_Message_ForAllClients(SPIT_Message p_SPIT_Message)
    {
        if (p_SPIT_Message == null)
        { return false; }

        boolean boolSended;
        // Numbering and sending happen under the same lock, so the numbers go out in the order
        // they were assigned.
        synchronized (m_SyncMessageNumber)
        {
            p_SPIT_Message.getHeader().setServerID(SPITServer.s_ServerID);
            p_SPIT_Message.getHeader().setClientID(m_ID);
            // The header stores the number as a byte; the counter itself stays an int from 1 to
            // 255.
            p_SPIT_Message.getHeader().setMessageNumber((byte)m_MessageNumber_Send);

            // Wraps 255 to 1, skipping 0, to match the expected next number in
            // checkParseSPIT_Message.
            if (m_MessageNumber_Send == 255)
            { m_MessageNumber_Send = 1; }
            else
            { m_MessageNumber_Send++; }

            // FOR ALL CLIENTS **********************************************************************
            boolSended = SPITServer.sendSPIT_Message(p_SPIT_Message, m_InetAddress, m_Port);
        }
        return boolSended;
    }

    /**
     * Stamps server ID, this client's ID and the next outgoing number, sends to the client's
     * address and port, then gives the message back to the pool. Callers hand over a newly created
     * message and must not touch it afterwards.
     */
    public boolean sendSPIT_Message(SPIT_Message p_SPIT_Message)
    {
        if (p_SPIT_Message == null)
        { return false; }

        boolean boolSended;
        synchronized (m_SyncMessageNumber)
        {
            p_SPIT_Message.getHeader().setServerID(SPITServer.s_ServerID);
            p_SPIT_Message.getHeader().setClientID(m_ID);
            p_SPIT_Message.getHeader().setMessageNumber((byte)m_MessageNumber_Send);

            if (m_MessageNumber_Send == 255)
            { m_MessageNumber_Send = 1; }
            else
            { m_MessageNumber_Send++; }

            // Happens inside the lock, so the project-transfer thread and the receive thread
            // cannot mix up the order of the numbers on the wire.
            boolSended = SPITServer.sendSPIT_Message(p_SPIT_Message, m_InetAddress, m_Port);
            // Recycled whether or not the send succeeded.
            SPIT_Message.addEmpty(p_SPIT_Message);
        }
        return boolSended;
    }

    /**
     * Public so it can be reached through the interface; any Disconnect from the client closes it,
     * and close() answers with one more Disconnect.
     */
    public boolean parseDisconnect(SPIT_Message.Disconnect p_Disconnect)
    {
        if (p_Disconnect == null)
        { return false; }
        // (watchdog (only server and client) do not call watchdogAnswer()
        close();
        return true;
    }


    /**
     * A Watchdog from the client proves it is alive, so the local watchdog is fed and a
     * WatchdogAnswer goes back so the client's own watchdog is fed too.
     */
    private boolean parseWatchdog(SPIT_Message.Watchdog p_Watchdog)
    {
        // Reads the field once so the null check and the call use the same reference.
        SPIT_Watchdog o_SPIT_Watchdog = m_SPIT_Watchdog;
        if (o_SPIT_Watchdog != null)
        { o_SPIT_Watchdog.eventWatchdogAnswer(); }

        SPIT_Message o_SPIT_Message = SPIT_Message.createWatchdogAnswer();
        sendSPIT_Message(o_SPIT_Message);

        return true;
    }
    /**
     * Called by parseConnect only after the ConnectAnswer and ReportSPITProject were sent.
     */
    public void startWatchdog()
    {
        if (m_SPIT_Watchdog != null)
        { m_SPIT_Watchdog.startWatchdog(); }
    }
    public void stopWatchdog()
    {
        if (m_SPIT_Watchdog != null)
        { m_SPIT_Watchdog.stopWatchdog(); }
    }
    /**
     * An answer to the server's own watchdog only feeds the local watchdog; nothing is sent back.
     */
    private boolean parseWatchdogAnswer(SPIT_Message.WatchdogAnswer p_WatchdogAnswer)
    {
        SPIT_Watchdog o_SPIT_Watchdog = m_SPIT_Watchdog;
        if (o_SPIT_Watchdog != null)
        { o_SPIT_Watchdog.eventWatchdogAnswer(); }
        return true;
    }
    /**
     * Logs and closes the client, which also stops the watchdog, removes the client from the table
     * and sends Disconnect.
     */
    public void watchdogMissed()
    {
        System.out.println("SPITServer_Client " + getClientComputerName() + "Watchdog missed -> disconnect");
        close();
    }


    /**
     * The client reports its project name; the server then asks for the whole project, and the
     * client's StartProjectTransfer, type and object reports and EndProjectTransfer arrive through
     * the handlers below.
     */
    private boolean parseReportSPITProject(SPIT_Message.ReportSPITProject p_OPPart)
    {
        if (p_OPPart == null)
        { return false; }

        // Like every handler below, any message from the client counts as proof of life for the
        // watchdog.
        SPIT_Watchdog o_SPIT_Watchdog = m_SPIT_Watchdog;
        if (o_SPIT_Watchdog != null)
        { o_SPIT_Watchdog.eventWatchdogAnswer(); }

        setClientProjectName(p_OPPart.getProjectName());
        SPIT_Message o_SPIT_Message = SPIT_Message.createRequestProjectTransfer();
        sendSPIT_Message(o_SPIT_Message);
        return true;
    }
    public boolean parseCloseSPITProject(SPIT_Message.CloseSPITProject p_CloseSPITProject)
    {
        if (p_CloseSPITProject == null)
        { return false; }

        SPIT_Watchdog o_SPIT_Watchdog = m_SPIT_Watchdog;
        if (o_SPIT_Watchdog != null)
        { o_SPIT_Watchdog.eventWatchdogAnswer(); }

        // Clearing to an empty string fires a name change; the calls below drop what this client
        // had reported.
        setClientProjectName("");
        SPIT_Type.parseCloseProject_Client(this);
        LiveShowSPITObject.parseCloseProject_Client(this);
        return true;
    }

    /**
     * The client asks for the server's project. All types and objects are sent from a new thread,
     * so the receive path can return at once. Order: StartProjectTransfer, local types, SPIT
     * objects of the media VIP, jingles, remote types, then remote objects each followed by its
     * play status, and finally EndProjectTransfer. A failed send ends the thread without
     * EndProjectTransfer.
     */
    private boolean parseRequestProjectTransfer(
        SPIT_Message.RequestProjectTransfer p_Request)
    {
        if (p_Request == null)
        { return false; }

        // Held in a local so the Runnable can capture it; the watchdog is fed after each sent
        // item, so a long transfer does not count as silence.
        SPIT_Watchdog o_SPIT_Watchdog = m_SPIT_Watchdog;
        if (o_SPIT_Watchdog != null)
        { o_SPIT_Watchdog.eventWatchdogAnswer(); }

        // Send thread much data -> own thread
        Runnable o_Runnable_ProjectTransfer = new Runnable()
        {
            public void run()
            {
                SPIT_Message o_SPIT_Message;
                // SPIT_Types
                o_SPIT_Message = SPIT_Message.createStartProjectTransfer();
                // Nothing further is sent if the opening message fails, so the client never sees a
                // half-started transfer.
                if (!sendSPIT_Message(o_SPIT_Message))
                { return; }

                // Count read once; types added or removed meanwhile can make get return null,
                // which the check below skips.
                int intCount = SPIT_Type.getSPIT_TypeCount();
                for (int intSPITType = 0; intSPITType < intCount; intSPITType++)
                {
                    SPIT_Type_Interface o_SPIT_Type_Interface = SPIT_Type.getSPIT_Type(intSPITType);
                    if (o_SPIT_Type_Interface != null)
                    {
                        o_SPIT_Message = SPIT_Message.createReportSPITType(o_SPIT_Type_Interface);
                        if (!sendSPIT_Message(o_SPIT_Message))
                        { return; }
                        if (o_SPIT_Watchdog != null)
                        { o_SPIT_Watchdog.eventWatchdogAnswer(); }

                        // Pauses for SPITServer.SEND_WAITTIME_MUCHMESSAGES between items, so a
                        // burst of datagrams does not overrun the client.
                        sleepSend();
                    }
                }
                // SPIT Objects
                LiveShowMediaVIP o_LiveShowMediaVIP = LiveShowMediaSystem.getLiveShowMediaVIP();
                // The VIP may be absent, for example with no project loaded; then only types,
                // jingles and remote items are sent.
                if (o_LiveShowMediaVIP != null)
                {
                    intCount = o_LiveShowMediaVIP.getLiveShowObjectInterfaceCount();
                    for (int intObject = 0; intObject < intCount; intObject++)
                    {
                        LiveShowObjectInterface o_LiveShowObjectInterface = o_LiveShowMediaVIP.getLiveShowObjectInterface(intObject);
                        if (o_LiveShowObjectInterface != null)
                        {
                            // Only objects that also implement SPIT_Object_Interface can be
                            // reported; other show objects are skipped without a pause.
                            if (o_LiveShowObjectInterface instanceof SPIT_Object_Interface)
                            {
                                SPIT_Object_Interface o_SPIT_Object_Interface = (SPIT_Object_Interface)o_LiveShowObjectInterface;
                                o_SPIT_Message = SPIT_Message.createReportSPITObject(o_SPIT_Object_Interface);
                                if (!sendSPIT_Message(o_SPIT_Message))
                                { return; }
                                if (o_SPIT_Watchdog != null)
                                { o_SPIT_Watchdog.eventWatchdogAnswer(); }

                                sleepSend();
                            }
                        }
                    }
                }
                // Jingles
                intCount = LiveShowMediaSystem.getJingleObjectCount();
                // Jingles are kept apart from the VIP list in LiveShowMediaSystem, so they get
                // their own pass.
                for (int intObject = 0; intObject < intCount; intObject++)
                {
                    LiveShowObjectInterface o_LiveShowObjectInterface = LiveShowMediaSystem.getJingleObject(intObject);
                    if (o_LiveShowObjectInterface != null)
                    {
                        if (o_LiveShowObjectInterface instanceof SPIT_Object_Interface)
                        {
                            SPIT_Object_Interface o_SPIT_Object_Interface = (SPIT_Object_Interface)o_LiveShowObjectInterface;
                            o_SPIT_Message = SPIT_Message.createReportSPITObject(o_SPIT_Object_Interface);
                            if (!sendSPIT_Message(o_SPIT_Message))
                            { return; }
                            if (o_SPIT_Watchdog != null)
                            { o_SPIT_Watchdog.eventWatchdogAnswer(); }

                            sleepSend();
                        }
                    }
                }
                // forward remote SPIT Types and SPIT Objects
                intCount = SPITRemote.getRemoteSPIT_TypeCount();
                // Types and objects that this server got from other clients are forwarded too, so
                // each client sees the whole set.
                for (int intSPITType = 0; intSPITType < intCount; intSPITType++)
                {
                    SPIT_Type_Interface o_SPIT_Type_Interface = SPITRemote.getRemoteSPIT_Type(intSPITType);
                    if (o_SPIT_Type_Interface != null)
                    {
                        o_SPIT_Message = SPIT_Message.createReportSPITType(o_SPIT_Type_Interface);
                        if (!sendSPIT_Message(o_SPIT_Message))
                        { return; }
                        if (o_SPIT_Watchdog != null)
                        { o_SPIT_Watchdog.eventWatchdogAnswer(); }

                        sleepSend();
                    }
                }
                intCount = SPITRemote.getRemoteSPIT_ObjectCount();
                for (int intSPITObject = 0; intSPITObject < intCount; intSPITObject++)
                {
                    SPIT_Object_Interface o_SPIT_Object_Interface = SPITRemote.getRemoteSPIT_Object(intSPITObject);
                    if (o_SPIT_Object_Interface != null)
                    {
                        o_SPIT_Message = SPIT_Message.createReportSPITObject(o_SPIT_Object_Interface);
                        if (!sendSPIT_Message(o_SPIT_Message))
                        { return; }
                        // Report PlayStatus of Object
                        o_SPIT_Message = SPIT_Message.createReportPlayStatus(o_SPIT_Object_Interface);
                        // Remote objects alone get their play status right after their report, so
                        // the client learns their current state.
                        if (!sendSPIT_Message(o_SPIT_Message))
                        { return; }
                        if (o_SPIT_Watchdog != null)
                        { o_SPIT_Watchdog.eventWatchdogAnswer(); }

                        sleepSend();
                    }
                }

                // Tells the client the list is complete; a failure is not retried.
                o_SPIT_Message = SPIT_Message.createEndProjectTransfer();
                if (!sendSPIT_Message(o_SPIT_Message))
                { return; }
            }
        };
        // SEND THREAD


        Thread o_Thread_Sender = new Thread(o_Runnable_ProjectTransfer);
        // The thread is not kept or joined, so a new request can start a second transfer alongside
        // a running one.
        o_Thread_Sender.start();

        return true;
    }
    /**
     * Blocks the calling thread, which here is always the transfer thread.
     */
    private void sleepSend()
    { m_JavaTimer.sleep(SPITServer.SEND_WAITTIME_MUCHMESSAGES); }
    private boolean parseStartProjectTransfer(SPIT_Message.StartProjectTransfer p_StartProjectTransfer)
    {
        if (p_StartProjectTransfer == null)
        { return false; }

        SPIT_Watchdog o_SPIT_Watchdog = m_SPIT_Watchdog;
        if (o_SPIT_Watchdog != null)
        { o_SPIT_Watchdog.eventWatchdogAnswer(); }

        // While set, reported types and objects are passed to SPIT_Type and LiveShowSPITObject as
        // part of a project transfer.
        m_TransferringProject = true;

        return true;
    }
    private boolean parseEndProjectTransfer(SPIT_Message.EndProjectTransfer p_EndProjectTransfer)
    {
        if (p_EndProjectTransfer == null)
        { return false; }

        SPIT_Watchdog o_SPIT_Watchdog = m_SPIT_Watchdog;
        if (o_SPIT_Watchdog != null)
        { o_SPIT_Watchdog.eventWatchdogAnswer(); }

        // Cleared again by close(), so a client that drops during a transfer does not leave the
        // flag set.
        m_TransferringProject = false;

        return true;
    }
    private boolean parseReportSPITType(SPIT_Message.ReportSPITType p_ReportSPITType)
    {
        if (p_ReportSPITType == null)
        { return false; }

        SPIT_Watchdog o_SPIT_Watchdog = m_SPIT_Watchdog;
        if (o_SPIT_Watchdog != null)
        { o_SPIT_Watchdog.eventWatchdogAnswer(); }
        // The transfer flag tells SPIT_Type whether this report is part of a full transfer or a
        // single later change.
        return SPIT_Type.parseReportSPITType(p_ReportSPITType, this, m_TransferringProject);
    }
    private boolean parseRemoveSPITType(SPIT_Message.RemoveSPITType p_RemoveSPITType)
    {
        if (p_RemoveSPITType == null)
        { return false; }

        SPIT_Watchdog o_SPIT_Watchdog = m_SPIT_Watchdog;
        if (o_SPIT_Watchdog != null)
        { o_SPIT_Watchdog.eventWatchdogAnswer(); }

        // Passes this client so SPIT_Type can find the type among those this client reported.
        return SPIT_Type.parseRemoveSPITType(p_RemoveSPITType, this);
    }


    public boolean parseReportSPITObject(SPIT_Message.ReportSPITObject p_ReportSPITObject)
    {
        if (p_ReportSPITObject == null)
        { return false; }

        SPIT_Watchdog o_SPIT_Watchdog = m_SPIT_Watchdog;
        if (o_SPIT_Watchdog != null)
        { o_SPIT_Watchdog.eventWatchdogAnswer(); }

        // Same pattern as types: the transfer flag and the owning client go to LiveShowSPITObject.
        return LiveShowSPITObject.parseReportSPITObject(p_ReportSPITObject, this, m_TransferringProject);
    }
    public boolean parseRemoveSPITObject(SPIT_Message.RemoveSPITObject p_RemoveSPITObject)
    {
        if (p_RemoveSPITObject == null)
        { return false; }

        SPIT_Watchdog o_SPIT_Watchdog = m_SPIT_Watchdog;
        if (o_SPIT_Watchdog != null)
        { o_SPIT_Watchdog.eventWatchdogAnswer(); }

        return LiveShowSPITObject.parseRemoveSPITObject(p_RemoveSPITObject, this);
    }
    public boolean parsePlaySPITStart_Remote(SPIT_Message.PlaySPITStart p_PlaySPITStart)
    {
        if (p_PlaySPITStart == null)
        { return false; }

        SPIT_Watchdog o_SPIT_Watchdog = m_SPIT_Watchdog;
        if (o_SPIT_Watchdog != null)
        { o_SPIT_Watchdog.eventWatchdogAnswer(); }

        // Players are looked up by the ID the client sends; an unknown ID creates and registers a
        // new player, so PlaySPITStart is the only message that can create one.
        SPIT_ActionPlayer o_SPIT_ActionPlayer = SPIT_ActionPlayer.getSPIT_ActionPlayer(p_PlaySPITStart.getPlayerID());
        if (o_SPIT_ActionPlayer == null)
        {
            o_SPIT_ActionPlayer = new SPIT_ActionPlayer(p_PlaySPITStart.getPlayerID(),
                p_PlaySPITStart.getPlayerName(),
                p_PlaySPITStart.getPlayerType());
            SPIT_ActionPlayer.addSPIT_ActionPlayer(o_SPIT_ActionPlayer);
        }
        // Passes the client's running state and time, so the player can match its position to the
        // remote one.
        o_SPIT_ActionPlayer.startPlayTransfer(this, p_PlaySPITStart.getPlayerIsRunning(), p_PlaySPITStart.getTime());
        return true;
    }
    public boolean parsePlaySPITObject_Remote(SPIT_Message.PlaySPITObject p_PlaySPITObject)
    {
        if (p_PlaySPITObject == null)
        { return false; }

        SPIT_Watchdog o_SPIT_Watchdog = m_SPIT_Watchdog;
        if (o_SPIT_Watchdog != null)
        { o_SPIT_Watchdog.eventWatchdogAnswer(); }

        SPIT_ActionPlayer o_SPIT_ActionPlayer = SPIT_ActionPlayer.getSPIT_ActionPlayer(p_PlaySPITObject.getPlayerID());
        // Without a prior PlaySPITStart for this player ID the object message is refused.
        if (o_SPIT_ActionPlayer == null)
        { return false; }
        // The object is looked up among remote objects only and may be null; it is passed on
        // unchecked.
        SPIT_Object_Interface o_SPIT_Object_Interface = SPITRemote.getRemoteSPIT_Object(p_PlaySPITObject.getID());
        o_SPIT_ActionPlayer.playObjectTransfer(this, o_SPIT_Object_Interface, p_PlaySPITObject.getPlayPrePosition(),
            p_PlaySPITObject.getFrameInsideObject(), p_PlaySPITObject.getValue(), p_PlaySPITObject.getValueFlag());
        return true;
    }
    public boolean parsePlaySPITEnd_Remote(SPIT_Message.PlaySPITEnd p_PlaySPITEnd)
    {
        if (p_PlaySPITEnd == null)
        { return false; }

        SPIT_Watchdog o_SPIT_Watchdog = m_SPIT_Watchdog;
        if (o_SPIT_Watchdog != null)
        { o_SPIT_Watchdog.eventWatchdogAnswer(); }

        // An end for an unknown player returns false and changes nothing.
        SPIT_ActionPlayer o_SPIT_ActionPlayer = SPIT_ActionPlayer.getSPIT_ActionPlayer(p_PlaySPITEnd.getPlayerID());
        if (o_SPIT_ActionPlayer == null)
        { return false; }
        o_SPIT_ActionPlayer.endPlayTransfer(this);
        return true;
    }
    public boolean parseReportPlayStatus(SPIT_Message.ReportPlayStatus p_ReportPlayStatus)
    {
        if (p_ReportPlayStatus == null)
        { return false; }

        SPIT_Watchdog o_SPIT_Watchdog = m_SPIT_Watchdog;
        if (o_SPIT_Watchdog != null)
        { o_SPIT_Watchdog.eventWatchdogAnswer(); }

        // Play status is applied by object and does not need this client.
        return LiveShowSPITObject.parseReportPlayStatus(p_ReportPlayStatus);
    }

    // *** Class SPIT_Client Interface implementation *************************************************************

    public static void closeAll()
    {
        // Sends Disconnect to every registered client and closes it. The list is taken under the
        // lock, and the sends and closes happen outside it, since each close() takes the same lock
        // to remove itself.
        ArrayList<SPIT_ClientInterface> o_SPIT_ClientInterfaces;
        // close us
        synchronized (s_SyncObject)
        {
            o_SPIT_ClientInterfaces = s_SPITClientTableModel.getArrayList();
        }
        SPIT_ClientInterface o_SPIT_ClientInterface = null;
        for (int intClient = 0; intClient < o_SPIT_ClientInterfaces.size(); intClient++)
        {
            o_SPIT_ClientInterface = o_SPIT_ClientInterfaces.get(intClient);
            if (o_SPIT_ClientInterface != null)
            {
                SPIT_Message o_SPIT_Message = SPIT_Message.createDisconnect();
                // close() sends a Disconnect of its own, so each client gets two.
                o_SPIT_ClientInterface.sendSPIT_Message(o_SPIT_Message);
                o_SPIT_ClientInterface.close();
            }
        }
    }


    public static int getSPIT_ClientInterfaceCount()
    { return s_SPITClientTableModel.size(); }


    /**
     * Adds a client, or, if one with the same ID is already there, copies the new project name
     * onto it and keeps the old object. Callers here hold s_SyncObject, since the lookup and add
     * are not atomic by themselves.
     */
    public static boolean addSPIT_ClientInterface(SPIT_ClientInterface p_SPIT_ClientInterface)
    {
        // if same ClientID is already in list update its project name
        // else add client

        if (p_SPIT_ClientInterface == null)
        { return false; }
        SPIT_ClientInterface o_SPIT_ClientInterface =
            s_SPITClientTableModel.getSPIT_ClientInterface(p_SPIT_ClientInterface.getID());
        if (o_SPIT_ClientInterface == null)
        { return s_SPITClientTableModel.addSPIT_ClientInterface(p_SPIT_ClientInterface); }
        // same client -> project maybe has another name
        o_SPIT_ClientInterface.setClientProjectName(p_SPIT_ClientInterface.getClientProjectName());
        // Returns true for an update too, so callers cannot tell an add from a rename.
        return true;
    }

    /**
     * Looks up by ID alone, unlike the three-key lookup used for incoming messages.
     */
    public static SPIT_ClientInterface getSPIT_ClientInterface(String p_ID)
    {
        if (p_ID == null)
        { return null; }
        return s_SPITClientTableModel.getSPIT_ClientInterface(p_ID);
    }

    public static SPIT_ClientInterface getSPIT_ClientInterface(int p_Index)
    { return s_SPITClientTableModel.getSPIT_ClientInterface(p_Index); }


    public static boolean removeSPIT_ClientInterface(SPIT_ClientInterface p_SPIT_ClientInterface)
    {
        if (p_SPIT_ClientInterface == null)
        { return false; }
        return s_SPITClientTableModel.removeSPIT_ClientInterface(p_SPIT_ClientInterface);
    }

    /**
     * Entry point for each received datagram. Connect is handled for known and unknown senders
     * alike; any other message from an unknown sender is dropped. For a known sender the result is
     * true whatever the client's parse returned.
     */
    public static boolean parseSPIT_Message(InetAddress p_ClientInetAddress, int p_ClientPort, SPIT_Message p_SPIT_Message)
    {
        if (p_ClientInetAddress == null)
        { return false; }
        if (p_SPIT_Message == null)
        { return false; }

        SPIT_Message.OPPart o_OPPart = p_SPIT_Message.getOPPart();
        if (o_OPPart == null)
        { return false; }

        SPIT_Message.Header o_Header = p_SPIT_Message.getHeader();
        if (o_Header == null)
        { return false; }

        // The client ID comes from the header the client filled in; together with the socket
        // address and port it picks out the client.
        String stringClientID = o_Header.getClientID();

        // 3 Situations is possible
        // A: Client send Connect, no entry at SPITServer, add
        // B: Client is SPITServer_Client, send message to SPITServer_Client
        // C: Client is unknown (not correct inactive client, not connected) -> message is ignored

        //Situation A
        SPIT_ClientInterface o_SPIT_ClientInterface = getSPIT_ClientInterface(stringClientID, p_ClientInetAddress, p_ClientPort);
        if (o_OPPart instanceof SPIT_Message.Connect)
        {
            boolean boolSuccess = parseConnect((SPIT_Message.Connect)o_OPPart, o_SPIT_ClientInterface, p_ClientInetAddress, p_ClientPort);
            // The Connect message is recycled here because it never reaches a client's
            // parseSPIT_Message, which would do it otherwise.
            SPIT_Message.addEmpty(p_SPIT_Message);
            return boolSuccess;
        }
        // Situation C: unknown sender and not a Connect.
        if (o_SPIT_ClientInterface == null)
        { return false; }

        //Situation B
        o_SPIT_ClientInterface.checkParseSPIT_Message(p_SPIT_Message);

        return true;
    }

    /**
     * Accepts any login name and password, so every Connect passes.
     */
    public static boolean checkLogin(String p_LoginName, String p_LoginPassword)
    { return true; }

    /**
     * Handles a Connect. A refused login gets a negative ConnectAnswer sent straight to the socket
     * address and closes any existing client. A new client is built, registered, answered with
     * ConnectAnswer and ReportSPITProject, and its watchdog started. A known client only has its
     * incoming counter reset.
     */
    private static boolean parseConnect(SPIT_Message.Connect p_OPPart,
        SPIT_ClientInterface p_Client,
        InetAddress p_ClientInetAddress,
        int p_ClientPort)
    {
        if (p_OPPart == null)
        { return false; }
        // The header is read from the OP part and gives the client ID for a new client.
        SPIT_Message.Header o_Header = p_OPPart.getHeader();

        boolean boolConnectOK = checkLogin(p_OPPart.getLoginName(), p_OPPart.getLoginPassword());
        if (!boolConnectOK)
        {
            SPIT_Message o_SPIT_Message = SPIT_Message.createConnectAnswer(
                    boolConnectOK,
                    SPITServer.s_ServerComputerName,
                    SPITServer.s_ServerName,
                    SPITServer.getFramesPerSecond()
                    );
            // Sent through the server directly, because a refused sender may have no client object
            // to number the message.
            SPITServer.sendSPIT_Message(o_SPIT_Message, p_ClientInetAddress, p_ClientPort);
            if (p_Client != null)
            { p_Client.close(); }
            return false;
        }

        if (p_Client == null)
        {
            // The new client takes the ID the client chose, so later messages match it in
            // getSPIT_ClientInterface.
            p_Client = new SPITServer_Client(
                o_Header.getClientID(),
                p_OPPart.getClientComputerName(),
                p_OPPart.getClientName(),
                p_ClientInetAddress,
                p_ClientPort,
                p_OPPart.getServerIP(),
                p_OPPart.getServerPort());
            // reset messages so client has chance to check lost messages
            p_Client.resetMessageNumberReceived();

            // Registered before any reply, so the client's next messages already find it in the
            // table.
            synchronized (s_SyncObject)
            { addSPIT_ClientInterface(p_Client); }

            System.out.println("SPITServer_Client CONNECTION ACCEPTED Address: " + p_ClientInetAddress);

            SPIT_Message o_SPIT_Message = SPIT_Message.createConnectAnswer(
                    boolConnectOK,
                    p_Client.getServerComputerName(),
                    p_Client.getServerName(),
                    p_Client.getServerStepTime()
                    );
            // The first outgoing message of this client gets number 1, since m_MessageNumber_Send
            // starts there.
            p_Client.sendSPIT_Message(o_SPIT_Message);

            // The project name is passed twice; the client answers with its own ReportSPITProject,
            // which makes this server ask for the client's project.
            o_SPIT_Message = SPIT_Message.createReportSPITProject(
                    p_Client.getServerProjectName(),
                    p_Client.getServerProjectName(),
                    SPITServer.getFramesPerSecond()
                    );
            p_Client.sendSPIT_Message(o_SPIT_Message);
            // Started last, so the watchdog does not run before the client has its replies.
            p_Client.startWatchdog();

            return boolConnectOK;
        }
        // reset messages so client has chance to check lost messages
        p_Client.resetMessageNumberReceived();
        // A reconnect keeps the outgoing counter and the registration; only the incoming sequence
        // starts again.
        return boolConnectOK;
    }

    /**
     * Always reports connected; liveness is judged by the watchdog, which closes the client when
     * it misses.
     */
    public boolean isConnected()
    { return true; }


    // ***********************************************************************
    public static SPIT_ClientInterface getSPIT_ClientInterface(String p_ClientID, InetAddress p_ClientInetAddress, int p_ClientPort)
    {
        if (p_ClientID == null)
        { return null; }

        if (p_ClientInetAddress == null)
        { return null; }

        SPIT_ClientInterface o_SPIT_ClientInterface = null;
        // Searches under the shared lock, so close() cannot remove entries during the scan.
        synchronized (s_SyncObject)
        {
            for (int intClient = 0; intClient < s_SPITClientTableModel.size(); intClient++)
            {
                o_SPIT_ClientInterface = s_SPITClientTableModel.getSPIT_ClientInterface(intClient);
                if (o_SPIT_ClientInterface != null)
                {
                    if (p_ClientID.equals(o_SPIT_ClientInterface.getID()))
                    {
                        if (p_ClientInetAddress.equals(o_SPIT_ClientInterface.getInetAddress()))
                        {
                            if (p_ClientPort == o_SPIT_ClientInterface.getPort())
                            { return o_SPIT_ClientInterface; }
                        }
                       }
                    // Reset after each entry that does not match, so the final return gives null
                    // when no entry matched.
                    o_SPIT_ClientInterface = null;
                }
            }
        }

        return o_SPIT_ClientInterface;
    }

    /**
     * Sends one message object to every client except p_ExcludedClient, which can be the client
     * the message came from. Each client stamps its own IDs and number before sending, and the
     * object goes back to the pool once after the loop, so the caller must not reuse it.
     */
    public static void sendSPIT_Message(SPIT_Message p_SPIT_Message, SPIT_ClientInterface p_ExcludedClient)
    {
        if (p_SPIT_Message == null)
        { return; }

        SPIT_ClientInterface o_SPIT_ClientInterface = null;
        // The size is read once without s_SyncObject; a client removed during the loop can make
        // get return null, which the check below skips.
        int intSPIT_ClientInterfaceCount = s_SPITClientTableModel.size();
        for (int intClient = 0; intClient < intSPIT_ClientInterfaceCount; intClient++)
        {
            o_SPIT_ClientInterface = s_SPITClientTableModel.getSPIT_ClientInterface(intClient);
            if (o_SPIT_ClientInterface != null && o_SPIT_ClientInterface != p_ExcludedClient)
            {
                p_SPIT_Message.getHeader().setServerID(SPITServer.s_ServerID);
                // sendSPIT_Message_ForAllClients sets these header fields again under its own
                // lock.
                p_SPIT_Message.getHeader().setClientID(o_SPIT_ClientInterface.getID());

                o_SPIT_ClientInterface.sendSPIT_Message_ForAllClients(p_SPIT_Message);
            }
        }
        // Recycled even when no client received it.
        SPIT_Message.addEmpty(p_SPIT_Message);
    }

    public void firePropertyChange(String p_PropertyName, Object p_OldValue, Object p_NewValue)
    { m_SinglePropertyChangeSupport.firePropertyChange(p_PropertyName, p_OldValue, p_NewValue); }

    /**
     * A null listener is ignored; a new one is registered and then gets one indexed event at once.
     */
    public void addPropertyChangeListener(PropertyChangeListener p_PropertyChangeListener)
    {
        if (p_PropertyChangeListener == null)
        { return; }

        m_SinglePropertyChangeSupport.addPropertyChangeListener(p_PropertyChangeListener);

        // initial fire to new Listener
        m_SinglePropertyChangeSupport.fireIndexedPropertyChange(
            m_Name, m_Port, s_SyncObject, s_SyncObject);
    }
    /**
     * Null is ignored, matching addPropertyChangeListener.
     */
    public void removePropertyChangeListener(PropertyChangeListener p_PropertyChangeListener)
    {
        if (p_PropertyChangeListener == null)
        { return; }

        m_SinglePropertyChangeSupport.removePropertyChangeListener(p_PropertyChangeListener);
    }
}
