import java.io.File;

/*
 * Stand-in for the host program's InstruViewPlugin: a plain stub, not the host's own type.
 */
public interface InstruViewPlugin {
  public String[] getPluginInformation();
  public void setSpectraData(SpectraData[] sda);
  public void addSpectraData(SpectraData sd);
  public void addSpectraData(SpectraData[] sd);
  public void loadSDL(ExperimentData experimentData, File file);
  public void loadSDL(ExperimentData experimentData);
  public void print(String message);
}
