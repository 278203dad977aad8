// Stand-in for android.viewbinding.ViewBinding, the package name that the generated bindings in
// com.nornenix.mobileoffice.databinding import; the served androidx.databinding:viewbinding AAR has
// the same interface as androidx.viewbinding.ViewBinding, which this one hands on to.
package android.viewbinding;

public interface ViewBinding extends androidx.viewbinding.ViewBinding {
}
