package core;

/** The axis changes a converter applied to every point, recorded as flags in the info block. */
public enum AxisTransform {
    SwapYAndZ,
    InvertZ
}
