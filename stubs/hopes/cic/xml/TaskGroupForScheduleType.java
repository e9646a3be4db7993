/*
 * Stand-in for the host program's XML binding, which this library can't have: only the members
 * that the library calls.
 */
package hopes.cic.xml;

public class TaskGroupForScheduleType {
}
