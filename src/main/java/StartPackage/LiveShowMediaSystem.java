package StartPackage;

import BraviTor.SPITServer;

import LiveShowObjectPackage.LiveShowObjectInterface;

import MediaVirtualPackage.LiveShowMediaVIP;

import java.util.ArrayList;

/**
 *  The program's start and its open project. This program has no show editor: the show's own objects
 *  and jingles start empty and nothing here fills them.
 */
public class LiveShowMediaSystem
{
  private static final LiveShowProjectDescription s_LiveShowProjectDescription = new LiveShowProjectDescription();
  private static final LiveShowMediaVIP s_LiveShowMediaVIP = new LiveShowMediaVIP();
  private static final ArrayList<LiveShowObjectInterface> s_JingleObjects = new ArrayList<LiveShowObjectInterface>();

  public static LiveShowProjectDescription getLiveShowProjectDescription()
  { return s_LiveShowProjectDescription; }

  public static String getProjectName()
  { return s_LiveShowProjectDescription.getProjectName(); }

  public static LiveShowMediaVIP getLiveShowMediaVIP()
  { return s_LiveShowMediaVIP; }

  public static int getJingleObjectCount()
  { return s_JingleObjects.size(); }

  public static LiveShowObjectInterface getJingleObject(int p_Index)
  { return s_JingleObjects.get(p_Index); }

  /**
   *  Opens the project named by the first argument and serves it until the process ends.
   */
  public static void main(String p_Args[])
  {
    if (p_Args.length < 1)
    {
      System.out.println("Usage: java -jar spit-server-1.0.jar \"Project name\"");
      System.exit(1);
    }

    s_LiveShowProjectDescription.setProjectName(p_Args[0]);
    SPITServer.newProject(true);

    if (SPITServer.s_SelfReference.getDatagramSocket() == null)
    {
      System.out.println("SPITServer cannot open UDP port " + SPITServer.s_LocalPort);
      System.exit(1);
    }

    // The end of the process disconnects the clients and writes the settings file.
    Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
    {
      public void run()
      {
        SPITServer.close();
      }
    }));

    System.out.println("SPITServer serves project \"" + getProjectName() + "\" on UDP port " + SPITServer.s_LocalPort);
  }
}
