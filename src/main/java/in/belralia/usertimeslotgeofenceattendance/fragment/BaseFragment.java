/*
 * Abstract base type that declares no members and no behavior.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

public abstract class BaseFragment {
}
