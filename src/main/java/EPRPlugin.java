/*
 * Builds a Swing window that gathers spectra selected in the host view and measures each one in
 * three field windows set by the user. For every spectrum it records the peak-to-peak amplitude in
 * each window, the spread between the positions of the extremes in the middle window, a
 * temperature taken from the spectrum name, and a value derived from these. The static block puts
 * a factory under the key "EPR" in the loader's map, so the host can build the window through
 * create(). Add, Remove and Clear edit the shared eprData vector behind the list, and Remove uses
 * the indices cached by valueChanged. Calculate fills results and appends a tab-separated table to
 * the text area, which Copy puts on the system clipboard.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// v 0.1 (11-12-07)


public class EPRPlugin extends JFrame implements InstruViewPlugin,ActionListener,ListSelectionListener {

  static {	
    // Runs once when the class is initialised, so the "EPR" entry appears in the factory map only
    // after this class has been loaded.
    InstruViewPluginLoader.pluginFactories.put( "EPR", new EPRFactory() );
  }


  private static final String VERSION = "0.1 (11-12-07)";	

  private String name = "EPR Tc";

  /**
   * The host view that Add reads the selected spectra from; it stays null when the no-argument
   * constructor is used.
   */
  private InstruView instruView = null;

  // GUI Objects for setting input parameters
  private JTextField h1TF = null;
  private JTextField h1wTF = null;
  private JTextField h2TF = null;
  private JTextField h2wTF = null;
  private JTextField h3TF = null;
  private JTextField h3wTF = null;
  private JList eprList = null;
  private JTextArea textArea = null;
  private TitledBorder eprBorder = null;

  /**
   * The ordered spectra shown in the list and measured by calculate; row i of results is filled
   * from the i-th entry.
   */
  private Vector eprData = null;

  /**
   * The last non-empty selection in the list, in increasing order as JList returns it;
   * removeEPRData relies on that order.
   */
  private int[] selectedIndices = null;


  // filled in the calculate() method
  // rows = spectra; column 0 = temperature; columns 1-5 = h1, h2, h3, dH, tc
  private double[][] results = null;


  /**
   * Builds no components and leaves every field null; only the factory's constructor produces a
   * usable window.
   */
  public EPRPlugin(){

  }

  /**
   * Lays out the parameter fields at the top, the spectrum list and output text in the middle and
   * the buttons at the bottom. Each button is routed through actionPerformed by its action command
   * string.
   */
  public EPRPlugin(InstruView instruView) {
    super("EPR Tc v- "+VERSION);		
    this.instruView = instruView;
    addWindowListener(new ClosingListener(this));
    
    getContentPane().setLayout(new BorderLayout());
    
    JPanel mp1 = new JPanel();
    mp1.setLayout(new BoxLayout(mp1,BoxLayout.Y_AXIS));
    TitledBorder titleBorder = BorderFactory.createTitledBorder("Input Parameters/Results");
    mp1.setBorder(titleBorder);

    JPanel mp1A = new JPanel();
    mp1A.setLayout(new FlowLayout(FlowLayout.LEFT,0,2));

    JLabel label = new JLabel (" h1 ");
    mp1A.add(label);
    // Each centre is paired with a width, so the defaults give the first window 3335 ± 5, that is
    // 3330 to 3340.
    h1TF = new JTextField("3335.0",5);
    mp1A.add(h1TF);
    label = new JLabel (" width ");
    mp1A.add(label);
    h1wTF = new JTextField("10.0",3);
    mp1A.add(h1wTF);

    label = new JLabel (" h2 ");
    mp1A.add(label);
    h2TF = new JTextField("3350.0",5);
    mp1A.add(h2TF);
    label = new JLabel (" width ");
    mp1A.add(label);
    h2wTF = new JTextField("10.0",3);
    mp1A.add(h2wTF);

    label = new JLabel (" h3 ");
    mp1A.add(label);
    h3TF = new JTextField("3363.0",5);
    mp1A.add(h3TF);
    label = new JLabel (" width ");
    mp1A.add(label);
    h3wTF = new JTextField("10.0",3);
    mp1A.add(h3wTF);

    mp1.add(mp1A);

    getContentPane().add(mp1,BorderLayout.NORTH);


    JPanel mp2 = new JPanel();
    mp2.setLayout(new GridLayout(1,2));

    JPanel mp2A = new JPanel();
    mp2A.setLayout(new BoxLayout(mp2A,BoxLayout.Y_AXIS));
    eprBorder = BorderFactory.createTitledBorder("EPR Data (0)");
    mp2A.setBorder(eprBorder);


    eprList = new JList();
    eprList.addListSelectionListener(this);
    JScrollPane listScrollPane = new JScrollPane(eprList);
    listScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
    mp2A.add(listScrollPane);
    mp2A.add(Box.createRigidArea(new Dimension(0,2)));

    JPanel mp2A1 = new JPanel();
    mp2A1.setLayout(new GridLayout(1,2));
    mp2A1.setAlignmentX(Component.LEFT_ALIGNMENT);
    JButton button = new JButton("Remove");
    button.addActionListener(this);
    button.setActionCommand("remove");
    mp2A1.add(button);
    button = new JButton("Add");
    button.addActionListener(this);
    button.setActionCommand("add");
    mp2A1.add(button);

    mp2A.add(mp2A1);

    mp2.add(mp2A);

    JPanel mp2B = new JPanel();
    mp2B.setLayout(new BoxLayout(mp2B,BoxLayout.Y_AXIS));
    titleBorder = BorderFactory.createTitledBorder("Calculated Tc Data");
    mp2B.setBorder(titleBorder);

    textArea = new JTextArea(11,0);
    textArea.setEditable(false);
    listScrollPane = new JScrollPane(textArea);
    listScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
    mp2B.add(listScrollPane);
    mp2B.add(Box.createRigidArea(new Dimension(0,2)));

    JPanel mp2B1 = new JPanel();
    mp2B1.setLayout(new GridLayout(1,2));
    mp2B1.setAlignmentX(Component.LEFT_ALIGNMENT);

    mp2B.add(mp2B1);

    mp2.add(mp2B);

    getContentPane().add(mp2,BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
    button = new JButton("Calculate");
    button.setMargin(new Insets(2,5,2,5));
    button.setActionCommand( "calculate" );
    button.addActionListener( this );
    buttonPanel.add(button);

    button = new JButton("Copy Data");
    button.setMargin(new Insets(2,5,2,5));
    button.setActionCommand( "copy" );
    button.addActionListener( this );
    buttonPanel.add(button);


    button = new JButton("Clear");
    button.setMargin(new Insets(2,5,2,5));
    button.setActionCommand( "clear" );
    button.addActionListener( this );
    buttonPanel.add(button);
    buttonPanel.add(Box.createHorizontalGlue());

    button = new JButton("Close");
    button.setMargin(new Insets(2,5,2,5));
    button.setActionCommand( "close" );
    button.addActionListener( this );
    buttonPanel.add(button);

    getContentPane().add(buttonPanel,BorderLayout.SOUTH);

    pack();
    setVisible(true);

    // Set last, after the window is already shown; the handlers that read eprData expect it to be
    // non-null.
    eprData = new Vector();
    
  }

  public void actionPerformed(ActionEvent ae) {

    // Dispatches on the command strings assigned to the buttons in the constructor.
    String cmd = ae.getActionCommand();
    if (cmd.equals("calculate")) {
      try {
        calculate();
      } catch (NumberFormatException nfe) {
        // An empty or non-numeric centre or width stops the run; earlier tables are kept.
        textArea.append("Centre And Width Must Be Numbers ...\n");
      }
    } else if (cmd.equals("plot")) {
      showPlotDialog();
    } else if (cmd.equals("add")) {
      addEPRData();      
    } else if (cmd.equals("remove")) {
      removeEPRData();
    } else if (cmd.equals("copy")) {
      copyData();
    } else if (cmd.equals("clear")) {
      clearData();
    } else if (cmd.equals("close")) {
      // Same effect as the window's close box through ClosingListener.
      setVisible(false);
      dispose();
    } else {
      System.err.println("Action Command not handeled in class EPRPlugin ...");
      System.err.println(cmd);
    }
  }



  public void valueChanged(ListSelectionEvent e) {
    // Skips the intermediate events fired while a selection is being dragged, so only the final
    // selection is cached.
    if (e.getValueIsAdjusting() == true) {
      return;
    }

    JList theList = (JList)e.getSource();
    // An emptied selection keeps the previous selectedIndices; only Remove or Clear resets them.
    if (!theList.isSelectionEmpty()) {
      selectedIndices = theList.getSelectedIndices();
    }

  }

 /**
  * Needs at least one spectrum. Each run allocates a new results array sized to the list and
  * appends a new header and table, so output from earlier runs stays above it.
  */
 private void calculate() {
    int size = eprData.size();
    if (size >= 1) {
      results = new double[size][6];
      SpectraData[] sda = SpectraDataUtil.getSpectraDataArray(eprData);
      // Temperatures go into column 0 before any field is parsed, so a parse failure below leaves
      // results only partly filled.
      boolean good = getTemperature(sda);
      if (good==false) {
        return;
      }
      float h1 = Float.parseFloat(h1TF.getText());
      float h1w = Float.parseFloat(h1wTF.getText());
      // The window is the centre ± half the width, with both ends included: h1 = 3335 and a width
      // of 10 give 3330 to 3340.
      float h1L = h1 - (h1w/2);
      float h1R = h1 + (h1w/2);

      float h2 = Float.parseFloat(h2TF.getText());
      float h2w = Float.parseFloat(h2wTF.getText());
      float h2L = h2 - (h2w/2);
      float h2R = h2 + (h2w/2);

      float h3 = Float.parseFloat(h3TF.getText());
      float h3w = Float.parseFloat(h3wTF.getText());
      float h3L = h3 - (h3w/2);
      float h3R = h3 + (h3w/2);

      for (int i=0;i<sda.length;i++) {
        float[][] data =sda[i].getData();

        // The extremes start at 0, so a minimum only moves below zero and a maximum only above it.
        // For y values 2 and 5 the max is 5 and the min stays 0, giving an amplitude of 5.
        // Positions stay 0 if never updated.
        float h1min = 0;
        float h1max = 0;
        float h2min = 0;
        float h2max = 0;
        float h3min = 0;
        float h3max = 0;
        float dHmin = 0;
        float dHmax = 0;

        // Column 0 is the x value and column 1 the y value. Each point is tested against all three
        // windows on its own, so overlapping windows can share points.
        for (int k=0;k<data.length;k++) {
          float x = data[k][0];
          float y = data[k][1];
          if (x>=h1L && x<=h1R) {
            if (y>h1max) {
              h1max = y;
            }
            if (y<h1min) {
              h1min = y;
            }
          }       
          // The middle window also records positions: dHmin is the x of the current maximum and
          // dHmax the x of the current minimum. The strict comparisons keep the first point that
          // reaches each extreme.
          if (x>=h2L && x<=h2R) {
            if (y>h2max) {
              h2max = y;
              dHmin = x;
            }
            if (y<h2min) {
              h2min = y;
              dHmax = x;
            }
          }   
          if (x>=h3L && x<=h3R) {
            if (y>h3max) {
              h3max = y;
            }
            if (y<h3min) {
              h3min = y;
            }
          }   

        }

        // The minimum's position minus the maximum's position: a maximum at 3347 and a minimum at
        // 3353 give 6, and the result is negative if the minimum comes first.
        float dH = dHmax - dHmin;
        float h1v = h1max - h1min;
        float h2v = h2max - h2min;
        float h3v = h3max - h3min;

        // Middle amplitude over each outer one, for example h2v = 4, h1v = 4, h3v = 1 gives sq1 =
        // 2 and sq2 = 1. A zero outer amplitude makes the float division give Infinity or NaN.
        float sq1 = (float)Math.sqrt(h2v/h3v);
        float sq2 = (float)Math.sqrt(h2v/h1v);

        // With the numbers above, sq1 + sq2 - 2 = 1, and with dH = 6 this gives tc = 6.5E-10 × 6 ×
        // 1 = 3.9E-9.
        float tc = 6.5E-10f*dH*(sq1+sq2-2);

        results[i][1]=h1v;
        results[i][2]=h2v;
        results[i][3]=h3v;
        results[i][4]=dH;
        results[i][5]=tc;

      }

      // The default locale's format sets the decimal separator. The pattern is switched on every
      // row because tc is written in scientific form (3.9E-9 shows as 3.90E-9) and the other
      // columns with two decimals. The temperature is concatenated unformatted, for example 200.0.
      DecimalFormat df = (DecimalFormat)NumberFormat.getInstance();
      df.setDecimalSeparatorAlwaysShown(true);

      textArea.append("Temp \t h1 \t h2 \t h3 \t dH \t tc \n");
      for (int i=0;i<results.length;i++) {
        df.applyPattern("0.00E0");
        String tcs = df.format(results[i][5]);
        df.applyPattern("0.00");
        textArea.append(results[i][0]+"\t"+
            df.format(results[i][1])+"\t"+
            df.format(results[i][2])+"\t"+
            df.format(results[i][3])+"\t"+
            df.format(results[i][4])+"\t"+
            tcs +
            "\n");
      }
    } else {
      // With an empty list, setText replaces all earlier output instead of appending.
      textArea.setText("Data Set To Small ...\n");
    }
  }

  /**
   * Reads the text between the first "[" and the first "]" of each name. "sample [ 293 ] run"
   * yields " 293 ", which parseFloat trims to 293. A missing bracket or a non-numeric value falls
   * back to 200 + i, so the third spectrum gets 202.
   */
  private boolean getTemperature(SpectraData[] sda) {

    // expected name will be in the form:
    /*
      <somthing> [ temp ] <something>
     */

    boolean good = true;

    for (int i=0;i<sda.length;i++) {
      String dataName = sda[i].getName();
      int start_index = dataName.indexOf("[");
      int end_index = dataName.indexOf("]");
      String tempString = null;
      if (start_index != -1 && end_index != -1) {
        tempString = dataName.substring(start_index+1,end_index);
        // should be left with the tempString as a isolated string
        try {
          results[i][0] = Float.parseFloat(tempString);
        } catch (NumberFormatException nfe) {
          results[i][0] = 200+i;
        }
      } else {
        results[i][0] = 200+i;
      }


    }

    return good;
  }

  /**
   * Appends every spectrum selected in the host without checking for duplicates, then refreshes
   * the count in the border title and the list contents.
   */
  private void addEPRData() {
    SpectraData[] sda = instruView.xydataPanel.getSelectedSpectraData();
    if (sda!=null) {
      for (int i=0;i<sda.length;i++) {
        eprData.add(sda[i]);
      }
      String title = new StringBuffer().append( "EPR Data ( ")
      .append(eprData.size())
      .append(" )").toString();
      eprBorder.setTitle(title);
      eprList.setListData(eprData);
    }
    // Repaints so the changed border title is drawn.
    repaint();
  }

  private void removeEPRData() {
    // Works only with a cached selection. Subtracting i undoes the shift from earlier removals: a
    // selection of [1, 3] removes index 1, then index 2, which held the former entry 3.
    if (eprData.size()>0 && selectedIndices!=null) {
      for (int i=0;i<selectedIndices.length;i++) {
        // indices shift down as earlier entries are removed
        int index = selectedIndices[i] - i;
        eprData.remove(index);
      }
      // Cleared so that a second Remove without a new selection does nothing.
      selectedIndices = null;
      eprList.clearSelection();
      eprList.setListData(eprData);
      String title = new StringBuffer().append( "EPR Data ( ")
      .append(eprData.size())
      .append(" )").toString();
      eprBorder.setTitle(title);
    }
    repaint();
  }

  /**
   * Drops results and the output text, as well as the list and the selection kept for Remove.
   */
  private void clearData() {
    eprList.clearSelection();
    selectedIndices = null;
    eprData.clear();
    String title = new StringBuffer().append( "EPR Data ( ")
    .append(eprData.size())
    .append(" )").toString();
    eprBorder.setTitle(title);
    eprList.setListData(eprData);
    results = null;
    textArea.setText("");
    repaint();
  }

  /**
   * Copies the whole text area, including the header of every run, with no clipboard owner.
   */
  private void copyData() {
    Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection contents = new StringSelection(textArea.getText());
    cb.setContents(contents,null);
  }



  public void showPlotDialog() {
    if (results != null) {

    }
  }

  /**
   * Builds a new four-entry array on each call; the third entry is an empty line used as a
   * separator.
   */
  public String[] getPluginInformation() {
    String [] information = {"Author : Sam Porter",
        "Version : "+VERSION,
        "",
        "A simple plugin for analyzing rotational correlation data"};
    return information;
  }

  /**
   * These interface methods have no effect here; spectra enter only through the Add button.
   */
  public void setSpectraData(SpectraData[] sda) {}
  public void addSpectraData(SpectraData sd) {}
  public void addSpectraData(SpectraData[] sd) {}

  public void loadSDL(ExperimentData experimentData,File file) {}
  public void loadSDL(ExperimentData experimentData) {}

  /**
   * Writes the message to standard output.
   */
  public void print(String message){
    System.out.println(message);
  }

  /**
   * The factory registered by the static block; create builds the window, and the constructor
   * makes it visible.
   */
  static class EPRFactory extends PluginFactory {

    public InstruViewPlugin create(InstruView instruView) {
      return new EPRPlugin(instruView);
    }

    public String getExperimentType() {
      return "EPR Rotational Correlation Time";
    }

    public String[] getPluginInformation() {
      String [] information = {"Author : Sam Porter",
          "Version : "+VERSION,
          "",
          "A simple plugin for analyzing rotational correlation data"};
      return information;
    }
  }

}
