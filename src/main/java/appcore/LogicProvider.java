/*
 * Hands out a Class at run time rather than an instance; any type may be returned.
 */
package appcore;

public interface LogicProvider {
    Class<?> getLogicClass();
}
