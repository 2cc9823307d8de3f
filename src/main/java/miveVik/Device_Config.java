package miveVik;

/** Settings of the iOS device that the helpers drive; it holds none yet. */
public class Device_Config {
}
