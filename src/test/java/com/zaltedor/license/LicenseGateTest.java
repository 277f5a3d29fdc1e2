/*
 * Runs a LicenseGate inside a Robolectric activity and checks which dialog it leaves on screen. A
 * fresh start runs a check, seen as a ProgressDialog, that ends in the not-licensed dialog. A
 * recreated activity brings that dialog back without checking again. State written straight into
 * the saved Bundle picks which dialog a restore shows. GatedActivity forwards its lifecycle calls
 * to the gate and hands it out through getGate, while the helpers idle the main looper before
 * reading ShadowDialog so posted work has run.
 */
package com.zaltedor.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The gate over the licensing stand-in, which always refuses, hosted as the README shows. */
@RunWith(RobolectricTestRunner.class)
public class LicenseGateTest {
	public static class GatedActivity extends android.support.v4.app.i
			implements LicenseGate.LicenseDialogFragment.RetryHost {
		/**
		 * One gate per activity instance; recreate builds a new one, which must rebuild its state
		 * from the Bundle that saveState filled.
		 */
		final LicenseGate gate = new LicenseGate();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			gate.onCreate(this, savedInstanceState, new byte[0], "");
		}

		@Override
		protected void onResume() {
			super.onResume();
			gate.onResume();
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// After super, so the gate's entries go into the same Bundle the activity is restored
			// from.
			gate.saveState(outState);
		}

		@Override
		protected void onDestroy() {
			gate.onDestroy();
			super.onDestroy();
		}

		@Override
		public LicenseGate getGate() {
			return gate;
		}
	}

	private static AlertDialog latest() {
		// Runs pending main-looper work first, so a dialog shown by that work is the one returned.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * A ProgressDialog anywhere among the shown dialogs means a check started; ShadowDialog.reset
	 * empties that list, so after a reset this tells whether a new check began.
	 */
	private static boolean checked() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				return true;
			}
		}
		return false;
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void refusedCheckShowsNotLicensedWhoseButtonFinishes() {
		ActivityController<GatedActivity> controller = Robolectric.buildActivity(GatedActivity.class).setup();
		AlertDialog dialog = latest();
		assertTrue(checked());
		GatedActivity activity = controller.get();
		assertEquals(activity.getString(ResourceIds.StringResources.not_licensed_title), title(dialog));

		// Cleared here so checked() below sees only a check started by the recreated activity.
		ShadowDialog.reset();
		controller.recreate();
		dialog = latest();
		assertFalse("no new check after rotation", checked());
		assertEquals(activity.getString(ResourceIds.StringResources.not_licensed_title), title(dialog));
		// The not-licensed dialog's button finishes the hosting activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
	}

	private static AlertDialog restore(LicenseGate.LicenseState state, int response, int error) {
		Bundle saved = new Bundle();
		// Writes the entries the gate reads back, so setup(saved) runs onCreate as after a
		// recreate, with the given state, response and error code.
		saved.putSerializable("bdky_st", state);
		saved.putInt("bdky_rs", response);
		saved.putInt("bdky_ec", error);
		Robolectric.buildActivity(GatedActivity.class).setup(saved);
		return latest();
	}

	@Test
	public void restoredUnknownResponseOffersRetry() {
		// Restoring a got-response state with this response shows the check-failed dialog and
		// starts no check.
		AlertDialog dialog = restore(LicenseGate.LicenseState.STS_GOT_RESPONSE, 291, 0);
		assertFalse(checked());
		assertEquals(dialog.getContext().getString(ResourceIds.StringResources.license_check_failed_title), title(dialog));
		// Retrying starts a new check, which ends in the not-licensed dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog = latest();
		assertTrue(checked());
		assertEquals(dialog.getContext().getString(ResourceIds.StringResources.not_licensed_title), title(dialog));
	}

	@Test
	public void restoredErrorShowsItsCode() {
		// The error code, 7 here, is formatted into the title through the application_error_title
		// pattern, and the positive button stays visible.
		AlertDialog dialog = restore(LicenseGate.LicenseState.STS_GOT_ERROR, 561, 7);
		assertEquals(String.format(dialog.getContext().getString(ResourceIds.StringResources.application_error_title), 7),
				title(dialog));
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
	}
}
