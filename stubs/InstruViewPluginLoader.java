import java.util.Hashtable;

/*
 * Stand-in for the host program's InstruViewPluginLoader: a plain stub, not the host's own class.
 */
public class InstruViewPluginLoader {

  /**
   * Plugin factories by key; a plugin class puts its own in when it is loaded.
   */
  public static Hashtable pluginFactories = new Hashtable();
}
