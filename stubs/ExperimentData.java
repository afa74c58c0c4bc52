/*
 * Stand-in for the host program's ExperimentData: a plain stub, not the host's own class. The
 * plugin only names the type.
 */
public class ExperimentData {
}
