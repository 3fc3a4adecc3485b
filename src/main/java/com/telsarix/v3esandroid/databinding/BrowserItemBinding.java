/*
 * Binds one browser record to a list row made of an icon, a name label and a divider. Setting the
 * record stores it, sets dirty bit 0x1 and requests a rebind. `invalidateAll` sets bit 0x2 to
 * force a full refresh. `executeBindings` later takes and clears the dirty bits under the instance
 * lock, reads the record's package name and label, and pushes them into the icon and text views.
 * Calls can come from different threads, so every read or write of the dirty bits happens inside
 * `synchronized(this)`.
 */
package com.telsarix.v3esandroid.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.telsarix.v3osandroid.R;

public class BrowserItemBinding extends ItemWebfilterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // The divider is found by its view id and stored at slot 3 of the bindings array;
        // `mapBindings` fills slots 0 to 2 from the layout's binding tags.
        viewsWithIds.put(R.id.divider, 3);
    }
    @NonNull
    private final ConstraintLayout constraintRoot;

    public BrowserItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // `mapBindings` walks the view tree under `root` and returns a 4-slot array: 0 is the
        // root, 1 the icon, 2 the name and 3 the divider. The private constructor unpacks those
        // slots.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }
    private BrowserItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Clearing the tags after mapping removes the binding markers the layout put on these
        // views.
        this.appIcon.setTag(null);
        this.constraintRoot = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.constraintRoot.setTag(null);
        this.appName.setTag(null);
        setRootTag(root);
        // Forces a first bind even before any record is set; with no record, both views receive
        // null values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of OR-ing. A pending 0x1 bit is dropped, but `executeBindings`
                // tests the 0x3 mask, so the current record is still read.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only a nonzero value means a bind is pending; `executeBindings` resets it to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 1 is the only one this binding accepts. Any other id returns false so the
        // caller knows it was not consumed. A value that is not a `BrowserItem` fails the cast.
        if (1 == variableId) {
            setWebFilterBrowser((app.antivirus.db.BrowserItem) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setWebFilterBrowser(@Nullable app.antivirus.db.BrowserItem WebFilterBrowser) {
        // The field is written outside the lock; only the dirty-bit update is synchronized.
        this.mWebFilterBrowser = WebFilterBrowser;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking the bits and clearing them under the lock means a record set during this bind
            // marks the binding dirty again and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.antivirus.db.BrowserItem webFilterBrowser = this.mWebFilterBrowser;
        java.lang.String androidxDatabindingViewDataBindingSafeUnboxWebFilterBrowserGetPackageName = null;
        java.lang.String androidxDatabindingViewDataBindingSafeUnboxWebFilterBrowserGetLabel = null;

        // Mask 0x3 matches either a record change (0x1) or a full invalidation (0x2).
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null record both strings stay null, so the icon adapter receives a null
                // package and the label is set to null.
                if (webFilterBrowser != null) {
                    // read WebFilterBrowser.packageName
                    androidxDatabindingViewDataBindingSafeUnboxWebFilterBrowserGetPackageName = webFilterBrowser.getPackageName();
                    // read WebFilterBrowser.label
                    androidxDatabindingViewDataBindingSafeUnboxWebFilterBrowserGetLabel = webFilterBrowser.getLabel();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The static adapter on `BrowserListViewModel` loads the icon from the package name;
            // the label text goes straight to the name view.
            com.telsarix.v3esandroid.setting.BrowserListViewModel.setPackageIcon(this.appIcon, androidxDatabindingViewDataBindingSafeUnboxWebFilterBrowserGetPackageName);
            TextViewBindingAdapter.setText(this.appName, androidxDatabindingViewDataBindingSafeUnboxWebFilterBrowserGetLabel);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): WebFilterBrowser
        flag 1 (0x2L): null
    flag mapping end*/
}
