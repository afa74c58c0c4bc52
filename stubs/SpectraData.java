/*
 * Stand-in for the host program's SpectraData: a plain stub, not the host's own class.
 */
public class SpectraData {
  private String name;
  private float[][] data;

  /**
   * A named spectrum; each row of data is an x, y pair.
   */
  public SpectraData(String name, float[][] data) {
    this.name = name;
    this.data = data;
  }

  public String getName() {
    return name;
  }

  public float[][] getData() {
    return data;
  }

  /**
   * The name, as lists show the spectrum.
   */
  public String toString() {
    return name;
  }
}
