package com.zaltedor.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.g;
import android.support.v4.app.i;
import android.view.KeyEvent;

import com.google.android.vending.licensing.e;
import com.google.android.vending.licensing.l;

/**
 * Type that handles the checking and gating / blocking of the main application UI while the LVL
 * license check completes. Can be added to a android.support.v4.app.FragmentActivity class to handle
 * showing the progress dialog box while it is running.
 * <p/>
 * Interfaces with the Google lvl interface to determine if the current device has a valid
 * purchase of the application on the Google Play store.
 */
public final class LicenseGate
{
    // Response codes reported by the license check.
    private static final int LICENSED = 256;
    /**
     * Any response other than LICENSED or NOT_LICENSED is treated as a failed check and offers a
     * retry.
     */
    private static final int NOT_LICENSED = 561;

    // Identifiers to the types of dialogs supported by this gate class
    private static final String CHECKING_LICENSE_TAG = "dltg_cl";
    /**
     * Each tag doubles as the dialog type in the fragment's arguments and as the fragment manager
     * tag used to find and dismiss it.
     */
    private static final String NOT_LICENSED_TAG = "dltg_nl";
    private static final String LICENSE_CHECK_FAILED_TAG = "dltg_lcf";
    private static final String APPLICATION_ERROR_TAG = "dltg_aer"; // App or LVL error
    // Keys in the state saved bundle for this gate
    private static final String BUNDLE_KEY_STATE = "bdky_st";
    private static final String BUNDLE_KEY_ERROR_CODE = "bdky_ec";
    private static final String BUNDLE_KEY_RESPONSE_CODE = "bdky_rs";
    private static final String BUNDLE_KEY_DIALOG_TYPE = "bdky_dlt";

    /**
     * Shared by all gate instances and created only on the first onCreate that needs a check, so
     * the encodedKey and androidId from that first call apply to later ones too.
     */
    private static com.google.android.vending.licensing.a checker;

    /**
     * Fragment class defined to show the dialog boxes used by the license gate.
     * Must have a public zero-argument constructor as per the requirements for any Fragment class in order to recreate the
     * fragment object. Created by calling the {@link #newInstance(String, int)} method passing in
     * the purpose of the dialog and optional error code.
     */
    public static final class LicenseDialogFragment extends g
    {
        /** Local reference that has the activity object that will act as the retry handler. */
        private RetryHost retryHost = null;

        /**
         * Creates the correct type/class of dialog fragment with correct internal bundle state for future
         * use when showing the dialog with Retry action listener.
         *
         * @param type Identifier of the dialog to show, defined by {@link #CHECKING_LICENSE_TAG}, {@link #NOT_LICENSED_TAG}, {@link #LICENSE_CHECK_FAILED_TAG}, {@link #APPLICATION_ERROR_TAG}.
         * @param errorCode Error code who's string for is used in some of the dialog UI build by
         *        this fragment. Optional parameter used for {@link #APPLICATION_ERROR_TAG}.
         * @return New fragment class who's activity has to implement the {@link RetryHost} interface class.
         */
        public static LicenseDialogFragment newInstance(String type, int errorCode)
        {
            LicenseDialogFragment frag = new LicenseDialogFragment();

            // Provide the the parameters in a bundle to the fragment instance
            Bundle args = new Bundle();
            args.putString(BUNDLE_KEY_DIALOG_TYPE, type);
            args.putInt(BUNDLE_KEY_ERROR_CODE, errorCode);
            // The arguments bundle lets the framework recreate the fragment with the same type and
            // error code after a configuration change.
            frag.e(args);
            return frag;
        }

        /** Store a local reference to the activity that will handle the retry of the license gate check */
        @Override
        public void a(Context activity)
        {
            super.a(activity);
            try
            {
                // An activity that does not implement RetryHost leaves retryHost null, and the
                // failed-check dialog then has no Retry button.
                retryHost = (RetryHost) activity;
            }
            catch (ClassCastException ex)
            {
                retryHost = null;
            }
        }

        @Override
        public Dialog c()
        {
            Dialog dialog = null;
            // An unrecognised type returns a null dialog.
            String type = p.getString(BUNDLE_KEY_DIALOG_TYPE);
            // Build the parts/pieces specific to the dialog type
            if (LicenseGate.CHECKING_LICENSE_TAG.equals(type))
            {
                ProgressDialog pd = new ProgressDialog(i());
                // Set the message to display and force the 'search' key not to cancel/disable the dialog.
                pd.setMessage(j().getString(ResourceIds.StringResources.checking_license_msg));
                pd.setIndeterminate(true);
                pd.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    /** Consume the keystroke, the use of {@link KeyEvent#KEYCODE_SEARCH} forces the dialog away */
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
                    {
                        // Returning true for the search key consumes it so it cannot dismiss the
                        // dialog; other keys, including back, pass through.
                        return keyCode == KeyEvent.KEYCODE_SEARCH;
                    }
                });
                pd.setCanceledOnTouchOutside(false);
                dialog = pd;
            }
            else if (LicenseGate.NOT_LICENSED_TAG.equals(type))
            {
                AlertDialog.Builder aBuilder = new AlertDialog.Builder(i());
                aBuilder.setTitle(ResourceIds.StringResources.not_licensed_title).setCancelable(false).setPositiveButton(ResourceIds.StringResources.force_close_msg,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (i() != null)
                                {
                                    i().finish();
                                }
                            }
                        });
                aBuilder.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent)
                    {
                        return keyCode == KeyEvent.KEYCODE_SEARCH;
                    }
                });
                dialog = aBuilder.create();
            }
            else if (LicenseGate.LICENSE_CHECK_FAILED_TAG.equals(type))
            {
                AlertDialog.Builder aBuilder = new AlertDialog.Builder(i());
                aBuilder.setTitle(ResourceIds.StringResources.license_check_failed_title).setMessage(ResourceIds.StringResources.license_check_failed_msg).setCancelable(false).setNegativeButton(
                        ResourceIds.StringResources.cancel_msg,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (i() != null)
                                {
                                    i().finish();
                                }
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent)
                    {
                        return keyCode == KeyEvent.KEYCODE_SEARCH;
                    }
                });
                // Whether Retry appears depends on retryHost when the dialog is built.
                if (retryHost != null)
                {
                    aBuilder.setPositiveButton(ResourceIds.StringResources.retry_msg, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            LicenseGate gate = retryHost.getGate();
                            i activity = i();
                            if ((gate != null) && (activity != null))
                            {
                                gate.startCheck(activity);
                            }
                        }
                    });
                }
                dialog = aBuilder.create();
            }
            else if (LicenseGate.APPLICATION_ERROR_TAG.equals(type))
            {
                AlertDialog.Builder aBuilder = new AlertDialog.Builder(i());
                int errorCode = p.getInt(BUNDLE_KEY_ERROR_CODE);
                // The title resource is a format string that receives the numeric error code.
                aBuilder.setTitle(String.format(a(ResourceIds.StringResources.application_error_title), errorCode)).setCancelable(false)
                        .setPositiveButton(ResourceIds.StringResources.force_close_msg, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Activity activity = i();
                                if (activity != null)
                                {
                                    activity.finish();
                                }
                            }
                        });
                aBuilder.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent)
                    {
                        return keyCode == KeyEvent.KEYCODE_SEARCH;
                    }
                });
                dialog = aBuilder.create();
            }
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            // Shut the activity down when the dialog gets cancelled
            i activity = i();
            if (activity != null)
            {
                activity.finish();
            }
        }

        /**
         * @see #getGate()
         */
        public interface RetryHost
        {
            /**
             * Returns the reference to the gate that should be used when a retry of the license gate
             * occurs. Gate needs to be initialised by call to onCreate().
             *
             * @return LicenseGate object that should be used when a retry occurs as result of a error
             * or exception.
             */
            LicenseGate getGate();
        }
    }

    /**
     * Collection of diff states in which the license gate class can be in.
     */
    enum LicenseState
    {
        /**
         * STS_INIT and STS_WAIT_FOR_RESPONSE mean no result yet; STS_GOT_RESPONSE and
         * STS_GOT_ERROR are restored from saved state to re-show the outcome without a new check.
         */
        STS_INIT, STS_WAIT_FOR_RESPONSE, STS_GOT_RESPONSE, STS_GOT_ERROR
    }

    /**
     * Listener to be implemented by parent class to signal finish of license gate.
     */
    public static interface LicenseListener
    {
        /** Called when the license check reports the application as licensed. */
        public void onLicenseResult();
    }

    private i activity;
    private int errorCode = 0;
    /**
     * Defaults to NOT_LICENSED so that a missing response is never taken as licensed.
     */
    private int responseCode = NOT_LICENSED;
    public boolean showDialogs = false;
    private com.google.android.vending.licensing.d licenseCheck = null;
    private LicenseState state = LicenseState.STS_INIT;
    private Handler handler = new Handler();
    /**
     * Scheduled when a result dialog is shown, it finishes the activity after the delay unless it
     * is already finishing.
     */
    private Runnable timeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if ((activity != null) && (!activity.isFinishing()))
            {
                // Bad server or response took longer the expected, give up and shut this down.
                activity.finish();
            }
        }
    };
    public LicenseListener listener = null;

    public boolean checkDialogEnabled = true; // Whether the checking dialog gets shown


    public void onResume()
    {
        showDialogs = false;
        // Re-shows the outcome dialog for a result that arrived while the UI was away; a LICENSED
        // response shows nothing.
        if ((state != LicenseState.STS_INIT) && (state != LicenseState.STS_WAIT_FOR_RESPONSE))
        {
            // Remove any of the other dialogs that might have been shown, life cycle might be off a little.
            dismissDialog(activity, CHECKING_LICENSE_TAG);
            if (state == LicenseState.STS_GOT_RESPONSE)
            {
                if (responseCode == NOT_LICENSED)
                {
                    showDialog(activity, NOT_LICENSED_TAG, errorCode);
                }
                else if (responseCode == LICENSED)
                {
                    // Licensed, nothing to show.
                }
                else
                {
                    // Undefined response code, signal a problem
                    showDialog(activity, LICENSE_CHECK_FAILED_TAG, errorCode);
                }
            }
            else
            {
                showDialog(activity, APPLICATION_ERROR_TAG, errorCode);
            }
        }
    }

    private class LicenseResponseHandler implements e
    {
        @Override
        public void a()
        {
            // These callbacks may run off the UI thread; state is written here and dialog work is
            // posted to the handler.
            responseCode = LICENSED;
            state = LicenseState.STS_GOT_RESPONSE;
            // No UI work is posted after onDestroy has cleared activity and licenseCheck, or while
            // the activity is finishing.
            if ((activity != null) && (!activity.isFinishing()) && (licenseCheck != null))
            {
                // Moves the processing back to the thread that has the UI
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        new StringBuilder("   sts=").append(state);
                        if (activity != null)
                        {
                            dismissDialog(activity, CHECKING_LICENSE_TAG);
                            if (listener != null)
                            {
                                listener.onLicenseResult();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void a(int responseCode)
        {
            // Qualified with LicenseGate.this because the parameter shadows the field.
            LicenseGate.this.responseCode = responseCode;
            state = LicenseState.STS_GOT_RESPONSE;
            if ((activity != null) && (!activity.isFinishing()) && (licenseCheck != null))
            {
                // Moves the processing back to the thread that has the UI
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        new StringBuilder("   sts=").append(state);
                        if (activity != null)
                        {
                            dismissDialog(activity, CHECKING_LICENSE_TAG);
                            if (LicenseGate.this.responseCode == NOT_LICENSED)
                            {
                                showDialog(activity, NOT_LICENSED_TAG, errorCode);
                            }
                            else
                            {
                                showDialog(activity, LICENSE_CHECK_FAILED_TAG, errorCode);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void b(int errorCode)
        {
            LicenseGate.this.errorCode = errorCode;
            state = LicenseState.STS_GOT_ERROR;
            if ((activity != null) && (!activity.isFinishing()) && (licenseCheck != null))
            {
                // Moves the processing back to the thread that has the UI
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        new StringBuilder("   sts=").append(state);
                        if (activity != null)
                        {
                            dismissDialog(activity, CHECKING_LICENSE_TAG);
                            showDialog(activity, APPLICATION_ERROR_TAG, LicenseGate.this.errorCode);
                        }
                    }
                });
            }
        }
    }

    /**
     * Resets responseCode so that a retry starts from the not-licensed default. Requires
     * licenseCheck to have been created by onCreate, otherwise the call below throws
     * NullPointerException.
     */
    private void startCheck(i activity)
    {
        // Post a timeout runnable to give up on the server, remove previous if already posted
        handler.removeCallbacks(timeoutRunnable);
        showDialog(activity, CHECKING_LICENSE_TAG, errorCode);
        state = LicenseState.STS_WAIT_FOR_RESPONSE;
        responseCode = NOT_LICENSED;
        // Callback that receives the result of the check
        final LicenseResponseHandler handler = new LicenseResponseHandler();
        licenseCheck.a(handler); // start the check
    }

    /**
     * Helper method to dismiss all the other possible LVL dialog fragments defined by the gate.
     *
     * @param activity Activity that should perform in the fragment transaction.
     */
    private void dismissDialog(i activity, String tag)
    {
        if (!showDialogs)
        {
            // Remove any of the other dialogs that might have been shown, life cycle might be off a little.
            g theDialog = (g) activity.c().a(tag);
            if (theDialog != null)
            {
                theDialog.a(false); // dismiss the dialog
            }
        }
    }

    /**
     * Helper method to create and show the correct fragment based on the supplied type.
     *
     * @param activity Activity that supports the fragment show/commit operation.
     * @param type {@link #CHECKING_LICENSE_TAG}, {@link #NOT_LICENSED_TAG}, {@link #LICENSE_CHECK_FAILED_TAG}, {@link #APPLICATION_ERROR_TAG}
     * @param errorCode If a dialog displays error code that might be needed by the dialog boxes.
     */
    private void showDialog(i activity, String type, int errorCode)
    {
        // With checkDialogEnabled false, the progress dialog is skipped but result dialogs still
        // show.
        if(type.equals(CHECKING_LICENSE_TAG) && (!checkDialogEnabled)) {
            return;
        }
        if (!showDialogs)
        {
            // Dismisses any existing fragment with the same tag first, so repeated calls do not
            // stack duplicate dialogs.
            dismissDialog(activity, type);

            // Startup a time that will close this everything down in case it waits too long
            if (!type.equals(CHECKING_LICENSE_TAG))
            {
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, 30000);
            }
            g dialog = LicenseDialogFragment.newInstance(type, errorCode);
            dialog.a(activity.c(), type);
        }
    }

    /**
     * Saves the state internal of the gate to later be restored by a call to {@link #onCreate(i, Bundle, byte[], String)} with the bundle.
     *
     * @param outSate Out parameter to supply the state of the internal data structures/objects.
     */
    public void saveState(Bundle outSate)
    {
        // The state enum is stored as a Serializable and read back with a cast in onCreate.
        outSate.putSerializable(BUNDLE_KEY_STATE, state);
        outSate.putInt(BUNDLE_KEY_RESPONSE_CODE, responseCode);
        outSate.putInt(BUNDLE_KEY_ERROR_CODE, errorCode);
    }

    /**
     * Initialises required internals and starts the licence check operation if not running already.
     *
     * @param activity Activity being initialised that is to be gated.
     * @param inlState Bundle containing the internal state previously stored, if not <code>null</code>.
     * @param encodedKey Bytes handed to the obfuscator of the cached license data.
     * @param licenseKey Key string handed to the license checker.
     */
    public void onCreate(i activity, Bundle inlState, byte[] encodedKey, String licenseKey)
    {
        this.activity = activity;
        if (inlState != null)
        {
            state = (LicenseState) inlState.getSerializable(BUNDLE_KEY_STATE);
            responseCode = inlState.getInt(BUNDLE_KEY_RESPONSE_CODE);
            errorCode = inlState.getInt(BUNDLE_KEY_ERROR_CODE);
        }
        // A new check is set up unless a definite LICENSED or NOT_LICENSED response or an error
        // was restored. A restored response with an unknown code builds licenseCheck for a retry
        // but does not start the check.
        if (((state != LicenseState.STS_GOT_RESPONSE) || ((responseCode != LICENSED) && (responseCode != NOT_LICENSED))) && (state != LicenseState.STS_GOT_ERROR))
        {
            // Initialize if required
            if (checker == null)
            {
                String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                checker = new com.google.android.vending.licensing.a(encodedKey, activity.getPackageName(), androidId);
            }
            l mLicensingPolicy = new l(activity, checker);
            licenseCheck = new com.google.android.vending.licensing.d(activity, mLicensingPolicy, licenseKey);
            if (state != LicenseState.STS_GOT_RESPONSE)
            {
                startCheck(activity);
            }
        }
        else
        {
            // The listener must be assigned before onCreate to be told of a restored licensed
            // result.
            if((responseCode == LICENSED) && (listener != null)) {
                listener.onLicenseResult();
            }
        }
    }

    /**
     * De-initialization for the license gate, should be called from calling activitities onDestroy() method to stop the asynch operation, if not finished.
     */
    public void onDestroy()
    {
        // Clearing activity and licenseCheck makes callbacks that arrive late skip their UI work,
        // and removing all handler callbacks cancels the pending timeout.
        activity = null;
        state = LicenseState.STS_INIT;
        if (licenseCheck != null)
        {
            licenseCheck.a();
            licenseCheck = null;
        }
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
