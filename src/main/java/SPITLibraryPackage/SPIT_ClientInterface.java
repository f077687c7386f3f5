/*
 * Declares what the server uses from one connected client: identity and address, project and
 * server names, message sending and checking, message numbering, a watchdog, and closing.
 */
package SPITLibraryPackage;

import java.net.InetAddress;

/**
 *  One client connected to the SPIT server.
 */
public interface SPIT_ClientInterface
{
  public String getID();
  public InetAddress getInetAddress();
  public int getPort();

  /**
   * The client project name is the only value this interface lets callers change.
   */
  public String getClientProjectName();
  public void setClientProjectName(String p_ClientProjectName);

  public String getServerComputerName();
  public String getServerName();
  public int getServerStepTime();
  public String getServerProjectName();

  public boolean sendSPIT_Message(SPIT_Message p_SPIT_Message);
  public boolean sendSPIT_Message_ForAllClients(SPIT_Message p_SPIT_Message);
  public boolean checkParseSPIT_Message(SPIT_Message p_SPIT_Message);
  public void resetMessageNumberReceived();

  public void startWatchdog();
  public void watchdogMissed();
  public void close();
}
