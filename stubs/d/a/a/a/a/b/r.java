/*
 * Stand-in for Fabric's id manager type, which a kit is handed and returns.
 */
package d.a.a.a.a.b;

public class r {
}
