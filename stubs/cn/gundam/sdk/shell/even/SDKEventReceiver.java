/* Stand-in for the UC game SDK (sign-in and billing). */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
