/*
 * Stand-in for the type of a Fabric task's dependencies.
 */
package d.a.a.a.a.c;

public interface l {
}
