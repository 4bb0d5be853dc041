package today.app.musicstrobe;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * Test helper: the app keeps its singletons in statics, which outlive one test's Application in
 * Robolectric's sandbox. reset() gives each test a fresh start, as a new process would, and hands
 * the application the fresh settings (its onCreate ran before the test).
 */
public final class AppState {
	private static final String[] HOLDERS = {
			"today.app.musicstrobe.StrobeSettings", "today.app.musicstrobe.ProductRegistry",
			"today.app.musicstrobe.PurchaseManager", "today.app.musicstrobe.AdsManager",
			"today.app.musicstrobe.AdManager", "today.app.musicstrobe.NoiseMeter",
			"com.google.android.gms.internal.ads.aqn", "billing.Billing$BillingClient"};

	public static void reset() {
		try {
			for (String holder : HOLDERS) {
				for (Field field : Class.forName(holder).getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (!Modifier.isStatic(modifiers) || field.isSynthetic()) continue;
					field.setAccessible(true);
					Object value = field.get(null);
					if (value instanceof Collection) {
						((Collection<?>) value).clear();
					} else if (!Modifier.isFinal(modifiers)) {
						Class<?> type = field.getType();
						field.set(null, type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type.isPrimitive() ? (Object) 0L : null);
					}
				}
			}
			Field settings = StrobeApplication.class.getDeclaredField("settings");
			settings.setAccessible(true);
			settings.set(StrobeApplication.appContext, StrobeSettings.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
