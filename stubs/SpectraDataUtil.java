import java.util.Vector;

/*
 * Stand-in for the host program's SpectraDataUtil: a plain stub, not the host's own class.
 */
public class SpectraDataUtil {

  /**
   * The vector's spectra as an array, in order.
   */
  public static SpectraData[] getSpectraDataArray(Vector spectra) {
    SpectraData[] sda = new SpectraData[spectra.size()];
    spectra.copyInto(sda);
    return sda;
  }
}
