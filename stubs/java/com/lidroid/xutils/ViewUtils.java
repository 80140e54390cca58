// Stand-in for xUtils 2's ViewUtils: inject(Activity) sets the @ContentView layout, fills @ViewInject fields and wires @OnClick methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(final Activity activity) {
		for (Class<?> c = activity.getClass(); isOwn(c); c = c.getSuperclass()) {
			ContentView contentView = c.getAnnotation(ContentView.class);
			if (contentView != null) {
				activity.setContentView(contentView.value());
				break;
			}
		}
		try {
			for (Class<?> c = activity.getClass(); isOwn(c); c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					ViewInject inject = field.getAnnotation(ViewInject.class);
					if (inject == null) continue;
					View view = activity.findViewById(inject.value());
					if (view == null) continue;
					field.setAccessible(true);
					field.set(activity, view);
				}
				for (final Method method : c.getDeclaredMethods()) {
					OnClick onClick = method.getAnnotation(OnClick.class);
					if (onClick == null) continue;
					method.setAccessible(true);
					for (int id : onClick.value()) {
						View view = activity.findViewById(id);
						if (view == null) continue;
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									method.invoke(activity, v);
								} catch (InvocationTargetException e) {
									Throwable t = e.getCause();
									throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
								} catch (IllegalAccessException e) {
									throw new RuntimeException(e);
								}
							}
						});
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean isOwn(Class<?> c) {
		return c != null && !c.getName().startsWith("android.");
	}
}
