/*
 * Stand-in for the sdk3rd success listener (ezy.sdk3rd.social, not served by a registry).
 */
package ezy.sdk3rd.social.sdk;

public interface OnSucceed<T> {
    void onSucceed(T result);
}
