package StartPackage;

/**
 *  The description of the open project.
 */
public class LiveShowProjectDescription
{
  private volatile String m_ProjectName = "";

  public String getProjectName()
  { return m_ProjectName; }

  public void setProjectName(String p_ProjectName)
  { m_ProjectName = p_ProjectName; }
}
