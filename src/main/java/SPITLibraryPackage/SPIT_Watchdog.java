package SPITLibraryPackage;

/**
 *  While started, sends its client a Watchdog message every WATCHDOG_INTERVAL milliseconds. When no
 *  sign of life (eventWatchdogAnswer) came within WATCHDOG_TIMEOUT milliseconds, it calls the client's
 *  watchdogMissed once and stops.
 */
public class SPIT_Watchdog
{
  public static int WATCHDOG_INTERVAL = 2000;
  public static int WATCHDOG_TIMEOUT = 6000;

  private final SPIT_ClientInterface m_SPIT_ClientInterface;
  private final Object m_SyncWatchdog = new Object();

  // The running watchdog thread, null while stopped
  private Thread m_Thread;
  private volatile long m_LastAnswerMillis;

  public SPIT_Watchdog(SPIT_ClientInterface p_SPIT_ClientInterface)
  {
    m_SPIT_ClientInterface = p_SPIT_ClientInterface;
  }

  public void startWatchdog()
  {
    synchronized (m_SyncWatchdog)
    {
      if (m_Thread != null)
      { return; }

      m_LastAnswerMillis = System.currentTimeMillis();
      m_Thread = new Thread(new Runnable()
      {
        public void run()
        {
          watch();
        }
      });
      m_Thread.setDaemon(true);
      m_Thread.start();
    }
  }

  /**
   *  Stops the watchdog without waiting for its thread, so that the watchdog's own thread may call it.
   */
  public void stopWatchdog()
  {
    synchronized (m_SyncWatchdog)
    {
      m_Thread = null;
      m_SyncWatchdog.notifyAll();
    }
  }

  public void close()
  {
    stopWatchdog();
  }

  public void eventWatchdogAnswer()
  {
    m_LastAnswerMillis = System.currentTimeMillis();
  }

  private void watch()
  {
    Thread o_Thread = Thread.currentThread();
    while (true)
    {
      synchronized (m_SyncWatchdog)
      {
        try
        {
          m_SyncWatchdog.wait(WATCHDOG_INTERVAL);
        }
        catch (InterruptedException e)
        {
          m_Thread = null;
        }

        if (m_Thread != o_Thread)
        { return; }

        if (System.currentTimeMillis() - m_LastAnswerMillis > WATCHDOG_TIMEOUT)
        {
          m_Thread = null;
          break;
        }
      }
      m_SPIT_ClientInterface.sendSPIT_Message(SPIT_Message.createWatchdog());
    }
    m_SPIT_ClientInterface.watchdogMissed();
  }
}
