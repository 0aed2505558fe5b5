// Stand-in for androidx.databinding.DataBindingUtil (the data-binding runtime, which no registry here
// serves), with only the members the generated bindings call.
package androidx.databinding;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

	/** No default component is ever set here, so bindings get none. */
	public static DataBindingComponent getDefaultComponent() {
		return null;
	}

	public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
			boolean attachToParent, DataBindingComponent bindingComponent) {
		View view = inflater.inflate(layoutId, parent, attachToParent);
		// Attached, inflate returns the parent; the layout's root is its last child.
		if (attachToParent)
			view = parent.getChildAt(parent.getChildCount() - 1);
		return bind(bindingComponent, view, layoutId);
	}

	/**
	 * Builds the binding of a layout's root view. The real runtime asks a generated mapper; here the
	 * class is the one the data-binding compiler names after the layout: layout "view_pager_webview_layout"
	 * of package p gives p.databinding.ViewPagerWebviewLayoutBindingImpl, made with
	 * (DataBindingComponent, View).
	 */
	@SuppressWarnings("unchecked")
	static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
		Resources res = root.getResources();
		StringBuilder name = new StringBuilder(res.getResourcePackageName(layoutId)).append(".databinding.");
		for (String word : res.getResourceEntryName(layoutId).split("_"))
			if (!word.isEmpty())
				name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		name.append("BindingImpl");
		try {
			return (T) Class.forName(name.toString()).getConstructor(DataBindingComponent.class, View.class)
					.newInstance(bindingComponent, root);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("No binding for layout " + res.getResourceEntryName(layoutId), e);
		}
	}
}
