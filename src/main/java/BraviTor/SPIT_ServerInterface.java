package BraviTor;

import SPITLibraryPackage.SPIT_ClientInterface;
import SPITLibraryPackage.SPIT_Message;

/**
 *  How the remote content reaches the clients: a message to all clients but one.
 */
public interface SPIT_ServerInterface
{
  /**
   *  Sends the message to every client but the excluded one (null excludes nobody) and takes the
   *  message back into the pool.
   */
  public boolean sendSPIT_Message(SPIT_Message p_SPIT_Message, SPIT_ClientInterface p_ExcludedClient);
}
