/*
 * Stand-in for the Android-Binding library's Binder (gueei.binding), which no registry serves. It
 * inflates a layout for an activity and applies the one binding the layouts use: binding:background
 * names a public Observable field of the model whose Drawable becomes that view's background.
 */
package gueei.binding;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class Binder {

	private static final String NAMESPACE = "http://www.gueei.com/android-binding/";

	public static void setAndBindContentView(Activity activity, int layoutId, final Object model) {
		final LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
		inflater.setFactory2(new LayoutInflater.Factory2() {

			@Override
			public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
				String field = attrs.getAttributeValue(NAMESPACE, "background");
				if (field == null) {
					return null;
				}
				try {
					View view = name.indexOf('.') < 0 ? inflater.onCreateView(context, parent, name, attrs)
							: inflater.createView(context, name, null, attrs);
					Observable<?> observable = (Observable<?>) model.getClass().getField(field).get(model);
					view.setBackground((Drawable) observable.get());
					return view;
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Cannot bind " + field, e);
				}
			}

			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				return onCreateView(null, name, context, attrs);
			}
		});
		activity.setContentView(inflater.inflate(layoutId, null));
	}
}
