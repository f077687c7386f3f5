package SPITModelPackage;

import SPITLibraryPackage.SPIT_ClientInterface;

import java.util.ArrayList;

/**
 *  The connected clients. Safe to use from several threads: an index out of range gives null, because a
 *  client may leave while another thread walks the table by index.
 */
public class SPITClientTableModel
{
  private final ArrayList<SPIT_ClientInterface> m_SPIT_ClientInterfaces = new ArrayList<SPIT_ClientInterface>();

  public synchronized int size()
  { return m_SPIT_ClientInterfaces.size(); }

  public synchronized SPIT_ClientInterface getSPIT_ClientInterface(int p_Index)
  {
    if (p_Index < 0 || p_Index >= m_SPIT_ClientInterfaces.size())
    { return null; }
    return m_SPIT_ClientInterfaces.get(p_Index);
  }

  public synchronized SPIT_ClientInterface getSPIT_ClientInterface(String p_ID)
  {
    for (SPIT_ClientInterface o_SPIT_ClientInterface : m_SPIT_ClientInterfaces)
    {
      if (o_SPIT_ClientInterface.getID().equals(p_ID))
      { return o_SPIT_ClientInterface; }
    }
    return null;
  }

  public synchronized boolean addSPIT_ClientInterface(SPIT_ClientInterface p_SPIT_ClientInterface)
  {
    if (m_SPIT_ClientInterfaces.contains(p_SPIT_ClientInterface))
    { return false; }
    return m_SPIT_ClientInterfaces.add(p_SPIT_ClientInterface);
  }

  public synchronized boolean removeSPIT_ClientInterface(SPIT_ClientInterface p_SPIT_ClientInterface)
  { return m_SPIT_ClientInterfaces.remove(p_SPIT_ClientInterface); }

  /**
   *  A copy of the table, so that a caller can close each client while the client removes itself.
   */
  public synchronized ArrayList<SPIT_ClientInterface> getArrayList()
  { return new ArrayList<SPIT_ClientInterface>(m_SPIT_ClientInterfaces); }
}
