/*
 * Holds the int ids that LicenseGate passes to getString and to its dialog titles, messages and
 * buttons. The eight ids that LicenseGate reads are blank finals assigned in the static
 * initializer, and one more field is given its value inline.
 */
package com.zaltedor.license;

/**
 * Resource ids used by the license gate.
 */
public final class ResourceIds
{
    /**
     * String resources needed by the gate code
     */
    public static final class StringResources
    {
        public final static int application_error_title;
        public final static int cancel_msg;
        public final static int checking_license_msg;
        public final static int force_close_msg;
        public final static int license_check_failed_msg;
        public final static int license_check_failed_title;
        public final static int not_licensed_title;
        public final static int retry_msg;
        public final static int status_bar_notification_info_overflow = 2131492927;

        /**
         * Because the eight ids are assigned here rather than at declaration, they are not
         * compile-time constants, so readers fetch each value at run time.
         */
        static
        {
            application_error_title = 2131492867;
            cancel_msg = 2131492870;
            checking_license_msg = 2131492871;
            force_close_msg = 2131492891;
            license_check_failed_msg = 2131492896;
            license_check_failed_title = 2131492897;
            not_licensed_title = 2131492902;
            retry_msg = 2131492919;
        }
    }
}
