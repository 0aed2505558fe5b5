// Stand-in for androidx.databinding.ViewDataBinding (the data-binding runtime, which no registry here
// serves): the base of the generated bindings, with only the members they call.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {

	/** Layouts included with a binding of their own; the app's layout has none. */
	protected static class IncludedLayouts {
	}

	private final View mRoot;

	protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
		mRoot = root;
	}

	public View getRoot() {
		return mRoot;
	}

	public abstract void invalidateAll();

	public abstract boolean hasPendingBindings();

	public abstract boolean setVariable(int variableId, Object value);

	protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

	protected abstract void executeBindings();

	/** Runs the pending bindings at once (the real runtime waits for the next frame). */
	protected void requestRebind() {
		executeBindings();
	}

	/** Stores this binding on its root view. */
	protected void setRootTag(View view) {
		view.setTag(this);
	}

	protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
			ViewGroup parent, boolean attachToParent, Object bindingComponent) {
		return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, (DataBindingComponent) bindingComponent);
	}

	protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
		return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
	}

	/**
	 * Slot 0 is the root; every view under it whose id is in viewsWithIds goes to that id's slot.
	 */
	protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
			IncludedLayouts includes, SparseIntArray viewsWithIds) {
		Object[] bindings = new Object[numBindings];
		bindings[0] = root;
		mapViews(root, bindings, viewsWithIds);
		return bindings;
	}

	private static void mapViews(View view, Object[] bindings, SparseIntArray viewsWithIds) {
		int slot = viewsWithIds == null || view.getId() == View.NO_ID ? -1 : viewsWithIds.get(view.getId(), -1);
		if (slot >= 0 && bindings[slot] == null)
			bindings[slot] = view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				mapViews(group.getChildAt(i), bindings, viewsWithIds);
		}
	}
}
