/*
 * Drives the EPR plugin through its Swing window the way the host does, checking the results the
 * user would see. open builds a host window holding three spectra, loads the plugin class so its
 * factory registers, and asks that factory for a window. Each test then selects rows, clicks
 * buttons found by their labels, and reads back the plugin's list, its titled border and its text
 * area. Both windows are disposed after every test, so each test starts from a fresh, empty
 * plugin.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each job of the plugin, reached as the host reaches it: the factory under "EPR" creates the
 * window, the host's panel holds the spectra, and the window's buttons are clicked.
 */
public class EPRPluginTest {
  private InstruView host;
  private PluginFactory factory;
  private EPRPlugin plugin;

  @Before
  public void open() throws Exception {
    // The expected text uses '.' as the decimal mark, as in "4.00" and "3.90E-9", so the default
    // locale is fixed before anything is formatted.
    Locale.setDefault(Locale.US);
    host = new InstruView();
    // amplitudes 4, 4, 1 and dH 6.0
    host.xydataPanel.addSpectraData(spectrum("tempo [20].txt", 4, 4, 1));
    // Row 1 has no bracketed number in its name, and row 2 has a non-numeric one, so these two
    // rows exercise the temperature fallback.
    host.xydataPanel.addSpectraData(spectrum("plain.txt", 2, 2, 2));
    host.xydataPanel.addSpectraData(spectrum("tempo [hot].txt", 2, 2, 2));
    host.pack();
    host.setVisible(true);
    // The factory is looked up only after the class has been loaded by name, because the class
    // puts it in the table when it loads.
    Class.forName("EPRPlugin");
    factory = (PluginFactory)InstruViewPluginLoader.pluginFactories.get("EPR");
    plugin = (EPRPlugin)factory.create(host);
  }

  @After
  public void close() {
    plugin.dispose();
    host.dispose();
  }

  /** One line in each window, with the h2 maximum at 3347 and its minimum at 3353. */
  private static SpectraData spectrum(String name, float h1, float h2, float h3) {
    // Each pair of points is one line, from +h/2 to -h/2, so its amplitude is h; for h2 the peaks
    // sit 3353 - 3347 = 6 apart, which is the expected dH of 6.00.
    return new SpectraData(name, new float[][] {{3333, h1/2}, {3337, -h1/2},
        {3347, h2/2}, {3353, -h2/2}, {3361, h3/2}, {3365, -h3/2}});
  }

  /**
   * Depth-first search that returns the first match in component order. A null text matches by
   * type alone; otherwise a button must have exactly that label, or a component's titled border
   * must start with it.
   */
  private static Component find(Container c, Class type, String text) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child) && (text == null
          || (child instanceof AbstractButton && ((AbstractButton)child).getText().equals(text))
          || (child instanceof JComponent && ((JComponent)child).getBorder() instanceof TitledBorder
              && ((TitledBorder)((JComponent)child).getBorder()).getTitle().startsWith(text)))) {
        return child;
      }
      if (child instanceof Container) {
        Component found = find((Container)child, type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private void click(String text) {
    ((AbstractButton)find(plugin, AbstractButton.class, text)).doClick();
  }

  private void selectInHost(int... indices) {
    ((JList)find(host, JList.class, null)).setSelectedIndices(indices);
  }

  private JList eprList() {
    return (JList)find(plugin, JList.class, null);
  }

  private String eprTitle() {
    // The border title carries a count, as in "EPR Data ( 2 )", so it is found by prefix.
    JComponent panel = (JComponent)find(plugin, JComponent.class, "EPR Data");
    return ((TitledBorder)panel.getBorder()).getTitle();
  }

  private String text() {
    return ((JTextArea)find(plugin, JTextArea.class, null)).getText();
  }

  private String listed() {
    String names = "";
    for (int i=0;i<eprList().getModel().getSize();i++) {
      names += eprList().getModel().getElementAt(i) + ";";
    }
    return names;
  }

  @Test
  public void startRegistersFactoryThatOpensANewWindowEachTime() {
    assertTrue(factory instanceof EPRPlugin.EPRFactory);
    assertTrue(plugin.isVisible());
    assertEquals("EPR Tc v- 0.1 (11-12-07)", plugin.getTitle());
    EPRPlugin second = (EPRPlugin)factory.create(host);
    assertNotSame(plugin, second);
    assertTrue(second.isVisible());
    second.dispose();
    assertEquals("EPR Rotational Correlation Time", factory.getExperimentType());
    assertEquals("Author : Sam Porter", factory.getPluginInformation()[0]);
    assertArrayEquals(factory.getPluginInformation(), plugin.getPluginInformation());
  }

  @Test
  public void addAppendsTheHostSelectionAndIgnoresAnEmptyOne() {
    selectInHost(0, 2);
    click("Add");
    assertEquals("tempo [20].txt;tempo [hot].txt;", listed());
    assertEquals("EPR Data ( 2 )", eprTitle());
    // Host rows 0 and 2 are still selected, so the same two spectra are added again as duplicates,
    // giving 4 entries.
    click("Add");
    assertEquals(4, eprList().getModel().getSize());
    // With nothing selected the host panel returns null, and Add must leave the list unchanged.
    selectInHost();
    click("Add");
    assertEquals(4, eprList().getModel().getSize());
    assertEquals("EPR Data ( 4 )", eprTitle());
  }

  @Test
  public void removeDropsTheSelectedEntriesOnce() {
    selectInHost(0, 1, 2);
    click("Add");
    eprList().setSelectedIndices(new int[] {0, 2});
    click("Remove");
    assertEquals("plain.txt;", listed());
    assertEquals("EPR Data ( 1 )", eprTitle());
    // The first Remove leaves no selection, so this click must change nothing.
    click("Remove");
    assertEquals("plain.txt;", listed());
  }

  @Test
  public void calculateAppendsATableOfAmplitudesDhAndTc() {
    selectInHost(0);
    click("Add");
    click("Calculate");
    String table = "Temp \t h1 \t h2 \t h3 \t dH \t tc \n20.0\t4.00\t4.00\t1.00\t6.00\t3.90E-9\n";
    assertEquals(table, text());
    // Calculate appends a new table each time rather than replacing the text.
    click("Calculate");
    assertEquals(table + table, text());
  }

  @Test
  public void calculateFallsBackTo200PlusRowAndReportsAnEmptyList() {
    click("Calculate");
    assertEquals("Data Set To Small ...\n", text());
    selectInHost(0, 1, 2);
    click("Add");
    click("Calculate");
    String[] rows = text().split("\n");
    assertEquals(5, rows.length);
    // Row 0 holds the empty-list message and row 1 the header. plain.txt, at list index 1, gets
    // 200 + 1 = 201.0, and "[hot]", at index 2, gets 202.0.
    assertTrue(rows[3].startsWith("201.0\t2.00\t2.00\t2.00\t6.00\t"));
    assertTrue(rows[4].startsWith("202.0\t"));
  }

  @Test
  public void copyDataPutsTheWholeTextOnTheClipboard() throws Exception {
    selectInHost(0);
    click("Add");
    click("Calculate");
    click("Copy Data");
    Object copied = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    assertEquals(text(), copied);
    assertTrue(text().contains("3.90E-9"));
  }

  @Test
  public void clearEmptiesListTextAndKeptSelection() {
    selectInHost(0, 1, 2);
    click("Add");
    click("Calculate");
    eprList().setSelectedIndices(new int[] {1, 2});
    // Indices 1 and 2 are selected before Clear. If Clear kept that selection, the later Remove
    // would act on it.
    click("Clear");
    assertEquals("", listed());
    assertEquals("", text());
    assertEquals("EPR Data ( 0 )", eprTitle());
    selectInHost(1);
    click("Add");
    click("Remove");
    assertEquals("plain.txt;", listed());
  }

  @Test
  public void closeButtonAndCloseBoxDisposeTheWindowOnly() {
    click("Close");
    assertFalse(plugin.isVisible());
    assertFalse(plugin.isDisplayable());
    plugin = (EPRPlugin)factory.create(host);
    // A WINDOW_CLOSING event does what the title-bar close box does, and the host must stay open.
    plugin.dispatchEvent(new WindowEvent(plugin, WindowEvent.WINDOW_CLOSING));
    assertFalse(plugin.isVisible());
    assertFalse(plugin.isDisplayable());
    assertTrue(host.isVisible());
  }

  @Test
  public void hostCallsLeaveTheListAndPrintWritesToStandardOutput() {
    // These calls go through the plugin interface, as the host would make them, and none of them
    // may fill the list.
    InstruViewPlugin asHost = plugin;
    SpectraData sd = spectrum("tempo [20].txt", 4, 4, 1);
    asHost.setSpectraData(new SpectraData[] {sd});
    asHost.addSpectraData(sd);
    asHost.addSpectraData(new SpectraData[] {sd});
    asHost.loadSDL(new ExperimentData(), new File("x"));
    asHost.loadSDL(new ExperimentData());
    assertEquals("", listed());
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try {
      asHost.print("hello");
    } finally {
      System.setOut(out);
    }
    assertEquals("hello" + System.lineSeparator(), bytes.toString());
  }
}
