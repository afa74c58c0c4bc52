import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;

/*
 * Stand-in for the host program (InstruView) that loads the plugin: a plain stub, not the host
 * itself. Its window lists the spectra read from the files named on the command line, and main
 * opens the plugin registered under "EPR".
 */
public class InstruView extends JFrame {

  public XYDataPanel xydataPanel = new XYDataPanel();

  public InstruView() {
    super("InstruView (stand-in)");
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    getContentPane().add(xydataPanel);
  }

  /**
   * Reads one spectrum, one "x y" pair a line; the spectrum is named after the file.
   */
  static SpectraData read(File file) throws IOException {
    Vector rows = new Vector();
    BufferedReader in = new BufferedReader(new FileReader(file));
    String line;
    while ((line = in.readLine()) != null) {
      StringTokenizer st = new StringTokenizer(line);
      if (st.countTokens() >= 2) {
        rows.add(new float[] {Float.parseFloat(st.nextToken()), Float.parseFloat(st.nextToken())});
      }
    }
    in.close();
    float[][] data = new float[rows.size()][];
    rows.copyInto(data);
    return new SpectraData(file.getName(), data);
  }

  public static void main(String[] args) throws Exception {
    InstruView instruView = new InstruView();
    for (int i=0;i<args.length;i++) {
      instruView.xydataPanel.addSpectraData(read(new File(args[i])));
    }
    instruView.pack();
    instruView.setVisible(true);

    // Loading the class runs its static block, which registers the factory.
    Class.forName("EPRPlugin");
    PluginFactory factory = (PluginFactory)InstruViewPluginLoader.pluginFactories.get("EPR");
    factory.create(instruView);
  }
}
