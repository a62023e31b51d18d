/*
 * Empty type whose instances ProbeRegistry stores beside each probe.
 */
package tw.rallanex.license;

public final class Marker {
}
