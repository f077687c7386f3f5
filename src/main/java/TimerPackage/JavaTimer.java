package TimerPackage;

/**
 *  Pauses the calling thread. After close a sleep returns at once.
 */
public class JavaTimer
{
  private volatile boolean m_Closed;

  public JavaTimer()
  {
    m_Closed = false;
  }

  public void sleep(int p_Milliseconds)
  {
    if (m_Closed || p_Milliseconds <= 0)
    { return; }

    try
    {
      Thread.sleep(p_Milliseconds);
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
  }

  public void close()
  {
    m_Closed = true;
  }
}
