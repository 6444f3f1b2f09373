/*
 * Empty final class that declares no fields, methods or constructors of its own.
 */
package tt.g.p.f.n;

public final class ApiModelHolder {

}
