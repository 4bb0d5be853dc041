// Stand-in for the support library's alert dialog (obfuscated `d`); its builder `a_2` hands on to the framework builder.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class d {
	private d() {
	}

	public static class a_2 {
		private final AlertDialog.Builder builder;

		public a_2(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		/** Cancelable. */
		public a_2 a(boolean cancelable) {
			builder.setCancelable(cancelable);
			return this;
		}

		/** Title. */
		public a_2 a(int titleId) {
			builder.setTitle(titleId);
			return this;
		}

		/** Message. */
		public a_2 b(int messageId) {
			builder.setMessage(messageId);
			return this;
		}

		/** Message. */
		public a_2 a(CharSequence message) {
			builder.setMessage(message);
			return this;
		}

		/** Positive button. */
		public a_2 a(int textId, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(textId, listener);
			return this;
		}

		/** Creates the dialog. */
		public AlertDialog a() {
			return builder.create();
		}
	}
}
