import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/*
 * Stand-in for the host program's spectra panel (InstruView.xydataPanel): a plain stub, not the
 * host's own class. It lists the host's spectra by name.
 */
public class XYDataPanel extends JPanel {
  private Vector spectra = new Vector();
  private JList list = new JList();

  public XYDataPanel() {
    setLayout(new BorderLayout());
    add(new JScrollPane(list), BorderLayout.CENTER);
  }

  /**
   * Appends sd to the list.
   */
  public void addSpectraData(SpectraData sd) {
    spectra.add(sd);
    list.setListData(spectra);
  }

  /**
   * The selected spectra in list order, or null when none is selected.
   */
  public SpectraData[] getSelectedSpectraData() {
    if (list.isSelectionEmpty()) {
      return null;
    }
    return (SpectraData[])list.getSelectedValuesList().toArray(new SpectraData[0]);
  }
}
