/*
 * When the user asks to close the window it is attached to, hides and disposes the plugin frame
 * given to the constructor.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClosingListener extends WindowAdapter {
  private final EPRPlugin plugin;

  ClosingListener( EPRPlugin plugin ) {
    this.plugin = plugin;
  }

  public void windowClosing( WindowEvent we ) {
    plugin.setVisible( false );
    plugin.dispose();
  }
}
