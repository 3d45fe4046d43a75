package com.caltetec.android.utils.activity.annotations;

import android.app.Activity;

import java.lang.reflect.Field;

public class ResourceItemUtils {

	// Binds each @ResourceItem field of the activity to the view whose id in ids has the field's name
	public static void init(Activity activity, Class<?> ids) {
		try {
			for (Field field : activity.getClass().getDeclaredFields()) {
				if (field.isAnnotationPresent(ResourceItem.class)) {
					field.setAccessible(true);
					field.set(activity, activity.findViewById(ids.getField(field.getName()).getInt(null)));
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
