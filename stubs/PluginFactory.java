/*
 * Stand-in for the host program's PluginFactory: a plain stub, not the host's own class.
 */
public abstract class PluginFactory {

  /**
   * Builds a plugin for the host window instruView.
   */
  public abstract InstruViewPlugin create(InstruView instruView);

  public abstract String getExperimentType();

  public abstract String[] getPluginInformation();
}
