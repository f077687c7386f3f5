/*
 * Delivers property-change events for one fixed source object to its registered listeners,
 * synchronously on the thread that fires. Both public fire methods wrap the values, and for the
 * indexed form the index, in an event whose source is the object given to the constructor, then
 * pass it to the private loop, which calls each listener in the order it was added. No equality
 * test filters the values, so listeners hear an event even when old and new are equal.
 */
package SPITToolsPackage;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  Sends property-change events of one source to its listeners. Unlike java.beans.PropertyChangeSupport
 *  it fires even when the old and the new value are equal: the callers check for a change themselves.
 */
public class SinglePropertyChangeSupport
{
  private final Object m_Source;
  /**
   * A CopyOnWriteArrayList lets a listener add or remove listeners while an event is being
   * delivered: the loop walks the snapshot taken when it began, and a listener added twice is
   * called twice.
   */
  private final CopyOnWriteArrayList<PropertyChangeListener> m_PropertyChangeListeners = new CopyOnWriteArrayList<PropertyChangeListener>();

  public SinglePropertyChangeSupport(Object p_Source)
  {
    m_Source = p_Source;
  }

  public void addPropertyChangeListener(PropertyChangeListener p_PropertyChangeListener)
  { m_PropertyChangeListeners.add(p_PropertyChangeListener); }

  public void removePropertyChangeListener(PropertyChangeListener p_PropertyChangeListener)
  { m_PropertyChangeListeners.remove(p_PropertyChangeListener); }

  public void firePropertyChange(String p_PropertyName, Object p_OldValue, Object p_NewValue)
  {
    firePropertyChange(new PropertyChangeEvent(m_Source, p_PropertyName, p_OldValue, p_NewValue));
  }

  public void fireIndexedPropertyChange(String p_PropertyName, int p_Index, Object p_OldValue, Object p_NewValue)
  {
    firePropertyChange(new IndexedPropertyChangeEvent(m_Source, p_PropertyName, p_OldValue, p_NewValue, p_Index));
  }

  private void firePropertyChange(PropertyChangeEvent p_PropertyChangeEvent)
  {
    for (PropertyChangeListener o_PropertyChangeListener : m_PropertyChangeListeners)
    {
      o_PropertyChangeListener.propertyChange(p_PropertyChangeEvent);
    }
  }
}
