/*
 * Stand-in for Fabric's initialization callback type, which a kit is handed.
 */
package d.a.a.a;

public interface f<Result> {
}
