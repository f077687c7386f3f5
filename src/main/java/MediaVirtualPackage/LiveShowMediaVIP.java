/*
 * Holds a list of show objects that callers read by count and index; the list starts empty.
 */
package MediaVirtualPackage;

import LiveShowObjectPackage.LiveShowObjectInterface;

import java.util.ArrayList;

/**
 *  The show's own objects.
 */
public class LiveShowMediaVIP
{
  private final ArrayList<LiveShowObjectInterface> m_LiveShowObjectInterfaces = new ArrayList<LiveShowObjectInterface>();

  public int getLiveShowObjectInterfaceCount()
  { return m_LiveShowObjectInterfaces.size(); }

  /**
   * Throws IndexOutOfBoundsException for any index outside 0 to count minus one.
   */
  public LiveShowObjectInterface getLiveShowObjectInterface(int p_Index)
  { return m_LiveShowObjectInterfaces.get(p_Index); }
}
